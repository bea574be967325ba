/*
 * Keeps a process-wide stack of activities behind a lazily created singleton: push records an
 * activity, remove finishes one, and finishAll or exit finishes all of them.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

public class ActivityStack {
    /**
     * Static and created only by push, so remove and finishAll need a prior push.
     */
    private static Stack<Activity> activities;
    private static ActivityStack activityStack;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (activityStack == null) {
            activityStack = new ActivityStack();
        }
        return activityStack;
    }

    public void exit(Context context) {
        try {
            finishAll();
            // Reached only if finishAll returns normally; any exception is swallowed and the
            // process keeps running.
            System.exit(0);
        } catch (Exception e) {
        }
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishAll() {
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }
}
