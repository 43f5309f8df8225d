/*
 * Our stand-in for xUtils 2's DbUtils: stores plain objects in the app's SQLite database, one table
 * per class (named by @Table), one column per String, int, boolean or byte[] field. The key is the
 * int @Id field, else the int field named "id"; the database fills it in on save when it is 0.
 * Values are bound as parameters; SQL errors come out as DbException.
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private final SQLiteDatabase db;
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("app_cache.db", Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        // 主键为 0 时交给数据库生成
        boolean newKey = (Integer) value(table.key, entity) == 0;
        List<Field> fields = new ArrayList<Field>(table.columns);
        if (!newKey) {
            fields.add(table.key);
        }
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field f : fields) {
            cols.append(cols.length() > 0 ? "," : "").append(quote(table.columnOf(f)));
            marks.append(marks.length() > 0 ? ",?" : "?");
        }
        try {
            SQLiteStatement st = db.compileStatement("INSERT INTO " + quote(table.name) + " (" + cols + ") VALUES (" + marks + ")");
            for (int i = 0; i < fields.size(); i++) {
                DatabaseUtils.bindObjectToProgram(st, i + 1, value(fields.get(i), entity));
            }
            long rowId = st.executeInsert();
            st.close();
            if (newKey) {
                table.key.setInt(entity, (int) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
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
        update(entity, WhereBuilder.b(table.keyColumn, "=", value(table.key, entity)), updateColumnNames);
    }

    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        List<Field> fields = new ArrayList<Field>();
        if (updateColumnNames.length == 0) {
            fields.addAll(table.columns);
        } else {
            for (String name : updateColumnNames) {
                fields.add(table.fieldOf(name));
            }
        }
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : fields) {
            sets.append(sets.length() > 0 ? "," : "").append(quote(table.columnOf(f))).append("=?");
            args.add(value(f, entity));
        }
        args.addAll(whereBuilder.getArgs());
        execute("UPDATE " + quote(table.name) + " SET " + sets + " WHERE " + whereBuilder.toSql(), args);
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        delete(entity.getClass(), WhereBuilder.b(table.keyColumn, "=", value(table.key, entity)));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        execute("DELETE FROM " + quote(tableOf(entityType).name) + " WHERE " + whereBuilder.toSql(), whereBuilder.getArgs());
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        execute("DELETE FROM " + quote(tableOf(entityType).name), new ArrayList<Object>());
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        WhereBuilder where = WhereBuilder.b(tableOf(entityType).keyColumn, "=", idValue);
        List<T> list = query(entityType, where.toSql(), where.getArgs());
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first matching row, or null when none matches. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector);
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhereSql(), selector.getArgs());
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, new ArrayList<Object>());
    }

    private <T> List<T> query(Class<T> entityType, String where, List<Object> args) throws DbException {
        TableInfo table = tableOf(entityType);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        List<T> result = new ArrayList<T>();
        List<Field> fields = new ArrayList<Field>(table.columns);
        fields.add(table.key);
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + quote(table.name) + (where == null ? "" : " WHERE " + where), selectionArgs);
            try {
                while (c.moveToNext()) {
                    T entity = entityType.newInstance();
                    for (Field f : fields) {
                        int i = c.getColumnIndex(table.columnOf(f));
                        Class<?> t = f.getType();
                        if (t == String.class) {
                            f.set(entity, c.getString(i));
                        } else if (t == int.class) {
                            f.setInt(entity, c.getInt(i));
                        } else if (t == boolean.class) {
                            f.setBoolean(entity, c.getInt(i) != 0);
                        } else {
                            f.set(entity, c.getBlob(i));
                        }
                    }
                    result.add(entity);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            db.execSQL(sql, args.toArray());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static Object value(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The class's table description; the table is created on first use by this DbUtils. */
    private synchronized TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = tables.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name))
                    .append(" (").append(quote(table.keyColumn)).append(" INTEGER PRIMARY KEY");
            for (Field f : table.columns) {
                sql.append(", ").append(quote(f.getName())).append(f.getType() == String.class ? " TEXT" : f.getType() == byte[].class ? " BLOB" : " INTEGER");
            }
            execute(sql.append(")").toString(), new ArrayList<Object>());
            tables.put(entityType, table);
        }
        return table;
    }

    private static class TableInfo {
        final String name;
        Field key;
        String keyColumn;
        /** Stored fields other than the key. */
        final List<Field> columns = new ArrayList<Field>();

        TableInfo(Class<?> type) {
            name = type.getAnnotation(Table.class).name();
            Field idField = null;
            for (Field f : type.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (t != String.class && t != int.class && t != boolean.class && t != byte[].class) {
                    continue;
                }
                f.setAccessible(true);
                if (f.getAnnotation(Id.class) != null) {
                    key = f;
                    keyColumn = f.getAnnotation(Id.class).column();
                } else if (f.getName().equals("id")) {
                    idField = f;
                } else {
                    columns.add(f);
                }
            }
            if (key == null) {
                key = idField;
                keyColumn = "id";
            } else if (idField != null) {
                columns.add(idField);
            }
        }

        String columnOf(Field f) {
            return f == key ? keyColumn : f.getName();
        }

        Field fieldOf(String column) {
            for (Field f : columns) {
                if (f.getName().equals(column)) {
                    return f;
                }
            }
            return null;
        }
    }
}
