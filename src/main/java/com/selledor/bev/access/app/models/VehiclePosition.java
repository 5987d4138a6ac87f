/*
 * Keeps one stored position per selected vehicle in a VehiclePosition table. The JSON holds a
 * reported and a calculated coordinate set. Manager.set parses server JSON through
 * VehiclePositionInstanceCreator, stamps it with the selected VIN, deletes that VIN's rows and
 * saves, so a later get finds at most the new row. get looks up the selected VIN's row and returns
 * null when none exists. getDummyPosition follows the same clear-then-save path with fixed
 * coordinates.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.models.interfaces.Model;
import com.selledor.bev.access.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.InstanceCreator;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Date;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

public class VehiclePosition extends Model {
   
   /****************************************************
    *                Member Variables
    ****************************************************/
   
   @Expose
   public String vin;
   
   /**
    * Both nested positions are parsed from JSON; either can be null when the JSON lacks it.
    */
   @Expose
   public VehiclePositionPosition position;
   
   @Expose
   public VehiclePositionPosition calculatedPosition;
   
   
   
   @ContextSingleton
   private static class VehiclePositionInstanceCreator implements InstanceCreator<VehiclePosition> {
      @Inject Context mContext;
      
      @Override
      public VehiclePosition createInstance(Type type) {
         // Gson calls this per VehiclePosition and fills the fields of the injected instance; the
         // Manager also calls it directly.
         return RoboGuice.getInjector(mContext).getInstance(VehiclePosition.class);
      }
   }
   
   
   
   /****************************************************
    *                VehiclePosition.Manager
    ****************************************************/
   @ContextSingleton
   public static class Manager { 
      @Inject SQLiteOpenHelper mHelper;
      @Inject Context mContext;
      @Inject IPreferences mPreferences;
      @Inject VehiclePositionInstanceCreator mPositionCreator;
      
      public Manager() {
      }
      
      /**
       * Deletes only the rows of the selected VIN, so positions stored for other vehicles stay.
       */
      public void clear() { 
         final String vin = mPreferences.getSelectedVehicle();
         final String where = "vin = ?";
         mHelper.getWritableDatabase().delete("VehiclePosition", where, new String[] { String.valueOf(vin) });
         mHelper.close();
      }
      
      public VehiclePosition get() {
      
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         final String vin = mPreferences.getSelectedVehicle();
         final String where = "vin = ?";
         // Only _id is read; the full object comes from load.
         final Cursor query = db.query("VehiclePosition", new String[] { "_id" }, where, new String[] { String.valueOf(vin) }, null, null, null);
         VehiclePosition position = null;
         
         // No row for the selected VIN returns null, and only the first matching row is used.
         if (query.moveToFirst()) {
            position = mPositionCreator.createInstance(VehiclePosition.class);
            
            try {
               final long id = query.getLong(0);
               position.load(id);
            }
            catch(final InstanceNotFoundException e) {
               Ln.e(e);
               // A row that exists but fails to load becomes an unchecked exception, so get never
               // throws InstanceNotFoundException to callers.
               throw new RuntimeException(e);
            }
         }
         
         query.close();
         mHelper.close();
      
         return position;
         
      }
      
      public VehiclePosition getDummyPosition() {
         // Only position is filled; calculatedPosition stays null, and heading and speed stay 0.
         final VehiclePosition pos = mPositionCreator.createInstance(VehiclePosition.class); 
         
         pos.position = new VehiclePositionPosition();
         pos.vin = mPreferences.getSelectedVehicle();
         pos.position.latitude = BigDecimal.valueOf(37.8022);
         pos.position.longitude = BigDecimal.valueOf(-122.4191);
         // The timestamp is the current date through Utils.formatDate, the same format the other
         // models use.
         pos.position.timestamp = Utils.formatDate(new Date());
         
         // Clearing first keeps the dummy as the only stored row for this VIN.
         clear();
         pos.save();
         
         return pos;
      }
      
      public void set(final String newPosition) throws ModelParseException {
        
         VehiclePosition position = null;
         
         // Null and empty input are rejected before Gson runs.
         if (newPosition == null || newPosition.length() == 0) {
           throw new ModelParseException("An empty string is not a valid position");
         }
         
         try {
            final Gson gson = new GsonBuilder().registerTypeAdapter(VehiclePosition.class, mPositionCreator).excludeFieldsWithoutExposeAnnotation().create();
            position = gson.fromJson(newPosition, VehiclePosition.class);
            // The VIN is always replaced by the selected vehicle, whatever vin the JSON carried.
            position.vin = mPreferences.getSelectedVehicle();
         }
         catch (final JsonSyntaxException ex) {
            throw new ModelParseException("Error while parsing: " + newPosition, ex);
         }
         
         // Old rows for this VIN are deleted only after a successful parse, then the new one is
         // saved.
         clear();
         position.save();
      }     
   }
}
