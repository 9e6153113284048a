/*
 * Stands in for LitePal 1.x's org.litepal.crud.DataSupport (not served by Maven Central), over
 * android.database.sqlite. A model's table is named after its class and has one column per field, named after
 * the field in lower case: int/long/short/boolean/float/double/String and their boxed types. Static and
 * transient fields, and fields of other types (lists, other models), are not stored. The row id is the column
 * "id" (INTEGER PRIMARY KEY, no AUTOINCREMENT: once a table is emptied ids start again at 1); a model's own
 * int/long field "id" carries it. Conditions are LitePal's: {"col=? and ...", value, ...}.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {

    private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();

    private transient long baseObjId;

    // ---------------------------------------------------------------- instance

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the object, or writes all its fields to its row when it is saved already. */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = db(getClass());
            ContentValues values = values(this, false);
            if (isSaved()) {
                db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
                return true;
            }
            long id = db.insert(table(getClass()), null, values);
            if (id == -1) {
                return false;
            }
            assignId(this, id);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Deletes the saved row; the object counts as unsaved afterwards. */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = db(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Writes the fields that differ from their defaults to row id. */
    public synchronized int update(long id) {
        // Every field that holds 0, false or null is skipped here, so update(long) can never set a
        // column to one of those values. LitePal provides setToDefault(column) to do that, and
        // this stub does not.
        ContentValues values = values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return db(getClass()).update(table(getClass()), values, "id = ?", new String[]{String.valueOf(id)});
    }

    // ---------------------------------------------------------------- static

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T t : collection) {
            t.save();
        }
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static synchronized int delete(Class<?> modelClass, long id) {
        return db(modelClass).delete(table(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    public static synchronized <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The rows with the given ids, or every row when none is given; by id. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, "id", null);
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, "id in (" + in + ")", args, "id", null);
    }

    public static synchronized <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    // ---------------------------------------------------------------- plumbing

    static <T> List<T> query(Class<T> modelClass, String where, String[] args, String order, String limit) {
        List<T> list = new ArrayList<>();
        Cursor c = db(modelClass).query(table(modelClass), null, where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                T t = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : columns(modelClass)) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(t, read(c, i, f.getType()));
                    }
                }
                assignId((DataSupport) t, c.getLong(c.getColumnIndex("id")));
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    static SQLiteDatabase db(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                .append(" (id INTEGER PRIMARY KEY");
        for (Field f : columns(modelClass)) {
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER";
            sql.append(", ").append(f.getName().toLowerCase()).append(' ').append(type);
        }
        LitePal.ensureTable(table(modelClass), sql.append(')').toString());
        return LitePal.getDatabase();
    }

    static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * Date and char fields are not in this list, so they are never stored or read back. LitePal
     * stores both types.
     */
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(int.class, Integer.class, long.class,
            Long.class, short.class, Short.class, boolean.class, Boolean.class, float.class, Float.class,
            double.class, Double.class, String.class);

    /** The stored fields of a model (its own and its model superclasses'), without the id field. */
    private static synchronized List<Field> columns(Class<?> modelClass) {
        List<Field> list = sColumns.get(modelClass);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> k = modelClass; k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && TYPES.contains(f.getType())
                            && !f.getName().equalsIgnoreCase("id")) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            sColumns.put(modelClass, list);
        }
        return list;
    }

    private static ContentValues values(DataSupport model, boolean changedOnly) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                String name = f.getName().toLowerCase();
                Object o = f.get(model);
                if (changedOnly && isDefault(o)) {
                    continue;
                }
                if (o == null) {
                    v.putNull(name);
                } else if (o instanceof Boolean) {
                    v.put(name, (Boolean) o ? 1 : 0);
                } else if (o instanceof Double || o instanceof Float) {
                    v.put(name, ((Number) o).doubleValue());
                } else if (o instanceof Number) {
                    v.put(name, ((Number) o).longValue());
                } else {
                    v.put(name, o.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return v;
    }

    private static boolean isDefault(Object o) {
        return o == null || Boolean.FALSE.equals(o) || (o instanceof Number && ((Number) o).doubleValue() == 0);
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        return c.getDouble(i);
    }

    private static void assignId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Class<?> k = model.getClass(); k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())) {
                    try {
                        f.setAccessible(true);
                        if (f.getType() == long.class || f.getType() == Long.class) {
                            f.set(model, id);
                        } else if (f.getType() == int.class || f.getType() == Integer.class) {
                            f.set(model, (int) id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                    return;
                }
            }
        }
    }
}
