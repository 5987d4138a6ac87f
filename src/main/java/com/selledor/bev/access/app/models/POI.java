/*
 * Stores points of interest and charging stations as Model rows tagged by Type, filled from JSON
 * responses and read back as objects or JSON. The Manager parses JSON with Gson, using Creator so
 * that each parsed POI comes from the injector. It then assigns the type and saves each entry. set
 * replaces all rows of a type, while setNREL only adds rows. Reads go through find, which loads a
 * row and copies charging-station attributes into flat price and port-count fields.
 */
package com.selledor.bev.access.app.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.selledor.bev.access.app.models.exceptions.ModelParseException;
import com.selledor.bev.access.app.models.interfaces.Model;
import com.selledor.bev.access.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.InstanceCreator;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;
import roboguice.util.Ln;

public class POI extends Model
{
	public enum Type {CHARGE_STATION,POI}

	/**
	 * Mirrors a JSON object whose "pois" key holds the array of entries.
	 */
	static class POIList
	{
		@Expose
		public List<POI> pois;
	}

	/**
	 * Registered as Gson's instance creator for POI, so Gson calls createInstance for every POI it
	 * builds while parsing.
	 */
	@ContextSingleton
	public static class Creator implements InstanceCreator<POI>
	{
		@Inject Context mContext;

		@Override
		public POI createInstance(java.lang.reflect.Type type)
		{
			return RoboGuice.getInjector(this.mContext).getInstance(POI.class);
		}
	}

	public static class Manager
	{
		@Inject Creator mCreator;

		@Inject SQLiteOpenHelper mHelper;

		/**
		 * A null type applies no filter and returns every row. Iteration starts before the first
		 * row, so an empty cursor yields an empty list. Rows that fail to load are logged and
		 * skipped.
		 */
		public List<POI> all(Type type)
		{
			List<POI> result = new ArrayList<POI>();

			SQLiteDatabase db = this.mHelper.getReadableDatabase();

			Cursor query = db.query(getTable(),new String[]{ "_id" },where(type),null,null,null,null);

			while (query.moveToNext())
			{
				long stationId = query.getLong(0);

				try
				{
					POI station = this.find(stationId);
					result.add(station);
				}
				catch (InstanceNotFoundException e)
				{
					Ln.e(e);
				}
			}

			query.close();

			this.mHelper.close();

			return result;
		}

		public String allJson(Type type)
		{
			List<POI> result = all(type);
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			return gson.toJson(result);
		}

		/**
		 * A null type deletes every row in the table.
		 */
		public void clear(Type type)
		{
			SQLiteDatabase db = this.mHelper.getWritableDatabase();
			db.delete(getTable(),where(type),null);
			this.mHelper.close();
		}

		public boolean empty(Type type)
		{
			SQLiteDatabase db = this.mHelper.getReadableDatabase();

			Cursor query = db.query(getTable(),new String[]{ "_id" },where(type),null,null,null,null);

			boolean result = query.getCount() == 0;

			query.close();

			this.mHelper.close();

			return result;
		}

		public POI find(long stationId) throws InstanceNotFoundException
		{
			POI station = this.mCreator.createInstance(POI.class);
			station.load(stationId);
			station.populateChargingStationFields();
			return station;
		}

		/**
		 * Matches the stored id column through a bound argument and uses only the first match. The
		 * cursor and helper are closed before find runs. Throws when no row matches.
		 */
		public POI findByIf9Id(String if9id) throws InstanceNotFoundException
		{
			SQLiteDatabase db = this.mHelper.getReadableDatabase();

			Cursor query = db.query(getTable(),new String[]{ "_id" },"id = ?",new String[]{ if9id },null,null,null);

			if (query.moveToFirst())
			{
				long stationId = query.getLong(0);

				query.close();

				this.mHelper.close();

				return this.find(stationId);
			}

			query.close();

			this.mHelper.close();

			throw new InstanceNotFoundException(String.format("No POI with if9 id '%s'",if9id));
		}

		/**
		 * Creates a throwaway POI with new only to ask it for the table name.
		 */
		private String getTable()
		{
			return new POI().getTableName();
		}

		/**
		 * Rejects null or empty input. Parse errors and a JSON null throw before anything is
		 * deleted. After a successful parse the type's rows are cleared even if "pois" is missing,
		 * so setPoi("{}") deletes all POI rows and saves none.
		 */
		private void set(String json,Type type) throws ModelParseException
		{
			if (json == null || json.length() == 0)
			{
				throw new ModelParseException("The new results cannot consits of an empty string");
			}

			Gson gson = new GsonBuilder().registerTypeAdapter(POI.class, mCreator).excludeFieldsWithoutExposeAnnotation().create();

			POIList stations;
			try
			{
				stations = gson.fromJson(json,POIList.class);
			}
			catch (JsonSyntaxException ex)
			{
				throw new ModelParseException("Error while parsing: "+json,ex);
			}
			if (stations == null)
			{
				throw new ModelParseException("Nothing to parse in: "+json);
			}

			this.clear(type);

			if (stations.pois == null)
			{
				return;
			}

			for (POI station : stations.pois)
			{
				// type has no @Expose and so is never read from JSON, which is why it is assigned
				// here before saving.
				station.type = type;
				station.save();
			}
		}

