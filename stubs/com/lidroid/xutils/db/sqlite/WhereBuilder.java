/* Our stand-in for xUtils 2's WhereBuilder: "col op ?" conditions joined by AND, values kept as bind arguments. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(columnName).append("\" ");
        // SQL 里 "= NULL" 永远不成立，null 值改用 IS NULL
        if (value == null) {
            sql.append("IS NULL");
        } else {
            sql.append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The condition without "WHERE", with one ? per argument. */
    public String toSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
