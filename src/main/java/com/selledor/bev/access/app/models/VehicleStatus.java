/*
 * Keeps the latest status of the selected vehicle (charge, range, trip and energy counters, tyre
 * pressure and a report card) in a VehicleStatus table. Manager.set parses server JSON through
 * VehicleStatusInstanceCreator, stamps it with the selected VIN, deletes that VIN's rows and
 * saves, so get finds at most one row for it. get loads that row or returns null. Instance methods
 * convert the battery range and format statusTimestamp for display using string resources.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.R;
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
import java.text.ParseException;
import java.util.Date;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

public class VehicleStatus extends Model {

   @Expose
   public String vin;

   @Expose
   public String statusTimestamp;

   @Expose
   public VehicleStatusReportCard reportCard;

   @Expose
   public int distanceToEmpty;

   @Expose
   public String chargeType;

   @Expose
   public boolean charging;

   @Expose
   public int timeToFullyCharged;

   @Expose
   public int stateOfCharge;

   @Expose
   public int distanceToEmptyBattery;

   @Expose
   public int fuelAmount;

   @Expose
   public int fuelAmountLevel;

   @Expose
   public long odometer;

   @Expose
   public boolean pluggedIn;

   @Expose
   public boolean preconditioning;

   @Expose
   public long tripMeter1;

   @Expose
   public float trip1EnergyUsed;

   @Expose
   public float trip1AverageEnergyUsed;

   @Expose
   public long tripMeter2;

   @Expose
   public float trip2EnergyUsed;

   @Expose
   public float trip2AverageEnergyUsed;

   @Expose
   public long ignitionOffMeter;

   @Expose
   public float ignitionOffEnergyUsed;

   @Expose
   public float ignitionOffAverageEnergyUsed;

   @Expose
   public float totalEnergyUsed;

   @Expose
   public float totalAverageEnergyUsed;
   
   @Expose
   public TyrePressure tyrepressure;

   public int getDistanceToEmptyBatteryInMiles() {
      // Returns the stored value unchanged, so distanceToEmptyBattery holds miles.
      return distanceToEmptyBattery;
   }

   public int getDistanceToEmptyBatteryInKm() {
      double milesPerKiloMeter = 0.62137119;
      // Dividing miles by miles-per-kilometre gives kilometres: 100 / 0.62137119 is about 160.93,
      // which rounds to 161.
      return (int) Math.round(distanceToEmptyBattery / milesPerKiloMeter);
   }

   public String getPrettyUpdateTimestamp(Context context) {

      String timestring = null;
      Date d = null;

      try {
         // Both an unparseable and a null statusTimestamp are logged and leave d null, so the
         // method never throws on a bad date.
         d = Utils.parseUTCDate(statusTimestamp);
      }
      catch (ParseException e) {
         Ln.w("Server returned an unreadable date: %s", statusTimestamp);

      }
      catch (NullPointerException e) {
         Ln.w("Server returned a null date: %s", statusTimestamp);

      }

      if (d != null) {
         timestring = Utils.formatReadableDate(context, d);
      }
      else {
         // With no usable date, a fixed string resource stands in for the time.
         timestring = context.getString(R.string.dp);
      }

      // The time text, read or fallback, is then formatted into a second string resource.
      return context.getString(R.string.bo, timestring);
   }

   /****************************************************
    * VehicleStatusInstanceCreator
    ****************************************************/
   @ContextSingleton
   private static class VehicleStatusInstanceCreator implements InstanceCreator<VehicleStatus> {
      @Inject
      Context mContext;

      @Override
      public VehicleStatus createInstance(final Type type) {
         // Gson calls this per VehicleStatus and fills the fields of the injected instance.
         return RoboGuice.getInjector(mContext).getInstance(VehicleStatus.class);
      }
   }
   
   /****************************************************
    * VehicleStatus.Manager
    ****************************************************/
   @ContextSingleton
   public static class Manager {
      @Inject SQLiteOpenHelper mHelper;
      @Inject Context mContext;
      @Inject IPreferences mPreferences;
      @Inject VehicleStatusInstanceCreator mStatusCreator;

      public Manager() {
      }

      /**
       * Deletes only the selected VIN's rows; it is private and runs only from set, after a
       * successful parse.
       */
      private void clear() {
         final String vin = mPreferences.getSelectedVehicle();
         final String where = "vin = ?";
         mHelper.getWritableDatabase().delete("VehicleStatus", where, new String[] { String.valueOf(vin) });
         mHelper.close();
      }

      public boolean empty() {
         boolean result = true;
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         // The query has no VIN filter, so rows stored for any vehicle make this return false.
         final Cursor query = db.query("VehicleStatus", new String[] { "_id" }, null, null, null, null, null);
         
         if (query.getCount() != 0) {
            result = false;
         }
         
         query.close();
         mHelper.close();
         
         return result;
      }

      /**
       * Retrieves the stored instance of VehicleStatus of the selected vehicle, or null if there is none.
       * 
       * @return
       */
      public VehicleStatus get() {
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         final String vin = mPreferences.getSelectedVehicle();
         final String where = "vin = ?";
         // Only _id is read; the full object comes from load.
         final Cursor query = db.query("VehicleStatus", new String[] { "_id" }, where, new String[] { String.valueOf(vin) }, null, null, null);

         VehicleStatus current = null;

         if (query.moveToFirst()) {
            // Takes the instance straight from the injector instead of mStatusCreator; both give
            // an injected VehicleStatus.
            current = RoboGuice.getInjector(mContext).getInstance(VehicleStatus.class);
            
            try {
               final long id = query.getLong(0);
               current.load(id);
            }
            catch (final InstanceNotFoundException e) {
               Ln.e(e);
               // A row that exists but fails to load becomes an unchecked exception; no row at all
               // returns null.
               throw new RuntimeException(e);
            }
         }

         query.close();
         mHelper.close();

         return current;
      }

      public VehicleStatus getDummyStatus() {
         final VehicleStatus status = mStatusCreator.createInstance(VehicleStatus.class);
         status.vin = mPreferences.getSelectedVehicle();
         // Only the VIN and a range of 300 are set, and the dummy is not saved.
         status.distanceToEmpty = 300;
         return status;
      }

      public void set(String newStatus) throws ModelParseException {
         // Null and empty input are rejected before Gson runs.
         if (newStatus == null || newStatus.length() == 0) {
            throw new ModelParseException("The new status cannot be an empty string");
         }

         VehicleStatus status = null;

         try {
            final Gson gson = new GsonBuilder().registerTypeAdapter(VehicleStatus.class, mStatusCreator).excludeFieldsWithoutExposeAnnotation().create();
            status = gson.fromJson(newStatus, VehicleStatus.class);
            // The VIN is always replaced by the selected vehicle, whatever the JSON held.
            status.vin = mPreferences.getSelectedVehicle();
         }
         catch (final JsonSyntaxException ex) {
            throw new ModelParseException("Error while parsing: " + newStatus, ex);
         }

         // Old rows go only after a successful parse, then the new status is saved as the single
         // row for this VIN.
         clear();
         status.save();
      }
   }
}
