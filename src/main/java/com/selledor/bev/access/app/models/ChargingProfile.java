package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.app.models.interfaces.IPreferences;
import com.selledor.bev.access.app.models.interfaces.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.inject.Inject;

import java.lang.reflect.Type;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

/**
 * Charging schedule for one vehicle, stored per VIN. Weekday and weekend windows are kept as
 * separate hour and minute pairs.
 */
public class ChargingProfile extends Model {

	@Expose
	public boolean cabinCond;
	// Cabin conditioning state
	
	@Expose
	public boolean heatSeat;
	// Heat seat state
	
	@Expose
	public int chargeStartWeekDayHr;
	// Charge start hour for week days
	
	@Expose
	public int chargeStartWeekDayMin;
	// Charge start minute for week days
	
	@Expose
	public int chargeEndWeekDayHr;
	// Charge end hour for week days

	@Expose
	public int chargeEndWeekDayMin;
	// Charge end minute for week days

	@Expose
	public int chargeStartWeekEndHr;
	// Charge start hour for week ends

	@Expose
	public int chargeStartWeekEndMin;
	// Charge start minute for week ends

	@Expose
	public int chargeEndWeekEndHr;
	// Charge end hour for week ends

	@Expose
	public int chargeEndWeekEndMin;
	// Charge end minute for week ends

	@Expose
	public boolean chargeProfileEnabledWeekdays;
	// Charge profile enabled state for week days
	
	@Expose
	public boolean chargeProfileEnabledWeekends;
	// Charge profile enabled state for week ends

	public String vin;

	@Override
	public String toJson() {
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson.toJson(this);
	}

	@ContextSingleton
	private static class ChargingProfileInstanceCreator implements InstanceCreator<ChargingProfile> {

		@Inject
		Context mContext;

		@Override
		public ChargingProfile createInstance(Type type) {
			return RoboGuice.getInjector(mContext).getInstance(ChargingProfile.class);
		}
	}

	@ContextSingleton
	public static class Manager {
		@Inject
		Context mContext;
		@Inject
		SQLiteOpenHelper mHelper;
		@Inject
		ChargingProfileInstanceCreator mChargingProfileCreator;
		@Inject
		IPreferences mPreferences;



		/**
		 * Replaces the stored profile for the selected vehicle. The order is parse, then delete,
		 * then save, so a parse failure leaves the old row in place. Null or empty input is
		 * rejected before anything is touched.
		 */
		public void setChargingProfile(String result) throws ModelParseException {

			if (result == null || result.length() == 0) {
				throw new ModelParseException("The charging profile json cannot be an empty string");
			}

			Gson gson = new GsonBuilder()
					.registerTypeAdapter(ChargingProfile.class, mChargingProfileCreator)
					.excludeFieldsWithoutExposeAnnotation()
					.create();

			ChargingProfile chargingprofile = gson.fromJson(result, ChargingProfile.class);
			// The VIN is not part of the JSON; it comes from the current selection, so a vehicle
			// must be selected before this runs.
			chargingprofile.vin = mPreferences.getSelectedVehicle();

			clear();

			chargingprofile.save();
		}

		/**
		 * Returns the selected vehicle's profile, or null when none is stored. Only the first
		 * matching row is loaded. A row that disappears between the query and load becomes a
		 * RuntimeException.
		 */
		public ChargingProfile get() {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			ChargingProfile chargingprofile = null;
			String vin = mPreferences.getSelectedVehicle();
			String where = "vin = ?";
			// String.valueOf turns a null VIN into the text "null", so with no selection only rows
			// saved under that text match.
			Cursor query = db.query("ChargingProfile", new String[] { "_id" },
					where, new String[] { String.valueOf(vin) }, null, null, null);

			if (query.moveToFirst()) {
				chargingprofile = RoboGuice.getInjector(mContext).getInstance(ChargingProfile.class);
				try {
					long id = query.getLong(0);
					chargingprofile.load(id);
					// Stored values always pass through normalize before callers see them.
					chargingprofile.normalize();
				} catch (InstanceNotFoundException e) {
					Ln.e(e);
					throw new RuntimeException(e);
				}
			}
			query.close();
			// The helper is closed after every read; the next call reopens the database.
			mHelper.close();
			return chargingprofile;
		}

		private void clear() {
			String vin = mPreferences.getSelectedVehicle();
			String where = "vin = ?";
			mHelper.getWritableDatabase().delete("ChargingProfile", where, new String[] { String.valueOf(vin) });
			mHelper.close();
		}
	}

	/**
	 * Each window is all or nothing: if any of its four fields fails, all four become 0. For
	 * example, weekday 22:30–06:15 becomes 00:00–00:00 because 15 is not an allowed minute.
	 * Weekday and weekend windows are checked independently.
	 */
	public void normalize() {
		// if any week day time is invalid store start and ends as zero
		if (invalidHour(chargeStartWeekDayHr)
				|| invalidHour(chargeEndWeekDayHr) || invalidMinutes(chargeStartWeekDayMin)
				|| invalidMinutes(chargeEndWeekDayMin)) {
			chargeEndWeekDayMin = 0;
			chargeEndWeekDayHr = 0;
			chargeStartWeekDayMin = 0;
			chargeStartWeekDayHr = 0;
		}

		// if any week end time is invalid store start and ends as zero
		if (invalidHour(chargeStartWeekEndHr)
				|| invalidHour(chargeEndWeekEndHr) || invalidMinutes(chargeStartWeekEndMin)
				|| invalidMinutes(chargeEndWeekEndMin)) {
			chargeEndWeekEndMin = 0;
			chargeEndWeekEndHr = 0;
			chargeStartWeekEndMin = 0;
			chargeStartWeekEndHr = 0;
		}
	}

	private boolean invalidHour(int hour) {
		return hour == 30;
	}

	private boolean invalidMinutes(int min) {
		// Only 0 and 30 pass, so schedule minutes must fall on half-hour steps.
		return min != 0 && min != 30;
	}
}
