// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector), written from this app's callers:
// SELECT * FROM <table> [WHERE ...] [ORDER BY ...] [LIMIT n]. A second where() adds its condition
// with AND, as the caller that chains two of them means.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * A condition is added with AND to any earlier one; in xUtils both where overloads replace the
     * condition set so far.
     */
    public Selector where(WhereBuilder where) {
        if (where != null && where.getWhereItemSize() > 0) {
            if (whereBuilder == null) {
                whereBuilder = WhereBuilder.empty();
            }
            whereBuilder.append("AND", where);
        }
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return and(columnName, op, value);
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b(columnName, op, value);
        } else {
            whereBuilder.and(columnName, op, value);
        }
        return this;
    }

    public Selector and(WhereBuilder where) {
        return where(where);
    }

    public Selector or(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b(columnName, op, value);
        } else {
            whereBuilder.or(columnName, op, value);
        }
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(", ");
        }
        orderBy.append(columnName).append(desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The SELECT for the given table name, with the WHERE values as bind arguments. */
    public SqlInfo toSqlInfo(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toString());
            args = whereBuilder.getBindArgs();
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return new SqlInfo(sql.toString(), args);
    }
}
