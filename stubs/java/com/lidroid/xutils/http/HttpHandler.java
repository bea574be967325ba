// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler), written from this app's callers:
// the handle of one running send/download; cancel() stops the transfer and no callback follows it.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

public class HttpHandler<T> {
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Used by HttpUtils: the connection cancel() closes. */
    public void setConnection(HttpURLConnection conn) {
        connection = conn;
        if (cancelled && conn != null) {
            conn.disconnect();
        }
    }
}
