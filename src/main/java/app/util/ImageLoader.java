/*
 * Shows network images in ImageViews, looking first in a static memory cache shared by every
 * instance, then in the instance's AppCache file cache, then on the network. displayImage runs on
 * the calling thread: it records the url wanted for the view and sets a memory hit at once. On a
 * miss it queues a load on a shared three-thread pool. The worker fills the memory cache and posts
 * the bitmap to the main looper, where the views map lets it be applied only if the view still
 * wants that url. loadBitmap downloads into the cache file first and then decodes from it.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能: 网络图片加载(内存缓存BitmapLruCache -> 文件缓存AppCache -> 网络)
 */
public class ImageLoader {

    private static final BitmapLruCache memoryCache = new BitmapLruCache();
    /**
     * At most three loads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    private AppCache fileCache;
    /**
     * Bound to the main looper so setImageBitmap always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /** The url each view shows last, so a recycled view never gets an older picture. */
    private Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public ImageLoader(Context context) {
        fileCache = new AppCache(context);
    }

    /**
     * @param fromCacheOnly true: 只从缓存加载, 不访问网络
     */
    public void displayImage(final String url, final ImageView imageView, final boolean fromCacheOnly) {
        // Recorded before the memory check, so a pending load for an earlier url of this view is
        // later ignored.
        views.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = loadBitmap(url, fromCacheOnly);
                // Null means nothing was cached and either the network was not allowed or the
                // download failed; the view keeps its current image.
                if (loaded == null) {
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a view asked for A and then B, A's load finishing later finds B in
                        // the map and is dropped.
                        if (url.equals(views.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url, boolean fromCacheOnly) {
        File file = fileCache.getFile(url);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A cache file that fails to decode falls through to a fresh download when the network
            // is allowed; with fromCacheOnly its null result is returned.
            if (bitmap != null || fromCacheOnly) {
                return bitmap;
            }
        } else if (fromCacheOnly) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both connecting and reading give up after 30 seconds.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Closed here so the file is complete before decoding; the finally block only matters
            // when an exception skipped these calls.
            out.close();
            in.close();
            conn.disconnect();
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // The partial file is removed so a later call does not find it and treat it as cached.
            file.delete();
            return null;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Close errors are swallowed so cleanup never masks the result or the first exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
