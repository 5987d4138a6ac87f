/*
 * Persists the user's vehicles (user id, VIN, role) in a Vehicle table. Vehicle.Manager replaces
 * the whole table from server JSON in setUserVehicles: it parses through VehicleInstanceCreator so
 * each Vehicle gets its injected members, clears the table, then saves each element. Reads go
 * through all, which walks every _id and loads each through find. find and create build instances
 * by injecting members into a new Vehicle, while Gson gets them from the RoboGuice injector.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.app.models.interfaces.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.InstanceCreator;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

public class Vehicle extends Model {
   
   @Expose
   public String userId;
   
   @Expose
   public String vin;
   
   @Expose
   public String role;
   
   /****************************************************
    *                Vehicle.Manager
    ****************************************************/
   @ContextSingleton
   public static class Manager { 
      @Inject SQLiteOpenHelper mHelper;
      @Inject Context mContext;
      @Inject VehicleInstanceCreator mVehicleCreator;
      
      public Manager() {
      }
      
      /**
       * Gets the list of vehicles stored in the database
       * @return
       */
      public List<Vehicle> all() {
         // Unlike ServiceStatus, this lists the vehicles of every user and selection, with no
         // filter.
         final List<Vehicle> result = new ArrayList<Vehicle>();
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         final Cursor query = db.query("Vehicle", new String[] { "_id" }, null, null, null, null, null);
         query.moveToFirst();
         
         while (!query.isAfterLast()) {
            Vehicle vehicle;
            
            try {
               // Each row's _id is loaded through find while the cursor stays open; a row that
               // fails to load is logged and skipped, so the list can be shorter than the table.
               vehicle = find(query.getLong(0));
               result.add(vehicle);
            }
            catch(final InstanceNotFoundException e) {
               Ln.e(e);
            }
            
            query.moveToNext();
         }
         
         query.close();
         mHelper.close();
         
         return result;
      }
      
      /**
       * Removes all the vehicles from the database
       */
      public void clear() {
         // Deletes every row in the vehicle table, with the table name taken from a throwaway
         // Vehicle.
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         db.delete(new Vehicle().getTableName(), null, null);
         mHelper.close();
      }
      
      /**
       * Creates an empty vehicle
       * @return A valid instance of {@link Vehicle}
       */
      public Vehicle create() {
         final Vehicle v = new Vehicle();
         // injectMembers fills the @Inject fields of the new object, which load and save on the
         // Model base use.
         RoboGuice.injectMembers(mContext, v);
         return v;
      }
      
      /**
       * Finds a instance of {@link Vehicle} using the unique identifier
       * @param id
       * @return a valid instance
       * @throws InstanceNotFoundException
       */
      public Vehicle find(final long id) throws InstanceNotFoundException {
         // The instance is built through create and then loaded by row id; a missing id surfaces
         // as InstanceNotFoundException from load.
         final Vehicle v = create();
         
         v.load(id);
         return v;
      }
      
      /**
       * Gets a dummy vehicle that is used to perform tests
       * @return
       */
      public Vehicle getDummyVehicle() {
         // Fills a fixed test user, VIN and role, then saves it before returning.
         final Vehicle v = create();
         
         v.userId = "DEMO_USER_01";
         v.vin = "FIAT000000BEVTEST";
         v.role = "owner";
         v.save();
         return v;
      }
      
      /**
       * Sets the list of user vehicles.<br>
       * It removes all the other vehicles stored in the database.
       * @param newVehicles
       * @throws ModelParseException
       */
      public void setUserVehicles(final String newVehicles) throws ModelParseException {
         // Null and empty input are rejected before anything is parsed or deleted.
         if (newVehicles == null || newVehicles.length() == 0) {
            throw new ModelParseException("The new vehicles cannot be an empty string");
         }
         
         UserVehicles vehicles = null;         
         // The creator gives every Vehicle in the array its injected members, and the @Expose
         // filter limits parsing to userId, vin and role.
         final Gson gson = new GsonBuilder().registerTypeAdapter(Vehicle.class, mVehicleCreator).excludeFieldsWithoutExposeAnnotation().create();
         
         try {
            vehicles = gson.fromJson(newVehicles, UserVehicles.class);
         }
         catch (final JsonSyntaxException ex) {
            throw new ModelParseException("Error while parsing: " + newVehicles, ex);
         }
         // A JSON literal null parses to null; it is rejected here, before clear, so the stored
         // vehicles survive.
         if (vehicles == null) {
            throw new ModelParseException("Nothing to parse in: " + newVehicles);
         }
         
         // The table is cleared only after a successful parse, so malformed input never wipes the
         // stored vehicles.
         clear();
         
         // When the JSON has no vehicles array, the table stays empty after clear.
         if (vehicles.vehicles != null) {
            for (Vehicle vehicle : vehicles.vehicles) {
               vehicle.save();
            }
         }
      }
   }
   
   /**
    * Just an implementation of the {@link InstanceCreator} interface
    * to create instances of Vehicle
    */
    private static class VehicleInstanceCreator implements InstanceCreator<Vehicle>  {
       @Inject Context mContext;
       
       @Override
       public Vehicle createInstance(final Type type)  {
          // Gson calls this per Vehicle and then fills the fields of the injector-built instance.
          return RoboGuice.getInjector(mContext).getInstance(Vehicle.class);
       }
    }
}
