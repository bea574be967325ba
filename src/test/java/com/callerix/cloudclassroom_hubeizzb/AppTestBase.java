package com.callerix.cloudclassroom_hubeizzb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.CourseServer;

/** Shared setup of the app tests: the stub course server (started once a JVM) and Wi-Fi as the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServerAndWifi() throws Exception {
        synchronized (System.class) {
            if (System.getProperties().get("stub.server.running") == null) {
                CourseServer.start(80, 443, System.getProperty("stub.data", "stubs/server/data"));
                System.getProperties().put("stub.server.running", "yes");
            }
        }
        setWifi(true);
    }

    /**
     * Lets the background work a test started (AsyncTasks such as the update check) finish inside that test, so that
     * its late callbacks don't reach the main looper of the next test.
     */
    @After
    public void drainBackgroundWork() {
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        do {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } catch (RuntimeException | InterruptedException leftover) {
                // a callback of a screen the test already closed
            }
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
    }

    /**
     * Logs in through LoginActivity as a user does (the server's reply, the stored user record and prefs) and
     * returns the intent of the screen it opens.
     */
    protected static android.content.Intent loginAs(String user, String password) {
        com.callerix.cloudclassroom_hubeizzb.ui.LoginActivity login = org.robolectric.Robolectric
                .buildActivity(com.callerix.cloudclassroom_hubeizzb.ui.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.username_input)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    protected static final String UPDATE_LIST = "com.callerix.training.activity.UPDATE_LISTVIEW";

    /**
     * The push service shows a notification: the push stand-in's broadcast, delivered (as Android does, which
     * Robolectric leaves to the test) to the receivers the manifest declares for it.
     */
    protected static void pushNoticeShown() throws Exception {
        Intent push = new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app().getPackageName());
        List<android.content.pm.ResolveInfo> declared = app().getPackageManager().queryBroadcastReceivers(push, 0);
        assertEquals(1, declared.size());
        app().registerReceiver((android.content.BroadcastReceiver) Class.forName(declared.get(0).activityInfo.name).newInstance(),
                new android.content.IntentFilter(push.getAction()));
        shadowOf((android.app.Application) app()).clearBroadcastIntents();
        app().sendBroadcast(push.putExtra("type", "shown").putExtra("title", "班级通知").putExtra("content", "有新通知"));
        waitFor(() -> {
            for (Intent i : shadowOf((android.app.Application) app()).getBroadcastIntents()) if (UPDATE_LIST.equals(i.getAction())) return true;
            return false;
        });
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi on (true) or mobile data only (false). */
    protected static void setWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi ? wifiInfo : mobile);
    }

    /** No network: no active network, Wi-Fi and mobile both disconnected. */
    protected static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Runs the main looper until the condition holds (background HTTP replies post back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static String lastToast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() != null ? texts(t.getView()).trim() : ShadowToast.getTextOfLatestToast();
    }

    /** The texts a view tree shows, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
