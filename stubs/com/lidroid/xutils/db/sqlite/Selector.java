/* Our stand-in for xUtils 2's Selector: which class's table to read and the condition on its rows. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private String whereSql;
    private final List<Object> args = new ArrayList<Object>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        return and(WhereBuilder.b(columnName, op, value));
    }

    public Selector and(WhereBuilder where) {
        whereSql = whereSql == null ? where.toSql() : whereSql + " AND " + where.toSql();
        args.addAll(where.getArgs());
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The condition without "WHERE". */
    public String getWhereSql() {
        return whereSql;
    }

    public List<Object> getArgs() {
        return args;
    }
}
