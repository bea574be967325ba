/*
 * Shares one mutable, app-wide Activity list and a numeric limit as public statics.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry {
    public static List<Activity> activities = new ArrayList<>();

    public static int limit = 10;
}
