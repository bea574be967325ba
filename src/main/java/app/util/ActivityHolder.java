/*
 * Wraps a single Activity reference passed in at construction time.
 */
package app.util;

import android.app.Activity;

public class ActivityHolder {
    private Activity activity;

    public ActivityHolder(Activity ac) {
        this.activity = ac;
    }
}
