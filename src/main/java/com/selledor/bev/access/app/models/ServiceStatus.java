/*
 * Stores the status of service requests in a ServiceStatus SQLite table, one row per
 * customerServiceId, with reads scoped to the vehicle selected in IPreferences. Manager builds
 * instances either from server JSON (create) or from a started operation and its URI
 * (createFromVehicleServiceUri). Both then look up any stored row through find and copy over mId,
 * createdTimestamp and timeoutCounter, which the JSON never carries; neither factory saves the
 * result. Instances come from ServiceInstanceCreator so RoboGuice injects their members. Every
 * Manager method that queries closes the helper before returning, so no database handle is kept
 * between calls.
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

public class ServiceStatus extends Model {
   
   /****************************************************
    *                Constants
    ****************************************************/
   public static final String STATUS_SUCCESSFUL = "Successful";
   public static final String STATUS_FAILED = "Failed";
   
   //Failure reasons
   public static final String FAILURE_REASON_TIMEOUT = "StartTimeout";
   public static final String FAILURE_REASON_NEGATIVE_ACKNOWLEDGE = "NegativeAcknowledge";
   public static final String FAILURE_REASON_GATEWAY_ERROR = "GatewayError";
   public static final String FAILURE_REASON_TIMEFRAME_PASSED = "TimeframePassed";
   public static final String FAILURE_REASON_UNKNOWN = "Unknown";
   
   
   /****************************************************
    *                Member Variables
    ****************************************************/
   public String createdTimestamp;
   
   public int timeoutCounter;

   @Expose
   public String vehicleId;
   
   @Expose
   public String customerServiceId;
   
   @Expose
   public String serviceType;
   
   @Expose
   public String status;
   
   @Expose
   public String failureReason;
   
   @Expose
   public String startTime;
   
   @Expose
   public String statusTimestamp;
   
   
   /****************************************************
    *                ServiceInstanceCreator
    ****************************************************/
   private static class ServiceInstanceCreator implements InstanceCreator<ServiceStatus>  {
      @Inject Context mContext;
      
      /**
       * Gson calls this for each ServiceStatus it deserializes and then fills the fields, so
       * taking the object from this context's RoboGuice injector gives it its injected members
       * first; the Manager also calls it directly for instances it builds itself.
       */
      @Override
      public ServiceStatus createInstance(final Type type)  {
         return RoboGuice.getInjector(mContext).getInstance(ServiceStatus.class);
      }
   }
   
   
   /****************************************************
    *                ServiceStatus.Manager
    ****************************************************/
   @ContextSingleton
   public static class Manager { 
      @Inject SQLiteOpenHelper mHelper;
      @Inject Context mContext;
      @Inject ServiceInstanceCreator mCreator;
      @Inject IPreferences mPreferences;
      
      public Manager() {
      }
      
      /**
       * Gets the list of the {@link ServiceStatus} of the selected vehicle that are stored in the database
       * @return
       */
      public List<ServiceStatus> all() {
         final LinkedList<ServiceStatus> result = new LinkedList<ServiceStatus>();
         // Ids come from allIds and each one is loaded through find, which reopens and closes the
         // database; an id that can't be loaded is logged and left out, so the result can be
         // shorter than the id list.
         final List<String> serviceIds = allIds();
         
         for (final String id : serviceIds) {
            ServiceStatus status;
            try {
               status = find(id);
               result.add(status);
            }
            catch(final InstanceNotFoundException e) {
               Ln.e(e);
            }
         }
         
         return result;
      }
      
      /**
       * Returns the customerServiceId of each row whose vehicleId is the selected vehicle; with no
       * match the list is empty, because isAfterLast is already true on an empty cursor.
       */
      public List<String> allIds() {
         final LinkedList<String> result = new LinkedList<String>();
         final String where = "vehicleId = ?";
         final String[] whereArgs = new String[] { String.valueOf(mPreferences.getSelectedVehicle()) };
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         final Cursor query = db.query("ServiceStatus", new String[] { "customerServiceId" }, where, whereArgs, null, null, null);
         query.moveToFirst();
         
         while (!query.isAfterLast()) {
            result.add(query.getString(0));
            query.moveToNext();
         }
         query.close();
         // The helper is closed after each query, so the next call opens the database afresh.
         mHelper.close();
         
         return result;
      }
       
       /**
       * Removes all the service status of the selected vehicle from the database
       */
      public void clear() {
         // Deletes only the rows of the selected vehicle; other vehicles' statuses stay.
         final String vin = mPreferences.getSelectedVehicle();
         final SQLiteDatabase db = mHelper.getWritableDatabase();
         db.delete("ServiceStatus", "vehicleId = ?", new String[] { vin });
         mHelper.close();
      }
      
      /**
       * Creates a {@link ServiceStatus} taking as input a json string that holds
       * the values
       * @param statusJSON Json that represents the status
       * @return
       * @throws ModelParseException
       */
      public ServiceStatus create(final String statusJSON) throws ModelParseException {
         // Null and empty input are rejected before Gson sees them.
         if (statusJSON == null || statusJSON.length() == 0) {
            throw new ModelParseException("The service status cannot be an empty string");
         }
         
         ServiceStatus status = null;
         
         try {
            // The Gson is rebuilt on each call with mCreator and the @Expose filter, so unexposed
            // fields start at their Java defaults until the lookup below sets them.
            final Gson gson = new GsonBuilder().registerTypeAdapter(ServiceStatus.class, mCreator).excludeFieldsWithoutExposeAnnotation().create();
            status = gson.fromJson(statusJSON, ServiceStatus.class);
         } 
         catch(final JsonSyntaxException ex) {
            // Syntax errors are wrapped together with the offending JSON, so callers only handle
            // ModelParseException.
            throw new ModelParseException("Error while parsing: " + statusJSON, ex);
         }
         
         try {
            // For example, JSON for id "svc42" that already has a row comes back with that row's
            // mId, createdTimestamp and timeoutCounter, while the exposed fields come from the
            // JSON; a new id gets the current date and a counter of 0.
            final ServiceStatus aux = find(status.customerServiceId);
            status.mId = aux.mId;
            status.createdTimestamp = aux.createdTimestamp;
            status.timeoutCounter = aux.timeoutCounter;
         }
         catch(final InstanceNotFoundException ex) {
            status.createdTimestamp = Utils.formatDate(new Date());
            status.timeoutCounter = 0;
         }
         
         return status;
      }
      
      /**
       * Creates a new instance of service status taking as input the service started
       * and retrieving the required data from the uri.<br>
       * The last path segment of the uri is taken as the customer service id.
       * @param serviceStarted
       * @param uri
       * @return
       * @throws ModelParseException 
       */
      public ServiceStatus createFromVehicleServiceUri(final Operation.Type serviceStarted, final String uri) throws ModelParseException {
         // An empty or null URI can't carry an id, so it is rejected at once.
         if (uri == null || uri.length() == 0) {
            throw new ModelParseException("The service status cannot be an empty string");
         }
         
         // The last path segment is the id: "a/b/svc42" gives "svc42", and "a/svc42/" also gives
         // "svc42" because split drops trailing empty strings; "/" yields no elements and ends in
         // the exception below.
         final String[] split = uri.split("/");
         String customerServiceId = null;
         
         if (split.length > 0) {
            customerServiceId = split[split.length - 1];
         }
         
         if (customerServiceId == null) {
            throw new ModelParseException("The service customerServiceId is not included in uri");
         }
         
         // One timestamp is shared by createdTimestamp, startTime and statusTimestamp; status and
         // failureReason stay null.
         final String now = Utils.formatDate(new Date());
         final ServiceStatus status = mCreator.createInstance(ServiceStatus.class);
         status.customerServiceId = customerServiceId;
         status.createdTimestamp = now;
         status.startTime = now;
         status.statusTimestamp = now;
         // serviceType takes the operation's code, and vehicleId takes the vehicle selected now,
         // not one from the URI.
         status.serviceType = serviceStarted.getCode();
         status.vehicleId = mPreferences.getSelectedVehicle();
         
         try {
            // Same merge as in create: a stored row replaces mId, createdTimestamp and
            // timeoutCounter, so the createdTimestamp set above only survives for a new id.
            final ServiceStatus aux = find(status.customerServiceId);
            status.mId = aux.mId;
            status.createdTimestamp = aux.createdTimestamp;
            status.timeoutCounter = aux.timeoutCounter;
         }
         catch(final InstanceNotFoundException ex) {
            // This branch takes a fresh date instead of reusing now, so it can differ from
            // startTime by a few milliseconds.
            status.createdTimestamp = Utils.formatDate(new Date());
            status.timeoutCounter = 0;
         }
         
         return status;
      }
      
      /**
       * Finds a {@link ServiceStatus} given the customer service id
       * @param customerServiceId
       * @return
       * @throws InstanceNotFoundException
       */
      public ServiceStatus find(final String customerServiceId) throws InstanceNotFoundException {
         // The vin is used only in the exception message; the query matches on customerServiceId
         // alone, over rows of every vehicle.
         final String vin = mPreferences.getSelectedVehicle();
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         final Cursor query = db.query("ServiceStatus", new String[] { "_id" }, "customerServiceId = ?", new String[] { customerServiceId }, null, null, null);
         
         // On no match the cursor and helper are closed before the exception is thrown.
         if (!query.moveToFirst()) {
            query.close();
            mHelper.close();
            throw new InstanceNotFoundException(String.format("No ServiceStatus instance for vehicle '%s' and id '%s'", vin, customerServiceId));
         }
         
         // The first matching row's _id is read, and load runs only after the cursor and helper
         // are closed.
         final long id = query.getLong(0);
         query.close();
         mHelper.close();
         
         final ServiceStatus status = mCreator.createInstance(ServiceStatus.class);
         status.load(id);
         
         return status;
      }
      
      /**
       * Returns true when the selected vehicle has at least one stored status whose serviceType is
       * one of the given codes.
       */
      public boolean serviceExists(final String[] incompatibleServices) {
         final StringBuilder where = new StringBuilder();
         final List<String> whereArgs = new LinkedList<String>();
         where.append("vehicleId = ?");
         whereArgs.add(String.valueOf(mPreferences.getSelectedVehicle()));
         boolean result = true;
         
         // With a null array only the vehicle filter applies, so any stored status of the selected
         // vehicle counts.
         if (incompatibleServices != null) {
            where.append(" AND (");
            
            // For {"A","B"} the loop builds "vehicleId = ? AND ( serviceType = ? OR serviceType =
            // ? OR"; the delete drops the trailing "OR" and the ")" closes the group, with one
            // bound arg per code after the vin.
            for (final String incompatible : incompatibleServices) {
               where.append(" serviceType = ? OR");
               whereArgs.add(String.valueOf(incompatible));
            }
            
            where.delete(where.length() - 2, where.length());
            where.append(")");
         }
         
         final SQLiteDatabase db = mHelper.getReadableDatabase();
         // All columns are requested, but only the row count decides the result.
         final Cursor query = db.query("ServiceStatus", null, where.toString(), whereArgs.toArray(new String[whereArgs.size()]), null, null, null);
         result = query.getCount() > 0;
         
         query.close();
         mHelper.close();
         return result;
      }
      
      /**
       * Checks for any stored status whose type is listed as incompatible with UPDATE_STATUS.
       */
      public boolean updateStatusServiceExists() {
         return serviceExists(Operation.Type.UPDATE_STATUS.getIncompatibleServices());
      }
   }
}
