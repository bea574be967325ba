// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), written from this app's callers:
// real HTTP over HttpURLConnection. send and download run on a background pool and post their
// callbacks (onStart, onLoading, onSuccess, onFailure) on the main looper; sendSync runs on the
// calling thread. A status >= 300 fails with HttpException(status, message).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;
    private static final long PROGRESS_INTERVAL = 300;
    /**
     * Requests run at once on an unbounded cached pool of daemon threads, so none waits for
     * another; xUtils by default runs them on a pool of three threads.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "xutils-http");
        t.setDaemon(true);
        return t;
    });

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(final HttpMethod method, final String url, final RequestParams params,
                                   final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            post(main, handler, callBack::onStart);
            HttpURLConnection conn = null;
            try {
                conn = open(method, url, params, handler, null);
                final int code = conn.getResponseCode();
                if (code >= 300) {
                    fail(main, handler, callBack, new HttpException(code, conn.getResponseMessage()));
                    return;
                }
                @SuppressWarnings("unchecked")
                final T body = (T) new ResponseStream(code, conn).readString();
                post(main, handler, () -> callBack.onSuccess(new ResponseInfo<T>(body, code)));
            } catch (Exception e) {
                fail(main, handler, callBack, new HttpException(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        return handler;
    }

    public ResponseStream sendSync(HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = open(method, url, params, new HttpHandler<Object>(), null);
            int code = conn.getResponseCode();
            if (code >= 300) {
                String msg = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(code, msg);
            }
            return new ResponseStream(code, conn);
        } catch (IOException | RuntimeException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(e);
        }
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, null, false, false, callback);
    }

    public HttpHandler<File> download(String url, String target, RequestParams params,
                                      RequestCallBack<File> callback) {
        return download(HttpMethod.GET, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                      RequestCallBack<File> callback) {
        return download(method, url, target, params, false, false, callback);
    }

    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                      boolean autoResume, RequestCallBack<File> callback) {
        return download(method, url, target, params, autoResume, false, callback);
    }

    /**
     * Downloads to target (parent folders are made). With autoResume an existing file is continued
     * from its length by a Range request (kept only if the server answers 206); otherwise it is
     * overwritten. With autoRename the finished file takes the name of a Content-Disposition filename.
     */
    public HttpHandler<File> download(final HttpMethod method, final String url, final String target,
                                      final RequestParams params, final boolean autoResume,
                                      final boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        final Handler main = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            post(main, handler, callBack::onStart);
            HttpURLConnection conn = null;
            try {
                File file = new File(target);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                long start = autoResume && file.isFile() ? file.length() : 0;
                conn = open(method, url, params, handler, start > 0 ? "bytes=" + start + "-" : null);
                final int code = conn.getResponseCode();
                if (code >= 300) {
                    fail(main, handler, callBack, new HttpException(code, conn.getResponseMessage()));
                    return;
                }
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    start = 0;
                }
                long length = conn.getContentLengthLong();
                final long total = length >= 0 ? start + length : -1;
                long current = start;
                long last = 0;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(file, start > 0)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while (!handler.isCancelled() && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        current += n;
                        long now = System.currentTimeMillis();
                        if (total > 0 && now - last >= PROGRESS_INTERVAL) {
                            last = now;
                            final long cur = current;
                            post(main, handler, () -> callBack.onLoading(total, cur, false));
                        }
                    }
                }
                if (handler.isCancelled()) {
                    return;
                }
                final long done = current;
                if (total > 0) {
                    post(main, handler, () -> callBack.onLoading(total, done, false));
                }
                String name = autoRename ? fileName(conn.getHeaderField("Content-Disposition")) : null;
                if (name != null) {
                    File renamed = new File(dir, name);
                    if (file.renameTo(renamed)) {
                        file = renamed;
                    }
                }
                final File result = file;
                post(main, handler, () -> callBack.onSuccess(new ResponseInfo<File>(result, code)));
            } catch (Exception e) {
                fail(main, handler, callBack, new HttpException(e));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        return handler;
    }

    private static HttpURLConnection open(HttpMethod method, String url, RequestParams params,
                                          HttpHandler<?> handler, String range) throws IOException {
        if (handler.isCancelled()) {
            throw new IOException("cancelled");
        }
        boolean get = method == null || method == HttpMethod.GET;
        if (get && params != null) {
            String query = params.toQueryString();
            if (query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        handler.setConnection(conn);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Nothing is cached here, unlike xUtils, which by default keeps GET responses in a
        // short-lived cache and can answer a repeated GET from it.
        conn.setUseCaches(false);
        conn.setRequestMethod(get ? "GET" : method.name());
        if (range != null) {
            conn.setRequestProperty("Range", range);
        }
        if (!get) {
            conn.setDoOutput(true);
            (params != null ? params : new RequestParams()).writeBody(conn);
        }
        return conn;
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        int i = disposition.indexOf("filename=");
        if (i < 0) {
            return null;
        }
        String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
        name = new File(name).getName();
        return name.length() > 0 ? name : null;
    }

    /** Runs r on the main looper unless the handler was cancelled by then. */
    private static void post(Handler main, final HttpHandler<?> handler, final Runnable r) {
        if (handler.isCancelled()) {
            return;
        }
        main.post(() -> {
            if (!handler.isCancelled()) {
                r.run();
            }
        });
    }

    private static void fail(Handler main, HttpHandler<?> handler, final RequestCallBack<?> callBack,
                             final HttpException error) {
        post(main, handler, () -> callBack.onFailure(error, error.getMessage()));
    }
}
