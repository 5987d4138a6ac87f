/*
 * Manages the app's local SQLite schema through Android's SQLiteOpenHelper: on first open it
 * creates eleven tables, and when the stored version is older than DATABASE_VERSION it drops them
 * all and recreates them, losing every row. Guice injects it as a singleton built from the
 * Application context, so each injector hands out one helper and one open connection. close is
 * overridden to do nothing, which keeps that shared database open. clear empties all eleven tables
 * while keeping the schema and stored version.
 */
package com.selledor.bev.access.db;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import roboguice.util.Ln;

@Singleton
public class SQLiteDBHelper extends SQLiteOpenHelper {
    /**
     * Changing this name makes the helper open a new, separate database file rather than carry
     * over the old one.
     */
    private static final String DATABASE_NAME = "com.selledor.bev.access";
    /**
     * Raising this number makes the next open call onUpgrade, which wipes every table; for
     * example, a database stored at 16 is emptied on first open after the bump to 17.
     */
    private static final int DATABASE_VERSION = 17;

    private static final String DATABASE_CREATE_VEHICLE = "CREATE TABLE Vehicle (_id integer primary key autoincrement, userId text not null, vin text not null, role text);";

    /**
     * One wide row per status snapshot, tied to Vehicle only through the vin text, with no foreign
     * key constraint.
     */
    private static final String DATABASE_CREATE_STATUS = "CREATE TABLE VehicleStatus (_id integer primary key autoincrement, vin text not null, odometer integer, distanceToEmpty integer, fuelAmount integer, fuelAmountLevel integer, reportCard text, tripMeter1 int, tripMeter2 int, trip1AverageEnergyUsed float, trip2AverageEnergyUsed float, totalAverageEnergyUsed float,ignitionOffMeter int, ignitionOffAverageEnergyUsed float, pluggedIn boolean, charging boolean, preconditioning boolean, timeToFullyCharged int, distanceToEmptyBattery int,stateOfCharge int, chargeType text, tyrepressure text, statusTimestamp text, ignitionOffEnergyUsed float, trip1EnergyUsed float, trip2EnergyUsed float, totalEnergyUsed float);";

    private static final String DATABASE_CREATE_SERVICE = "CREATE TABLE ServiceStatus (_id integer primary key autoincrement, status text, statusTimestamp text not null, startTime text, serviceType text not null, failureReason text, vehicleId text not null, customerServiceId text not null, timeoutCounter int, createdTimestamp text not null);";

    private static final String DATABASE_CREATE_POSITION = "CREATE TABLE VehiclePosition (_id integer primary key autoincrement, vin text not null, position text, calculatedPosition text);";

    private static final String DATABASE_CREATE_SERVICE_CONFIGURATION = "CREATE TABLE ServiceConfiguration (_id integer primary key autoincrement, vin text not null, serviceType text not null, state text, configuration text);";

    /**
     * SQLite gives a column declared as string numeric affinity, so an address that looks like a
     * number is stored as a number.
     */
    private static final String DATABASE_CREATE_STATION = "CREATE TABLE ChargeStation (_id integer primary key autoincrement, name text not null, price text, distance integer not null, slots_available_l1 integer, slots_available_l2 integer, slots_total_l1 integer, slots_total_l2 integer, address string not null, latitude float not null, longitude float not null, reference text not null);";

    /**
     * The older PointOfInterest table is still created, dropped and cleared alongside the newer
     * POI table.
     */
    private static final String DATABASE_CREATE_POI_OLD = "CREATE TABLE PointOfInterest (_id integer primary key autoincrement, name text not null, distance integer not null, address string not null, latitude float not null, longitude float not null, reference text not null);";

    /**
     * Only type is required here; distance is a float, unlike the integer distance in the older
     * table.
     */
    private static final String DATABASE_CREATE_POI = "CREATE TABLE POI (_id integer primary key autoincrement, id text, name text, address text, geoPosition text, description text, category text, poiAttributes text, type text not null, distance float);";

    private static final String DATABASE_CREATE_POI_EXTENDED_ATTRIBUTES = "CREATE TABLE PoiExtendedAttributes (_id integer primary key autoincrement, attribute text);";

