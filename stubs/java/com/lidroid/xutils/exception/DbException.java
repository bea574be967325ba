// Stand-in for xUtils 2 (com.lidroid.xutils.exception.DbException), written from this app's callers:
// the checked failure of a DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String msg) {
        super(msg);
    }

    public DbException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