		/**
		 * Unlike set, this does not check for empty input and does not clear existing rows, so it
		 * appends to the stored charge stations. Input that parses to nothing, or that has no
		 * "pois", changes nothing.
		 */
		private void setNREL(String json,Type type) throws ModelParseException
		{
			Gson gson = new GsonBuilder().registerTypeAdapter(POI.class, mCreator).excludeFieldsWithoutExposeAnnotation().create();
			POIList stations;
			try
			{
				stations = gson.fromJson(json,POIList.class);
			}
			catch (JsonSyntaxException ex)
			{
				throw new ModelParseException("Error while parsing: "+json,ex);
			}
			if (stations == null || stations.pois == null)
			{
				return;
			}
			for (POI station : stations.pois)
			{
				station.type = type;
				station.save();
			}
		}

		public void setChargeStations(String json) throws ModelParseException
		{
			set(json,Type.CHARGE_STATION);
		}

		public void setNRELChargeStations(String json) throws ModelParseException
		{
			setNREL(json,Type.CHARGE_STATION);
		}

		public void setPoi(String json) throws ModelParseException
		{
			set(json,Type.POI);
		}

		/**
		 * Covers every stored row, whatever its type, and saves each one. Each row needs a
		 * geoPosition.
		 */
		public void updateDistances(double lat, double lng)
		{
			List<POI> allStations = all(null);
			for(POI p: allStations)
				p.updateDistance(lat, lng);
		}

		/**
		 * Inlines the enum name, so CHARGE_STATION gives type = 'CHARGE_STATION'. A null type
		 * returns a null clause, which query and delete treat as matching all rows.
		 */
		private String where(Type type)
		{
			String where = null;

			if (type != null)
			{
				where = String.format("type = '%s'",type.name());
			}

			return where;
		}
	}


	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String description;
	@Expose
	public Address address;
	@Expose
	public GeoPosition geoPosition;
	@Expose
	public String category;
	@Expose
	public double distance;
	@Expose
	public PoiAttributes poiAttributes;

	/**
	 * Not exposed, so it stays out of JSON in both directions. The Manager sets it before saving.
	 */
	public Type type;

	/**
	 * This field and the level fields below are derived from poiAttributes by
	 * populateChargingStationFields when find loads a row.
	 */
	@Expose
	public String price;

	@Expose
	public int level_1_total;
	@Expose
	public int level_1_available;

	@Expose
	public int level_2_total;
	@Expose
	public int level_2_available;

	@Expose
	public int level_3_total;
	@Expose
	public int level_3_available;

	/* Copies the charging station attributes into the dedicated fields */
	void populateChargingStationFields()
	{
		// Runs for CHARGE_STATION and also when type is null. Names must match exactly, and
		// unknown names are ignored. A later entry with the same name overwrites an earlier one.
		// Counts go through Integer.valueOf, so a TOTAL_LEVEL2 value of "4" sets level_2_total to
		// 4, while a non-numeric value throws NumberFormatException.
		if(type != Type.POI)
		{
			if(poiAttributes != null && poiAttributes.attribute != null)
			{
				for(PoiAttribute attr : poiAttributes.attribute)
				{
					if(attr.name.equals("PRICE"))
						this.price = attr.value;
					else if(attr.name.equals("TOTAL_LEVEL1"))
						this.level_1_total = Integer.valueOf(attr.value);
					else if(attr.name.equals("TOTAL_LEVEL2"))
						this.level_2_total = Integer.valueOf(attr.value);
					else if(attr.name.equals("TOTAL_LEVEL3"))
						this.level_3_total = Integer.valueOf(attr.value);
					else if(attr.name.equals("PORTS_AVAILABLE_LEVEL_1"))
						this.level_1_available = Integer.valueOf(attr.value);
					else if(attr.name.equals("PORTS_AVAILABLE_LEVEL_2"))
						this.level_2_available = Integer.valueOf(attr.value);
					else if(attr.name.equals("PORTS_AVAILABLE_LEVEL_3"))
						this.level_3_available = Integer.valueOf(attr.value);
				}
			}
		}
	}
	
	public String toJson() {
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		return gson.toJson(this);
	}

	/**
	 * Takes the haversine distance from the stored geoPosition to the given point, in whatever
	 * unit Utils returns, and saves the row.
	 */
	public void updateDistance(double latitude, double longitude)
	{
		distance = Utils.haversineDistance(this.geoPosition.lat,this.geoPosition.lng, latitude, longitude);
		this.save();
	}
}