    /**
     * Weekday and weekend windows are stored as separate hour and minute ints, and the enabled
     * flags are integers, since SQLite has no boolean storage class.
     */
    private static final String DATABASE_CREATE_CHARGING_PROFILE = "CREATE TABLE ChargingProfile (_id integer primary key autoincrement, vin text not null, heatSeat integer not null,"
                                                                  + " cabinCond integer not null, chargeProfileEnabledWeekdays integer not null, chargeProfileEnabledWeekends integer not null, chargeStartWeekDayHr int, chargeStartWeekDayMin int, chargeEndWeekDayHr int,"
                                                                  + " chargeEndWeekDayMin int, chargeStartWeekEndHr int, chargeStartWeekEndMin int, chargeEndWeekEndHr int, chargeEndWeekEndMin int);";

    /**
     * pending and timestamp must be set on insert; result and error may stay null.
     */
    private static final String DATABASE_CREATE_OPERATION = "CREATE TABLE Operation (_id integer primary key autoincrement, type text not null, pending integer not null,"
                                                                    + " timestamp integer not null, result text, error text);";

    @Inject
    public SQLiteDBHelper(Application context) {
        // The null factory selects the default cursor factory; no file is opened until
        // getWritableDatabase or getReadableDatabase is first called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs when no database exists yet; the statements are plain CREATE TABLE without IF NOT
        // EXISTS, so onUpgrade must drop every table before calling this.
        sqLiteDatabase.execSQL(DATABASE_CREATE_OPERATION);
        sqLiteDatabase.execSQL(DATABASE_CREATE_VEHICLE);
        sqLiteDatabase.execSQL(DATABASE_CREATE_STATUS);
        sqLiteDatabase.execSQL(DATABASE_CREATE_SERVICE);
        sqLiteDatabase.execSQL(DATABASE_CREATE_POSITION);
        sqLiteDatabase.execSQL(DATABASE_CREATE_STATION);
        sqLiteDatabase.execSQL(DATABASE_CREATE_POI_OLD);
        sqLiteDatabase.execSQL(DATABASE_CREATE_POI);
        sqLiteDatabase.execSQL(DATABASE_CREATE_CHARGING_PROFILE);
        sqLiteDatabase.execSQL(DATABASE_CREATE_SERVICE_CONFIGURATION);
        sqLiteDatabase.execSQL(DATABASE_CREATE_POI_EXTENDED_ATTRIBUTES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(SQLiteDBHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Every table onCreate makes must be dropped here, or the onCreate call below fails on a
        // table that still exists; oldVersion is not consulted, so any upgrade is a full reset.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Operation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS Vehicle");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS VehicleStatus");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ServiceStatus");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS VehiclePosition");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ChargeStation");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PointOfInterest");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ChargingProfile");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ServiceConfiguration");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS POI");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PoiExtendedAttributes");
        onCreate(sqLiteDatabase);
    }

    /**
     * Because this does nothing, the connection opened by getWritableDatabase stays open for the
     * life of the singleton and a call to close does not release it.
     */
    @Override
    public synchronized void close() {
        // Intentionally keeps the database open
    }

    /**
     * Deletes rows but keeps tables; DELETE does not reset AUTOINCREMENT counters in
     * sqlite_sequence, so after rows up to _id 40 are erased the next insert still gets 41.
     */
    public void clear(){
        // Opening here may run onCreate or onUpgrade first, so the tables exist before the
        // deletes.
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Ln.d("Erasing all tables");
        // Each DELETE runs on its own with no surrounding transaction, so a failure partway leaves
        // earlier tables emptied and later ones intact.
        sqLiteDatabase.execSQL("DELETE FROM Operation");
        sqLiteDatabase.execSQL("DELETE FROM Vehicle");
        sqLiteDatabase.execSQL("DELETE FROM VehicleStatus");
        sqLiteDatabase.execSQL("DELETE FROM ServiceStatus");
        sqLiteDatabase.execSQL("DELETE FROM VehiclePosition");
        sqLiteDatabase.execSQL("DELETE FROM ChargeStation");
        sqLiteDatabase.execSQL("DELETE FROM PointOfInterest");
        sqLiteDatabase.execSQL("DELETE FROM ChargingProfile");
        sqLiteDatabase.execSQL("DELETE FROM ServiceConfiguration");
        sqLiteDatabase.execSQL("DELETE FROM POI");
        sqLiteDatabase.execSQL("DELETE FROM PoiExtendedAttributes");
    }
}
