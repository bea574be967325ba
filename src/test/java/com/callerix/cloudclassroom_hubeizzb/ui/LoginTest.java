/*
 * Drives LoginActivity through Robolectric. The login helper builds a fresh activity, fills both
 * inputs and clicks the login view, and each test then checks what followed. A good login must
 * start MainActivity and leave the account in the "config" preferences. A refused login must start
 * nothing and show either a toast or an alert dialog.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J01: logging in from the launcher screen against the stub server. */
public class LoginTest extends AppTestBase {

    /**
     * Each call builds its own activity, so the three attempts in the refusal test share no screen
     * state. The click comes last so that both fields are filled before the login runs.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username_input)).setText(user);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        activity.findViewById(R.id.login_tv).performClick();
        return activity;
    }

    @Test
    public void seededUserLogsInToMainScreen() {
        LoginActivity activity = login("zhangsan", "123456");
        // The answer arrives asynchronously, so the test waits until a start is queued. peek
        // leaves the queued intent in place for the get on the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE. The password is only checked for presence, so any stored form of
        // it passes.
        SharedPreferences prefs = activity.getSharedPreferences("config", 0);
        assertEquals("zhangsan", prefs.getString("username", null));
        assertEquals("1001", prefs.getString("user_id", null));
        assertNotNull(prefs.getString("password", null));
    }

    @Test
    public void wrongPasswordDisabledAccountAndEmptyFieldAreRefused() {
        LoginActivity wrong = login("zhangsan", "bad");
        // Each refusal is told apart by the text of the last toast: one message for the wrong
        // password and another for the disabled account.
        waitFor(() -> "用户名密码错误!".equals(lastToast()));
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        LoginActivity disabled = login("lisi", "123456");
        waitFor(() -> "该帐号已停用!".equals(lastToast()));
        assertNull(shadowOf(disabled).peekNextStartedActivity());

        LoginActivity empty = login("zhangsan", "");
        // An empty field gives no toast. The latest alert dialog is read right after the click,
        // with no wait, so it must already be shown and must carry the server_error string.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(empty.getString(R.string.server_error), shadowOf(alert).getMessage().toString());
        assertNull(shadowOf(empty).peekNextStartedActivity());
    }
}
