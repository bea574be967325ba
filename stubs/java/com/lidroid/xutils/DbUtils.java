// Stand-in for xUtils 2 (com.lidroid.xutils.DbUtils), written from this app's callers: a small ORM
// over android.database.sqlite. A bean's table is its lower-case simple class name, its columns are
// its non-static, non-transient fields of simple types (numbers, boolean, String, Date, byte[]),
// superclass fields included. The field "id" is the key: a numeric id of 0 is assigned by the
// database (and written back into the bean by saveOrUpdate), any other id is stored as given; a String id is kept.
// WHERE values are bound as parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Open instances by database file, so the same name gives the same DbUtils (until close()). */
    private static final Map<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    private final SQLiteDatabase database;
    private final String path;
    private volatile boolean allowTransaction;

    private DbUtils(SQLiteDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Opens (or creates) the database file dbName in the app's database directory. When its stored
     * version differs from dbVersion, the listener (if any) is told, then the new version is stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils dao;
        synchronized (DAO_MAP) {
            String path = context.getDatabasePath(dbName).getAbsolutePath();
            dao = DAO_MAP.get(path);
            if (dao == null || !dao.database.isOpen()) {
                dao = new DbUtils(context.openOrCreateDatabase(dbName, 0, null), path);
                DAO_MAP.put(path, dao);
            }
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            // When the stored version differs and no listener is given, this stub keeps every
            // table and only stores the new version. xUtils instead drops all tables of a database
            // whose old version is not 0.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (DAO_MAP) {
            if (DAO_MAP.get(path) == this) {
                DAO_MAP.remove(path);
            }
        }
        database.close();
    }

    // ---------------------------------------------------------------- tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table t = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
        int i = 0;
        for (Field f : t.columns.values()) {
            if (i++ > 0) {
                sql.append(", ");
            }
            sql.append('"').append(f.getName()).append("\" ");
            if (f == t.id) {
                sql.append(t.numericId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
            } else {
                sql.append(sqlType(f.getType()));
            }
        }
        sql.append(')');
        execNonQuery(sql.toString());
    }

    private boolean tableExists(Table t) throws DbException {
        try (Cursor c = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND lower(name) = ?", new String[]{t.name})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- raw SQL

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- save / delete

    public void save(Object entity) throws DbException {
        List<Object> list = new ArrayList<Object>();
        list.add(entity);
        insertAll(list, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /** Inserts a bean without an id, replaces the row of a bean whose id is set. */
    public void saveOrUpdate(Object entity) throws DbException {
        List<Object> list = new ArrayList<Object>();
        list.add(entity);
        insertAll(list, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table t = table(entityType);
        if (!tableExists(t)) {
            return;
        }
        String sql = "DELETE FROM \"" + t.name + "\"";
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql += " WHERE " + whereBuilder;
            args = whereBuilder.getBindArgs();
        }
        beginTransaction();
        try {
            SQLiteStatement st = database.compileStatement(sql);
            try {
                bind(st, args);
                st.executeUpdateDelete();
            } finally {
                st.close();
            }
            setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        Set<Class<?>> created = new HashSet<Class<?>>();
        for (Object entity : entities) {
            if (created.add(entity.getClass())) {
                createTableIfNotExist(entity.getClass());
            }
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            setTransactionSuccessful();
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            endTransaction();
        }
    }

    private void insert(Object entity, boolean replace) throws ReflectiveOperationException {
        Table t = table(entity.getClass());
        boolean autoId = t.id != null && t.numericId && isEmptyId(t.id.get(entity));
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Field f : t.columns.values()) {
            if (autoId && f == t.id) {
                continue;
            }
            if (values.size() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append('"').append(f.getName()).append('"');
            marks.append('?');
            values.add(toDb(f.get(entity)));
        }
        String sql = (replace && !autoId ? "REPLACE" : "INSERT") + " INTO \"" + t.name + "\" "
                + (values.isEmpty() ? "DEFAULT VALUES" : "(" + names + ") VALUES (" + marks + ")");
        SQLiteStatement st = database.compileStatement(sql);
        try {
            bind(st, values.toArray());
            long rowId = st.executeInsert();
            if (autoId && replace) { // like xUtils: save() leaves the bean's id as it was, saveOrUpdate binds it
                Class<?> type = t.id.getType();
                if (type == int.class || type == Integer.class) {
                    t.id.set(entity, (int) rowId);
                } else {
                    t.id.set(entity, rowId);
                }
            }
        } finally {
            st.close();
        }
    }

    private static boolean isEmptyId(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    // ---------------------------------------------------------------- queries

    /** All rows of the bean's table, or null when the table does not exist. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findAll(Selector.from(entityType).where(whereBuilder));
    }

    /** Runs a raw SELECT and maps each row onto a new T, result columns to fields by name. */
    public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
        return query(entityType, new SqlInfo(sql), false);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Table t = table(selector.getEntityType());
        if (!tableExists(t)) {
            return null;
        }
        return (List<T>) query(selector.getEntityType(), selector.toSqlInfo("\"" + t.name + "\""), false);
    }

    /** The first row, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        Table t = table(selector.getEntityType());
        if (!tableExists(t)) {
            return null;
        }
        List<?> list = query(selector.getEntityType(), selector.toSqlInfo("\"" + t.name + "\""), true);
        return list.isEmpty() ? null : (T) list.get(0);
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findFirst(Selector.from(entityType).where(whereBuilder));
    }

    private <T> List<T> query(Class<T> type, SqlInfo sqlInfo, boolean firstOnly) throws DbException {
        final Object[] args = sqlInfo.getBindArgs();
        List<T> list = new ArrayList<T>();
        try (Cursor c = database.rawQueryWithFactory((db, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sqlInfo.getSql(), null, null)) {
            Table t = table(type);
            Field[] fields = new Field[c.getColumnCount()];
            Set<Field> seen = new HashSet<Field>();
            for (int i = 0; i < fields.length; i++) {
                String name = c.getColumnName(i);
                name = name.substring(name.lastIndexOf('.') + 1).replace("[", "").replace("]", "");
                Field f = t.columns.get(name.toLowerCase(Locale.US));
                if (f != null && seen.add(f)) {
                    fields[i] = f;
                }
            }
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] != null) {
                        setField(entity, fields[i], c, i);
                    }
                }
                list.add(entity);
                if (firstOnly) {
                    break;
                }
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        }
        return list;
    }

    private static void setField(Object entity, Field f, Cursor c, int i) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (c.isNull(i)) {
            if (!type.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (type == int.class || type == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (type == long.class || type == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (type == short.class || type == Short.class) {
            f.set(entity, c.getShort(i));
        } else if (type == byte.class || type == Byte.class) {
            f.set(entity, (byte) c.getInt(i));
        } else if (type == boolean.class || type == Boolean.class) {
            f.set(entity, c.getInt(i) != 0);
        } else if (type == double.class || type == Double.class) {
            f.set(entity, c.getDouble(i));
        } else if (type == float.class || type == Float.class) {
            f.set(entity, c.getFloat(i));
        } else if (type == String.class) {
            f.set(entity, c.getString(i));
        } else if (type == byte[].class) {
            f.set(entity, c.getBlob(i));
        } else if (type == java.sql.Date.class) {
            f.set(entity, new java.sql.Date(c.getLong(i)));
        } else if (type == Date.class) {
            f.set(entity, new Date(c.getLong(i)));
        }
    }

    // ---------------------------------------------------------------- helpers

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private static Object toDb(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value;
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = toDb(args[i]);
            if (v == null) {
                program.bindNull(i + 1);
            } else if (v instanceof byte[]) {
                program.bindBlob(i + 1, (byte[]) v);
            } else if (v instanceof Double || v instanceof Float) {
                program.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                program.bindLong(i + 1, ((Number) v).longValue());
            } else {
                program.bindString(i + 1, v.toString());
            }
        }
    }

    /** The SQLite type of a field's column, or null when the field is no column. */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class
                || type == Date.class || type == java.sql.Date.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static Table table(Class<?> type) {
        Table t = TABLES.get(type);
        if (t == null) {
            t = new Table(type);
            TABLES.put(type, t);
        }
        return t;
    }

    private static final class Table {
        final String name;
        /** Column fields by lower-case name, superclass fields first. */
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field id;
        boolean numericId;

        Table(Class<?> type) {
            // Tables are named by the lower-case simple class name. xUtils names a bean without a
            // @Table annotation by its full class name with dots replaced by underscores, so
            // tables written by the library under that name are not found here.
            name = type.getSimpleName().toLowerCase(Locale.US);
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                // This stub ignores xUtils column annotations such as @Column. Each column is
                // named exactly as its field, and only the static and transient modifiers, the
                // field type and duplicate lower-case names decide whether a field becomes a
                // column.
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    String key = f.getName().toLowerCase(Locale.US);
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null || columns.containsKey(key)) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.put(key, f);
                    // Only a field named exactly "id" becomes the key. Unlike xUtils, an @Id
                    // annotation or a field named "_id" is not looked at, so such a bean gets no
                    // key here.
                    if (f.getName().equals("id")) {
                        id = f;
                        Class<?> it = f.getType();
                        numericId = it == int.class || it == Integer.class || it == long.class || it == Long.class;
                        if (!numericId && it != String.class) {
                            id = null;
                        }
                    }
                }
            }
        }
    }
}
