/*
 * Our stand-in for xUtils 2's DbUtils: stores plain objects in the app's SQLite database, one table
 * per class (named by @Table), one column per String, int/Integer, long/Long, boolean/Boolean or
 * byte[] field (static and transient fields are skipped). The key is the @Id field, else the field
 * named "id"; an int/long key is filled in by the database on save. Values are bound as parameters.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
    private static final String DB_NAME = "app_cache.db";
    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        try {
            Object key = table.key.get(entity);
            // 自增主键为 0/null 时交给数据库生成
            boolean omitKey = table.autoKey && (key == null || ((Number) key).longValue() == 0);
            List<Field> fields = new ArrayList<Field>(table.columns);
            if (!omitKey) {
                fields.add(table.key);
            }
            StringBuilder cols = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Field f : fields) {
                cols.append(cols.length() > 0 ? "," : "").append(quote(table.columnOf(f)));
                marks.append(marks.length() > 0 ? ",?" : "?");
            }
            SQLiteStatement st = db.compileStatement("INSERT INTO " + quote(table.name)
                    + " (" + cols + ") VALUES (" + marks + ")");
            try {
                for (int i = 0; i < fields.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(st, i + 1, toSql(fields.get(i).get(entity)));
                }
                long rowId = st.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert into " + table.name + " failed");
                }
                if (omitKey) {
                    Class<?> t = table.key.getType();
                    if (t == int.class || t == Integer.class) {
                        table.key.set(entity, (int) rowId);
                    } else {
                        table.key.set(entity, rowId);
                    }
                }
            } finally {
                st.close();
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        tableOf(entities.get(0).getClass());
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the row with the entity's key; only the named columns, or all when none are named. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        Object key;
        try {
            key = table.key.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        if (key == null) {
            throw new DbException("update of " + table.name + " without a key value");
        }
        update(entity, WhereBuilder.b(table.keyColumn, "=", key), updateColumnNames);
    }

    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        List<Field> fields = new ArrayList<Field>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            fields.addAll(table.columns);
        } else {
            for (String name : updateColumnNames) {
                Field f = table.fieldOf(name);
                if (f == null) {
                    throw new DbException("no column " + name + " in " + table.name);
                }
                fields.add(f);
            }
        }
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        try {
            for (Field f : fields) {
                sets.append(sets.length() > 0 ? "," : "").append(quote(table.columnOf(f))).append("=?");
                args.add(f.get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        args.addAll(whereBuilder.getArgs());
        execute("UPDATE " + quote(table.name) + " SET " + sets + " WHERE " + whereBuilder.toSql(), args);
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        try {
            delete(entity.getClass(), WhereBuilder.b(table.keyColumn, "=", table.key.get(entity)));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableOf(entityType);
        execute("DELETE FROM " + quote(table.name) + " WHERE " + whereBuilder.toSql(), whereBuilder.getArgs());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        execute("DELETE FROM " + quote(table.name), new ArrayList<Object>());
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo table = tableOf(entityType);
        WhereBuilder where = WhereBuilder.b(table.keyColumn, "=", idValue);
        List<T> list = query(entityType, where.toSql(), where.getArgs(), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first matching row, or null when none matches. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = (List<T>) query(selector.getEntityType(), selector.getWhereSql(), selector.getArgs(), " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhereSql(), selector.getArgs(), "");
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, new ArrayList<Object>(), "");
    }

    private <T> List<T> query(Class<T> entityType, String where, List<Object> args, String limit) throws DbException {
        TableInfo table = tableOf(entityType);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            Object v = toSql(args.get(i));
            selectionArgs[i] = v == null ? null : v.toString();
        }
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + quote(table.name) + (where == null ? "" : " WHERE " + where)
                    + limit, selectionArgs);
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> fields = new ArrayList<Field>(table.columns);
            fields.add(table.key);
            while (c.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field f : fields) {
                    int index = c.getColumnIndex(table.columnOf(f));
                    if (index >= 0) {
                        readColumn(c, index, f, entity);
                    }
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    private static void readColumn(Cursor c, int index, Field f, Object entity) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(index)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (t == String.class) {
            f.set(entity, c.getString(index));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(index));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(index));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(index) != 0);
        } else if (t == byte[].class) {
            f.set(entity, c.getBlob(index));
        }
    }

    private void execute(String sql, List<Object> args) throws DbException {
        Object[] bind = new Object[args.size()];
        for (int i = 0; i < bind.length; i++) {
            bind[i] = toSql(args.get(i));
        }
        try {
            db.execSQL(sql, bind);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        return value;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean isStorable(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == byte[].class;
    }

    /** The class's table description; the table is created on first use by this DbUtils. */
    private TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        synchronized (createdTables) {
            if (!createdTables.contains(table.name)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                        .append(" (").append(quote(table.keyColumn))
                        .append(table.autoKey ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
                for (Field f : table.columns) {
                    Class<?> t = f.getType();
                    sql.append(", ").append(quote(f.getName()))
                            .append(t == String.class ? " TEXT" : t == byte[].class ? " BLOB" : " INTEGER");
                }
                try {
                    db.execSQL(sql.append(")").toString());
                } catch (RuntimeException e) {
                    throw new DbException(e);
                }
                createdTables.add(table.name);
            }
        }
        return table;
    }

    private static class TableInfo {
        final String name;
        Field key;
        String keyColumn;
        final boolean autoKey;
        /** Stored fields other than the key. */
        final List<Field> columns = new ArrayList<Field>();

        TableInfo(Class<?> type) throws DbException {
            Table t = type.getAnnotation(Table.class);
            name = t != null ? t.name() : type.getName().replace('.', '_');
            Field idField = null;
            Set<String> seen = new HashSet<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || !isStorable(f.getType()) || !seen.add(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    Id id = f.getAnnotation(Id.class);
                    if (id != null) {
                        key = f;
                        keyColumn = id.column().length() > 0 ? id.column() : f.getName();
                    } else if (f.getName().equals("id")) {
                        idField = f;
                    }
                    columns.add(f);
                }
            }
            if (key == null && idField != null) {
                key = idField;
                keyColumn = "id";
            }
            if (key == null) {
                throw new DbException(type.getName() + " has no @Id field and no field named id");
            }
            columns.remove(key);
            Class<?> kt = key.getType();
            autoKey = kt == int.class || kt == Integer.class || kt == long.class || kt == Long.class;
        }

        String columnOf(Field f) {
            return f == key ? keyColumn : f.getName();
        }

        Field fieldOf(String column) {
            if (column.equals(keyColumn)) {
                return key;
            }
            for (Field f : columns) {
                if (f.getName().equals(column)) {
                    return f;
                }
            }
            return null;
        }
    }
}
