/*
 * Returns the application's external cache directory, which Android gives as null when
 * unavailable.
 */
package app.util;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

import java.io.File;

public class CacheDirs {
    public static File getExternalCacheDir2() {
        return MyApplication.getInstance().getExternalCacheDir();
    }
}
