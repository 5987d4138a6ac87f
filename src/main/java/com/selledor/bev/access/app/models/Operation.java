/*
 * Keeps a record of each remote operation as a stored Model row, with a nested Manager that
 * creates, loads and lists these records through an injected SQLiteOpenHelper and the context's
 * RoboGuice injector. A new Operation is saved as pending with its creation time. It is then
 * closed once, through error or success. Either one stamps a fresh time, clears pending and saves
 * again. Type lists the kinds of operation, and those with a service code also carry the
 * comma-separated codes they conflict with.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.api.TransactionError;
import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.interfaces.Model;
import com.google.gson.annotations.Expose;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.util.Ln;

public class Operation extends Model
{
	public static class Manager
	{
		@Inject Context mContext;

		@Inject SQLiteOpenHelper mHelper;

		/**
		 * Reads only the _id column, then loads each row fully through find. A row that fails to
		 * load is logged and skipped, so one bad row does not fail the whole list. The helper is
		 * closed once the cursor is done.
		 */
		public List<Operation> all()
		{
			List<Operation> result = new ArrayList<Operation>();

			SQLiteDatabase db = this.mHelper.getReadableDatabase();
			Cursor query = db.query("Operation", new String[]{ "_id" }, null, null, null, null, null);

			query.moveToFirst();

			while (!query.isAfterLast())
			{
				try
				{
					Operation operation = this.find(query.getLong(0));

					result.add(operation);
				}
				catch (InstanceNotFoundException e)
				{
					Ln.e(e);
				}

				query.moveToNext();
			}

			query.close();

			this.mHelper.close();

			return result;
		}

		public Operation create(Operation.Type aType)
		{
			// Built through the injector in the same way find builds instances, rather than with
			// new.
			Operation operation = RoboGuice.getInjector(this.mContext).getInstance(Operation.class);
			// Creation time goes into timestamp here, and error or success later overwrite it with
			// the completion time.
			operation.pending = true;
			operation.timestamp = System.currentTimeMillis();
			operation.type = aType;
			operation.save();

			return operation;
		}

		public Operation find(long operationId) throws InstanceNotFoundException
		{
			Operation operation = RoboGuice.getInjector(this.mContext).getInstance(Operation.class);
			operation.load(operationId);

			return operation;
		}
	}

	public enum Type
	{
		NONE(null,     null),
		LOGIN(null,    null),
		LOGOUT(null,   null),
		REGISTER_MOBILE(null, null),
		VEHICLE_SERVICES(null, null),
		DOOR_LOCK("RDL","RDL,RDU"),
		DOOR_UNLOCK("RDU","RDU,RDL"),
		HONK_BLINK("HBLF","HBLF"),
		UPDATE_STATUS("VHS","VHS"),
		GET_USER_VEHICLES(null,null),
		RENEW_TOKENS(null, null),
		PRECONDITIONING_ON("REON","REON,REOFF"),
		PRECONDITIONING_OFF("REOFF", "REOFF,REON"),
		GET_STATUS(null, null),
		GET_POSITION(null, null),
		SEARCH_CHARGE_STATIONS(null, null),
		SEARCH_NREL_CHARGE_STATIONS(null, null),
		GET_CONFIGURATION(null, null),
		SEARCH_POI(null, null),
		SEND_POI("POI","POI"),
		GET_NOTIFICATIONS(null, null),
		SET_NOTIFICATIONS(null, null),
		GET_CHARGING_PROFILE(null, null),
		SET_CHARGING_PROFILE("CP","CP"),
		GET_USER_ID(null,	null),
		CHARGE_ON("RCON", "RCON,RCOFF"),
		CHARGE_OFF("RCOFF", "RCON,RCOFF"),
		GET_POI_ATTRIBUTES(null, null),
		RENEW_MOBILE(null, null);

		/**
		 * Scans values() in declaration order for an exact match on the code, so "RDL" gives
		 * DOOR_LOCK. Types with a null code can never match, because equals against null is false.
		 * An unknown code returns null, while a null argument throws.
		 */
		public static Type fromServiceCode(String aServiceCode)
		{
			if (aServiceCode == null)
			{
				throw new IllegalArgumentException("Service code must not be null!");
			}

			for (Type type : Type.values())
			{
				if (aServiceCode.equals(type.mCode))
				{
					return type;
				}
			}

			return null;
		}

		private final String mCode;

		private String mIncompatibleServices;

		private Type(String aCode, String incompatibleServices)
		{
			this.mCode = aCode;
			this.mIncompatibleServices = incompatibleServices;
		}

		/**
		 * Splits the stored list on commas, so DOOR_LOCK gives {"RDL","RDU"}, which includes its
		 * own code. Returns null for types that have no list.
		 */
		public String[] getIncompatibleServices()
		{
			return hasIncompatibleServices() ? this.mIncompatibleServices.split(",") : null;
		}

		public boolean hasIncompatibleServices()
		{
			return this.mIncompatibleServices != null;
		}

		/**
		 * Uses the same test as hasIncompatibleServices, so a type counts as a service exactly
		 * when it has an incompatible-service list. In this enum those are also the types with a
		 * non-null code.
		 */
		public boolean isService()
		{
			return this.mIncompatibleServices != null;
		}

		public String getCode()
		{
			return this.mCode;
		}
	}

	@Expose
	public boolean pending;

	@Expose
	public Type type;

	@Expose
	public String result;

	@Expose
	public TransactionError error;

	@Expose
	public long timestamp;

	/**
	 * Throws if pending is already false, so error and success together can end an operation only
	 * once. The result field is left as it was.
	 */
	public void error(TransactionError anError)
	{
		if (!this.pending)
		{
			throw new IllegalStateException("This operation was already terminated.");
		}

		this.error = anError;
		this.timestamp = System.currentTimeMillis();
		this.pending = false;
		this.save();
	}

	public void success(String result)
	{
		if (!this.pending)
		{
			throw new IllegalStateException("This operation was already terminated.");
		}

		// Sets the result but leaves any earlier error value in place.
		this.result = result;
		this.timestamp = System.currentTimeMillis();
		this.pending = false;
		this.save();
	}

}
