/*
 * Caches bitmaps by URL in an access-ordered map and tracks their byte total. Once that total
 * passes a tenth of the VM's maximum heap, it drops the least recently read entries.
 */
package app.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    private Map<String, Bitmap> bitmaps;
    private long currentSize;
    private long maxSize;

    public BitmapLruCache() {
        // The true flag orders iteration from least to most recently accessed, which trimToSize
        // relies on to evict the oldest entries first.
        bitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
        maxSize = 1000000;
        currentSize = 0;
        // Replaces the 1,000,000 default; with a 64 MB heap the budget is about 6.7 MB.
        setMaxSize(Runtime.getRuntime().maxMemory() / 10);
    }

    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = bitmaps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize)
                    break;
            }
        }
    }

    public Bitmap get(String url) {
        try {
            if (!bitmaps.containsKey(url))
                return null;
            return bitmaps.get(url);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    public void put(String url, Bitmap bmp) {
        try {
            // Subtracting the old bitmap first keeps currentSize exact when a URL is stored again.
            if (bitmaps.containsKey(url))
                currentSize -= sizeOf(bitmaps.get(url));
            bitmaps.put(url, bmp);
            currentSize += sizeOf(bmp);
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    long sizeOf(Bitmap bmp) {
        // Example: a 100x100 RGB_565 bitmap has 200 row bytes, so it counts as 20,000 bytes; null
        // counts as zero.
        return bmp == null ? 0 : bmp.getRowBytes() * bmp.getHeight();
    }

    public void setMaxSize(long sz) {
        this.maxSize = sz;
    }
}
