/*
 * Subclasses supply a directory name, which is created on construction, and map keys to file
 * paths.
 */
package app.util;

import android.content.Context;

import java.io.File;

public abstract class CacheNamer {
    private String name;

    public CacheNamer(Context ctx) {
        // Runs the subclass override before that subclass's fields are initialized.
        name = computeName();
        DirUtils.createDirectory(name);
    }

    public abstract String computeName();

    public abstract String resolvePath(String arg);

    public File getFile(String key) {
        return new File(resolvePath(key));
    }
}
