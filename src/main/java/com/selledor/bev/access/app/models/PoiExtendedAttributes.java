/*
 * Keeps one stored set of extended POI attributes as a Model row, which is replaced as a whole
 * from JSON. Manager.set parses the JSON with Gson, using Creator so the result comes from the
 * injector, then clears the table and saves. get loads the first row back. The overridden
 * deserializer builds each PoiAttribute by hand from its name, type and value strings.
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.inject.Inject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.ContextSingleton;

public class PoiExtendedAttributes extends Model
{
	@ContextSingleton
	public static class Creator implements InstanceCreator<PoiExtendedAttributes>
	{
		@Inject Context mContext;

		@Override
		public PoiExtendedAttributes createInstance(Type type)
		{
			return RoboGuice.getInjector(this.mContext).getInstance(PoiExtendedAttributes.class);
		}
	}

	public static class Manager
	{
		@Inject Creator mCreator;

		@Inject SQLiteOpenHelper mHelper;

		/**
		 * Deletes every row in the table.
		 */
		public void clear()
		{
			SQLiteDatabase db = this.mHelper.getWritableDatabase();
			db.delete(getTable(),null,null);
			this.mHelper.close();
		}

		/**
		 * Reads only the first row's id. Because set clears the table before saving, the table
		 * normally holds at most one row. Throws when the table is empty.
		 */
		public PoiExtendedAttributes get() throws InstanceNotFoundException
		{
			SQLiteDatabase db = this.mHelper.getReadableDatabase();

			Cursor query = db.query(getTable(),new String[]{ "_id" },null,null,null,null,null);

			if (query.moveToFirst())
			{
				long attributesId = query.getLong(0);

				query.close();

				this.mHelper.close();

				return this.find(attributesId);
			}

			query.close();

			this.mHelper.close();

			throw new InstanceNotFoundException("Could not find any extended POI attribute saved in the database");
		}

		public PoiExtendedAttributes find(long attributesId) throws InstanceNotFoundException
		{
			PoiExtendedAttributes attr = this.mCreator.createInstance(PoiExtendedAttributes.class);
			attr.load(attributesId);
			return attr;
		}

		private String getTable()
		{
			return new PoiExtendedAttributes().getTableName();
		}

		/**
		 * Rejects null or empty input, and a parse error throws before anything is deleted.
		 */
		public void set(String json) throws ModelParseException
		{
			if (json == null || json.length() == 0)
			{
				throw new ModelParseException("The new results cannot consits of an empty string");
			}

			Gson gson = new GsonBuilder().registerTypeAdapter(PoiExtendedAttributes.class, mCreator).excludeFieldsWithoutExposeAnnotation().create();

			PoiExtendedAttributes attributes;
			try
			{
				attributes = gson.fromJson(json,PoiExtendedAttributes.class);
			}
			catch (JsonSyntaxException ex)
			{
				throw new ModelParseException("Error while parsing: "+json,ex);
			}

			// Clearing only after a successful parse keeps the previous row when the JSON is
			// malformed.
			this.clear();

			attributes.save();
		}
	}

	@Expose
	public List<PoiAttribute> attribute;

	/**
	 * Supplies a Gson that routes List values through ListOfPoiAttributes.
	 */
	@Override
	protected Gson getGsonDeserializer()
	{
		GsonBuilder builder = new GsonBuilder();
		
		builder.registerTypeAdapter(List.class, new ListOfPoiAttributes());
		
		return builder.create();
	}

	/**
	 * Expects a JSON array of objects, each with string "name", "type" and "value" keys. Input
	 * that is not an array, or an element missing any of the three keys, ends in an exception.
	 */
	private class ListOfPoiAttributes implements JsonDeserializer<List<PoiAttribute>>
	{
		
		@Override
		public List<PoiAttribute> deserialize(JsonElement elem,Type type,JsonDeserializationContext context) throws JsonParseException
		{
			JsonArray array = elem.getAsJsonArray();
			
			List<PoiAttribute> result = new ArrayList<PoiAttribute>();
			
			for(int i=0;i<array.size();i++)
			{
				PoiAttribute attribute = new PoiAttribute();
				
				JsonObject el = array.get(i).getAsJsonObject();
				
				attribute.name = el.get("name").getAsString();
				
				attribute.type = el.get("type").getAsString();
				
				attribute.value = el.get("value").getAsString();
				
				result.add(attribute);
			}
			
			return result;
		}
	}

}
