// Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.SqlInfo), written from this app's callers:
// one SQL statement with its bind arguments (values bound as parameters for DbUtils.execNonQuery).
package com.lidroid.xutils.db.sqlite;

public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs;
    }
}
