/*
 * Launches the app for manual inspection rather than checking results. It finds the manifest's
 * launcher activity through the package manager, builds it, runs the main looper and prints the
 * screen's view tree. When start.user is set, it fills the first two EditTexts, taps login_tv, and
 * waits for a new screen, for the activity to finish, or for a toast. Any next screen is then
 * built and printed too. The test is skipped unless start.app is true.
 */
package com.callerix.cloudclassroom_hubeizzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The start (build/start.sh): the stub server, then the manifest's launcher activity as a phone starts it;
 * prints what each screen shows. With -Dstart.user and -Dstart.password it types them and taps the first button.
 * Not part of the test suite (its name is no *Test).
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Without -Dstart.app=true, JUnit reports the test as skipped, not failed.
        Assume.assumeTrue(Boolean.getBoolean("start.app"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // The first matching activity is used; an empty result throws on get(0).
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        // Setting the component makes the intent passed to the activity match an explicit launch.
        launcher.setClassName(app(), name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
        // A condition that is already true makes waitFor idle the main looper once, running work
        // that startup posted.
        waitFor(() -> true);
        show(activity);
        String user = System.getProperty("start.user");
        if (user == null) return;
        View root = activity.getWindow().getDecorView();
        List<View> edits = new java.util.ArrayList<>();
        // EditTexts are collected depth-first in child order. The first gets the user name and the
        // second the password, so the screen needs at least two.
        collectEdits(root, edits);
        ((EditText) edits.get(0)).setText(user);
        ((EditText) edits.get(1)).setText(System.getProperty("start.password", ""));
        // The button is looked up by the login screen's id; on another launcher screen this may
        // return null.
        View button = activity.findViewById(R.id.login_tv);
        button.performClick();
        // Any of the three outcomes ends the wait; waitFor throws after 15 seconds.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing()
                || lastToast() != null);
        // peek leaves the intent queued, unlike get.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        System.out.println("toast: " + lastToast());
        if (next != null) {
            System.out.println("next screen: " + next.getComponent().getClassName());
            Activity second = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            waitFor(() -> true);
            // The pause lets background threads finish so the following idle delivers their
            // replies before printing.
            Thread.sleep(1500);
            waitFor(() -> true);
            show(second);
        }
    }

    private static void collectEdits(View v, List<View> out) {
        if (v instanceof EditText) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectEdits(g.getChildAt(i), out);
        }
    }

    private static void show(Activity a) {
        System.out.println("=== screen: " + a.getClass().getName());
        describe(a.getWindow().getDecorView(), "");
    }

    /** Each visible text and control, indented by depth: class, id, text or hint. */
    private static void describe(View v, String indent) {
        // Hidden views and their whole subtrees are left out.
        if (v.getVisibility() != View.VISIBLE) return;
        // Views without an id (NO_ID is -1) have no resource entry name.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        String line = null;
        if (v instanceof android.widget.TextView) {
            android.widget.TextView t = (android.widget.TextView) v;
            // Prefers the text in quotes, then the hint, else nothing.
            line = t.getText().length() > 0 ? "\"" + t.getText() + "\"" : t.getHint() != null ? "hint \"" + t.getHint() + "\"" : null;
        }
        // Prints views that show text or a hint, and clickable views that are not groups. Groups
        // add only a level of indentation.
        if (line != null || v.isClickable() && !(v instanceof android.view.ViewGroup)) {
            System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (line == null ? "" : " " + line));
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), indent + " ");
        }
    }
}
