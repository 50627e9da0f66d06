/*
 * Stores a model's fields in a SQLite table by reflection: save() inserts a row or updates it by
 * row id, while where(...).find() and deleteAll() hand a where clause and its arguments straight
 * to SQLite. Every call opens the store through the context LitePalApplication holds, so that
 * class must exist first.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the LitePal library's DataSupport: a model's fields stored in SQLite ("litepal.db"),
 * one table per class (lower-case simple name) with an "id" row key.
 */
public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> knownTables = new HashSet<>();

    /** Row id of this object, 0 until it is saved or loaded. */
    private long baseObjId;

    /** Inserts this object, or updates its row if it was saved or loaded before. */
    public boolean save() {
        SQLiteDatabase db = database();
        String table = table(getClass(), db);
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        String[] id = {String.valueOf(baseObjId)};
        if (baseObjId > 0 && db.update(table, values, "id = ?", id) > 0) return true;
        long row = db.insert(table, "id", values);
        if (row == -1) return false;
        baseObjId = row;
        return true;
    }

    /** conditions[0] is a where clause with ? marks, the rest are its arguments. */
    public static int deleteAll(Class<?> cls, String... conditions) {
        SQLiteDatabase db = database();
        return db.delete(table(cls, db), whereClause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static <T> List<T> query(Class<T> cls, String[] conditions) {
        SQLiteDatabase db = database();
        List<T> result = new ArrayList<>();
        Cursor c = db.query(table(cls, db), null, whereClause(conditions), args(conditions), null, null, "id");
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = fields(cls);
            while (c.moveToNext()) {
                T obj = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(obj, read(c, i, f.getType()));
                }
                ((DataSupport) obj).baseObjId = c.getLong(c.getColumnIndex("id"));
                result.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + cls.getName(), e);
        } finally {
            c.close();
        }
        return result;
    }

    private static synchronized SQLiteDatabase database() {
        Context context = LitePalApplication.getContext();
        if (context == null) throw new IllegalStateException("LitePalApplication has no context");
        if (helper == null || helperContext != context) {
            if (helper != null) helper.close();
            // The file name and version are fixed, and onCreate and onUpgrade do nothing, whereas
            // LitePal reads both from litepal.xml and upgrades tables when the version rises.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            helperContext = context;
            knownTables.clear();
        }
        return helper.getWritableDatabase();
    }

    /** Creates the class's table on first use: an id key and a column per stored field. */
    private static synchronized String table(Class<?> cls, SQLiteDatabase db) {
        String name = "\"" + cls.getSimpleName().toLowerCase(Locale.ROOT) + "\"";
        if (knownTables.add(name)) {
            // IF NOT EXISTS keeps an existing table as it is, so a field added to a model later
            // gets no column here and writing it fails.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(cls)) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            db.execSQL(sql.append(")").toString());
        }
        return name;
    }

    /** Stored fields: declared, non-static, non-transient, of a column type, up to DataSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || "id".equalsIgnoreCase(f.getName())) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        if (t == int.class || t == long.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Boolean.class) return "INTEGER";
        return null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
