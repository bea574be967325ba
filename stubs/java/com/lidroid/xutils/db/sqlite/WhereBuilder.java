// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.WhereBuilder), written from this app's callers:
// "column op ?" conditions joined by AND / OR; the column and operator reach the SQL as written, the
// value is bound as a parameter (a null value gives IS NULL / IS NOT NULL).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    static WhereBuilder empty() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append("AND", columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    public WhereBuilder expr(String expr) {
        sql.append(' ').append(expr);
        return this;
    }

    WhereBuilder append(String conj, WhereBuilder sub) {
        if (sql.length() > 0) {
            sql.append(' ').append(conj).append(' ');
        }
        sql.append('(').append(sub.sql).append(')');
        args.addAll(sub.args);
        return this;
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(' ').append(conj).append(' ');
        }
        op = op.trim();
        sql.append(columnName);
        if (value == null) {
            boolean not = op.equals("!=") || op.equals("<>") || op.equalsIgnoreCase("is not");
            sql.append(not ? " IS NOT NULL" : " IS NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            if (value instanceof Boolean) {
                value = (Boolean) value ? 1 : 0;
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            args.add(value);
        }
        return this;
    }

    public int getWhereItemSize() {
        return sql.length() == 0 ? 0 : 1;
    }

    /** The condition text with ? placeholders, without "WHERE". */
    @Override
    public String toString() {
        return sql.toString().trim();
    }

    public Object[] getBindArgs() {
        return args.toArray();
    }
}
