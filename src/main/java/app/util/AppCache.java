/*
 * Builds cache file paths by appending the decimal hashCode of a URL, which may be negative, to
 * the path from CachePaths.getCachePath(); URLs with equal hash codes share one path.
 */
package app.util;

import android.content.Context;

/**
 * @Title: AppCache.java
 * @Description: 应用缓存命名及处理
 */
public class AppCache extends CacheNamer {
    
    /**
     * @Title: resolvePath
     * @Description: 根据地址生成缓存路径名
     */
    @Override
    public String resolvePath(String url) {
        String path = String.valueOf(url.hashCode());
        return computeName() + path;
    }

    @Override
    public String computeName() {
        return CachePaths.getCachePath();
    }

    public AppCache(Context context) {
        super(context);
    }
}
