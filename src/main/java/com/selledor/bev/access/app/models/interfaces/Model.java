/*
 * Maps a subclass's fields to a SQLite table row by reflection. The table's column names come from
 * an empty query. Only instance fields declared below Model, neither static nor transient, whose
 * names match a column are saved or loaded. save converts each value to a column type, load
 * converts it back by the field's declared type, and delete removes the row. Object columns are
 * written with plain Gson and read through getGsonDeserializer, which a subclass can override.
 */
package com.selledor.bev.access.app.models.interfaces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selledor.bev.access.app.models.exceptions.InstanceNotFoundException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stored model: one row of the table named like the class. Each field whose name is a column of
 * that table is kept there: enums by name, booleans as 0/1, other objects as JSON text. save(),
 * load() and delete() need an instance built by the injector.
 */
public abstract class Model {

    /**
     * The row's _id; 0 until the first save.
     */
    protected long mId;

    /**
     * Being transient keeps the helper out of Gson output.
     */
    @Inject
    private transient SQLiteOpenHelper mHelper;

    public long getId() {
        return mId;
    }

    public String getTableName() {
        return getClass().getSimpleName();
    }

    /**
     * Inserts a new row when the model has none yet, else updates its own row.
     */
    public void save() {
        final SQLiteDatabase db = mHelper.getWritableDatabase();
        // The selection "0" matches no row, so the query yields only the table's column names.
        final Cursor columns = db.query(getTableName(), null, "0", null, null, null, null);
        final ContentValues values = new ContentValues();
        try {
            for (final Field f : fields(columns.getColumnNames())) {
                final Object v = f.get(this);
                final String n = f.getName();
                // Example: Boolean true is stored as 1, an enum by its name and a List as JSON
                // text; a null field writes SQL NULL.
                if (v == null) values.putNull(n);
                else if (v instanceof Boolean) values.put(n, (Boolean) v ? 1 : 0);
                else if (v instanceof Integer || v instanceof Long) values.put(n, ((Number) v).longValue());
                else if (v instanceof Float || v instanceof Double) values.put(n, ((Number) v).doubleValue());
                else if (v instanceof String) values.put(n, (String) v);
                else if (v instanceof Enum) values.put(n, ((Enum<?>) v).name());
                else values.put(n, new Gson().toJson(v));
            }
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            columns.close();
        }
        // mId 0 means the model was never saved: insert, and keep the returned row id so the next
        // save updates that row.
        if (mId == 0) {
            mId = db.insert(getTableName(), null, values);
        } else {
            db.update(getTableName(), values, "_id = ?", new String[] { String.valueOf(mId) });
        }
    }

    /**
     * Fills this model from the row with the given _id. JSON columns are read through
     * getGsonDeserializer().
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void load(final long id) throws InstanceNotFoundException {
        final Cursor c = mHelper.getReadableDatabase().query(getTableName(), null, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                // A missing row throws and leaves every field and mId unchanged.
                throw new InstanceNotFoundException(String.format("No %s with id %d", getTableName(), id));
            }
            for (final Field f : fields(c.getColumnNames())) {
                final int i = c.getColumnIndex(f.getName());
                final Class<?> t = f.getType();
                Object v;
                // The conversion follows the field's declared type, mirroring save. An enum name
                // that no longer exists throws IllegalArgumentException from Enum.valueOf.
                if (c.isNull(i)) v = null;
                else if (t == String.class) v = c.getString(i);
                else if (t == int.class || t == Integer.class) v = c.getInt(i);
                else if (t == long.class || t == Long.class) v = c.getLong(i);
                else if (t == float.class || t == Float.class) v = c.getFloat(i);
                else if (t == double.class || t == Double.class) v = c.getDouble(i);
                else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
                else if (t.isEnum()) v = Enum.valueOf((Class) t, c.getString(i));
                else v = getGsonDeserializer().fromJson(c.getString(i), f.getGenericType());
                // A NULL column cannot be set into a primitive field, so such a field keeps its
                // current value.
                if (v != null || !t.isPrimitive()) f.set(this, v);
            }
            // mId is set only after every field was read.
            mId = id;
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
    }

    public void delete() {
        mHelper.getWritableDatabase().delete(getTableName(), "_id = ?", new String[] { String.valueOf(mId) });
        // Clearing mId means a later save inserts a fresh row.
        mId = 0;
    }

    /**
     * Only the @Expose fields.
     */
    public String toJson() {
        // Unlike save, which keeps every field with a matching column, this output holds only
        // annotated fields, so the JSON and the row can differ.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
    }

    /**
     * Reads the JSON text columns back into objects.
     */
    protected Gson getGsonDeserializer() {
        return new Gson();
    }

    /**
     * The instance fields of the subclasses that have a column among the given ones.
     */
    private List<Field> fields(final String[] columns) {
        final List<String> names = Arrays.asList(columns);
        final List<Field> result = new ArrayList<Field>();
        // Walks every subclass level but stops before Model, so mId and mHelper are never mapped.
        for (Class<?> k = getClass(); k != Model.class; k = k.getSuperclass()) {
            for (final Field f : k.getDeclaredFields()) {
                final int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && names.contains(f.getName())) {
                    // Makes private fields reachable for f.get in save and f.set in load.
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }
}
