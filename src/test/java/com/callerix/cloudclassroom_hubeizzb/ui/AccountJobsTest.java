/*
 * Drives the account and settings screens end to end under Robolectric against the course server
 * the base class starts. Each test logs in with loginAs, opens SetActivity, taps views by id, and
 * follows started intents by building the next activity from them. Results are read from toasts
 * and alert dialogs, the "config" preferences, the decrypted stored user record, the app's
 * database and its files. Server state persists between tests in one JVM.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.data.LearningDatabase;
import app.util.AesPrefsUtils;
import app.widget.MessageDialog;

/** J02, J04-J08: account and settings screens against the stub server. */
public class AccountJobsTest extends AppTestBase {

    /**
     * setup() runs onCreate, onStart and onResume, so BaseActivity's start-time work (the update
     * check in j05, the study-time upload in j08) runs here.
     */
    private static SetActivity openSettings() {
        return Robolectric.buildActivity(SetActivity.class, new Intent(app(), SetActivity.class)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started screen can be followed
     * once. The activity is built from that intent so its extras reach onCreate.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The stored user record as the app decrypts it. */
    private static String[] record() throws Exception {
        // Fields are split on ':'. j07 reads index 5 as the avatar path and index 4 as the
        // nickname.
        return AesPrefsUtils.aesDecrypt("AES_KEY_PLACEHOLDER", AesPrefsUtils.getInfo(app())).split(":");
    }

    private static void writeJpeg(File f) throws Exception {
        // Parent folders are created first because FileOutputStream fails on a missing directory.
        f.getParentFile().mkdirs();
        // A solid 40x40 bitmap compressed at quality 90 gives a small valid JPEG.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps, then waits for the next toast and returns its text. */
    private static String toastAfter(Runnable tap) {
        // Toasts are compared by identity, so a new toast with the same text as the previous one
        // still ends the wait.
        Toast before = ShadowToast.getLatestToast();
        tap.run();
        waitFor(() -> ShadowToast.getLatestToast() != before);
        return lastToast();
    }

    /** Waits for an alert dialog showing the message. */
    private static AlertDialog alertWith(String message) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // getMessage returns a CharSequence, so it is turned into a String before equals.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String changePassword(ChangePasswordActivity a, String old, String neu, String confirm) {
        ((EditText) a.findViewById(R.id.old_password_input)).setText(old);
        ((EditText) a.findViewById(R.id.new_password_input)).setText(neu);
        ((EditText) a.findViewById(R.id.confirm_password_input)).setText(confirm);
        // Every submit must produce a toast, or the wait times out.
        return toastAfter(() -> a.findViewById(R.id.change_password_submit).performClick());
    }

    /**
     * Stand-in for the media store's scanner: Android turns a camera intent's file:// output into a content uri
     * through it (targetSdk below 30); this one answers with the scanned file's own uri.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Ignores the method name and returns a file uri for the path passed as arg, under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Only call is used; the other members return empty answers.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void j02ForcedPasswordChangeThenNewPasswordLogsIn() {
        // Logs in by hand rather than with loginAs, because an initial password shows a dialog
        // instead of starting a screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_input)).setText("wangwu");
        ((EditText) login.findViewById(R.id.password_input)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's text is read from its decor view tree.
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("您的密码为初始密码"));
        // The login stores need_update_password = 1 before any change is made.
        assertEquals(1, login.getSharedPreferences("config", 0).getInt("need_update_password", 0));
        // The positive button starts the password change screen.
        prompt.findViewById(R.id.dialog_positive_button).performClick();
        ChangePasswordActivity change = follow(login, ChangePasswordActivity.class);

        // A mismatched confirmation is refused before the old password is checked.
        assertEquals("两次输入的新密码不一致!", changePassword(change, "123456", "wang789", "wang780"));
        // A wrong old password is refused.
        assertEquals("原密码错误", changePassword(change, "000000", "wang789", "wang789"));
        assertEquals("密码修改成功!", changePassword(change, "123456", "wang789", "wang789"));
        // The forced change continues to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // A successful change removes the flag entirely, not just sets it to 0.
        assertFalse(change.getSharedPreferences("config", 0).contains("need_update_password"));

        // The new password now logs in.
        assertEquals(MainActivity.class.getName(), loginAs("wangwu", "wang789").getComponent().getClassName());
        // from the settings the same screen opens and goes back there after a change
        SetActivity set = openSettings();
        // Opened from settings, the same screen finishes after a change instead of starting the
        // main screen.
        set.findViewById(R.id.view_act_set_pass_reset).performClick();
        ChangePasswordActivity again = follow(set, ChangePasswordActivity.class);
        assertEquals("密码修改成功!", changePassword(again, "wang789", "wang456", "wang456"));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), loginAs("wangwu", "wang456").getComponent().getClassName());
    }

    @Test
    public void j04LogOutClearsRecordAndDownloadsKeepsCredentials() throws Exception {
        // Logging in stores the record and credentials that logging out is checked against.
        loginAs("zhaoliu", "abc123");
        SetActivity set = openSettings();
        // A download row with status 2 exists so the test can show that logging out clears
        // downloads.
        Download_Course d = new Download_Course();
        d.setCourse_sco_id("104_sco001");
        d.setStatus(2);
        set.dataManager.getDb().save(d);
        // Tapping the log-out item should start the login screen with CLEAR_TOP and finish
        // settings.
        set.findViewById(R.id.view_act_set_outlogin).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(set.isFinishing());
        // The encrypted user record is emptied.
        assertEquals("", AesPrefsUtils.getInfo(app()));
        SharedPreferences config = app().getSharedPreferences("config", 0);
        // The user name and password stay in config so the login screen can prefill them.
        assertEquals("zhaoliu", config.getString("username", null));
        assertNotNull(config.getString("password", null));
        // The saved download row is gone.
        assertFalse(set.dataManager.hasDownloadCourses());
        // the login screen opens with the kept user name
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen built from that intent shows the kept user name.
        assertEquals("zhaoliu", ((EditText) login.findViewById(R.id.username_input)).getText().toString());
    }

    @Test
    public void j05UpdateOfferedOnStartAndFromSettingsStubApkRefusedBySignatureCheck() {
        // Settings is opened only after logging in; the update offer comes from its onStart.
        loginAs("zhaoliu", "abc123");
        SetActivity set = openSettings();
        // BaseActivity.onStart: the server has 2.1.0, the app is 1.0
        AlertDialog offer = alertWith("新版本2.1.0：修复了若干问题");
        // Accepting the offer starts the download.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failed download ends in the ser_err alert.
        alertWith(set.getString(R.string.ser_err));
        File apk = new File(MyApplication.getInstance().getExternalCacheDir() + "/new.apk");
        // No package file is left in the external cache.
        assertFalse(apk.exists());
        // No install screen is started.
        assertNull(shadowOf(set).getNextStartedActivity());

        // SetActivity "check update": the same offer, the same refusal (its own message)
        set.findViewById(R.id.view_act_set_update).performClick();
        // The settings check shows a new dialog instance with the same text.
        AlertDialog offer2 = alertWith("新版本2.1.0：修复了若干问题");
        assertTrue(offer2 != offer);
        offer2.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This path reports its failure with update_download_failed instead of ser_err.
        alertWith(set.getString(R.string.update_download_failed));
        assertFalse(apk.exists());

        // an app already at the server's version: "0" → latest-version toast, no offer
        PackageInfo own = shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName());
        own.versionName = "2.1.0";
        assertEquals(set.getString(R.string.update_already_latest),
                toastAfter(() -> set.findViewById(R.id.view_act_set_update).performClick()));
        // The latest alert dialog is the closed progress dialog, so no offer is showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the closed "checking" dialog
    }

    @Test
    public void j06SettingsProfileClarityLocationCacheAbout() throws Exception {
        // The nickname and avatar come from this login's record.
        loginAs("zhaoliu", "abc123");
        SetActivity set = openSettings();
        assertEquals("赵六", ((TextView) set.findViewById(R.id.text_act_set_nickname)).getText().toString());
        ImageView avatar = set.findViewById(R.id.img_act_set_user_head);
        // The avatar is replaced by a downloaded bitmap once the server's picture arrives.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable); // the server's picture, not the default icon
        SharedPreferences config = app().getSharedPreferences("config", 0);

        set.findViewById(R.id.view_act_set_video_clarity).performClick();
        VideoClarityActivity clarity = follow(set, VideoClarityActivity.class);
        // Before any choice, option 2 shows as selected.
        assertEquals(View.VISIBLE, clarity.findViewById(R.id.check2).getVisibility());
        clarity.findViewById(R.id.option_3).performClick();
        // Confirming stores the option number under "key" and closes the screen.
        clarity.findViewById(R.id.confirm_btn).performClick();
        assertEquals(3, config.getInt("key", 0));
        assertTrue(clarity.isFinishing());
        set.findViewById(R.id.view_act_set_video_clarity).performClick();
        VideoClarityActivity clarity2 = follow(set, VideoClarityActivity.class);
        // Reopening shows the stored choice 3.
        assertEquals(View.VISIBLE, clarity2.findViewById(R.id.check3).getVisibility());
        clarity2.findViewById(R.id.option_1).performClick();
        // Picking option 1 then tapping the background closes the screen without saving.
        clarity2.findViewById(R.id.root_view).performClick(); // closing without confirm keeps the old choice
        assertEquals(3, config.getInt("key", 0));

        set.findViewById(R.id.view_act_set_downlocation).performClick();
        DownloadLocationActivity location = follow(set, DownloadLocationActivity.class);
        CheckBox internal = location.findViewById(R.id.internal_checkbox);
        CheckBox external = location.findViewById(R.id.external_checkbox);
        // Internal storage is the default and isStorage starts true.
        assertTrue(internal.isChecked());
        assertTrue(config.getBoolean("isStorage", false));
        // Choosing external unchecks internal and stores false.
        external.performClick();
        assertFalse(internal.isChecked());
        assertFalse(config.getBoolean("isStorage", true));
        // A second tap on the chosen box cannot leave neither box checked.
        external.performClick(); // tapping the chosen box keeps it chosen
        assertTrue(external.isChecked());
        assertFalse(config.getBoolean("isStorage", true));

        // clear cache: another user's database and cache folder go, the own ones stay
        File dbDir = set.getDatabasePath("x").getParentFile();
        // Databases are named "<user id>_CloudClassRoom.db"; this user's id is 1005, so 1001
        // counts as another user.
        File otherDb = new File(dbDir, "1001_CloudClassRoom.db");
        assertTrue(otherDb.createNewFile() || otherDb.exists());
        File otherCache = new File(MyApplication.cacheDir, "1001");
        new File(otherCache, "sub").mkdirs();
        File ownCache = new File(MyApplication.cacheDir, "1005");
        ownCache.mkdirs();
        // Clearing runs synchronously; the toast and file checks follow without waiting.
        set.findViewById(R.id.view_act_set_clearcache).performClick();
        assertEquals("缓存清除完毕!", lastToast());
        assertFalse(otherDb.exists());
        // The logged-in user's database survives.
        assertTrue(new File(dbDir, "1005_CloudClassRoom.db").exists());
        assertFalse(otherCache.exists());
        // Of the cache folders, only the logged-in user's is kept.
        assertTrue(ownCache.exists());

        set.findViewById(R.id.view_act_set_about).performClick();
        AboutActivity about = follow(set, AboutActivity.class);
        // The about screen shows the installed version name.
        assertTrue(texts(about.getWindow().getDecorView()).contains("版本 1.0"));
    }

    @Test
    public void j07AvatarFromCameraAndGalleryUploadedCropWithoutDataRefused() throws Exception {
        // Registers MediaScanner under the media store authority so the camera intent's file
        // output can be resolved.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        loginAs("zhaoliu", "abc123");
        SetActivity set = openSettings();
        // The avatar path before any upload, compared after the first upload.
        String before = record()[5];

        // camera → crop → upload
        set.findViewById(R.id.view_act_set_icon_rl).performClick();
        // Tapping the avatar row opens a popup with camera and gallery choices and shows the mask
        // behind it.
        PopupWindow popup = shadowOf(set.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, set.findViewById(R.id.view_act_set_mask).getVisibility());
        // The first button is the camera.
        popup.getContentView().findViewById(R.id.first).performClick();
        Intent camera = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A real JPEG is written where the camera was told to save.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The camera result carries no data; the file at the output uri is what gets cropped.
        shadowOf(set).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result leads straight to a crop request.
        Intent crop = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop result carries a bitmap under "data"; the test waits for the upload's success
        // toast.
        assertEquals("上传成功", toastAfter(() -> shadowOf(set).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)))));
        String first = record()[5];
        // The server returns a new upload path, which replaces index 5 of the record.
        assertTrue(first.startsWith("/upload/avatar/"));
        assertFalse(first.equals(before));
        // The upload leaves the nickname field unchanged.
        assertEquals("赵六", record()[4]);

        // the crop app returns without a picture
        set.findViewById(R.id.view_act_set_icon_rl).performClick();
        // A second camera round, this time with no file written.
        shadowOf(set.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.first).performClick();
        Intent camera2 = shadowOf(set).getNextStartedActivityForResult().intent;
        shadowOf(set).receiveResult(camera2, Activity.RESULT_OK, null);
        Intent crop2 = shadowOf(set).getNextStartedActivityForResult().intent;
        // A crop result whose "data" extra is null is refused with a toast, and no upload happens.
        shadowOf(set).receiveResult(crop2, Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) null));
        assertEquals("选择文件不正确!", lastToast());
        // The record still holds the first upload's path.
        assertEquals(first, record()[5]);

        // gallery (it crops itself) → upload
        set.findViewById(R.id.view_act_set_icon_rl).performClick();
        // The second button is the gallery.
        shadowOf(set.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.second).performClick();
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery writes to its own output uri, and its result is uploaded without a separate
        // crop step.
        writeJpeg(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        assertEquals("上传成功", toastAfter(() -> shadowOf(set).receiveResult(pick, Activity.RESULT_OK, null)));
        assertTrue(record()[5].startsWith("/upload/avatar/"));
    }

    @Test
    public void j08UnsentStudyTimeIsUploadedOnStartProgressStoredCountersReset() throws Exception {
        // The upload needs the logged-in user's database.
        loginAs("zhaoliu", "abc123");
        LearningDatabase data = LearningDatabase.getInstance(app());
        User_Course uc = new User_Course();
        // A course row with progress 0 lets the stored progress be checked after the upload.
        uc.setCourse_id(104);
        uc.setProgress(0);
        data.getDb().save(uc);
        // Session seconds per unit; the zero entry checks how an empty session is handled.
        String[][] studied = {{"104_sco001", "180"}, {"104_sco002", "90"}, {"104_sco003", "0"}};
        for (String[] s : studied) {
            Scorm scorm = new Scorm();
            scorm.setCourse_id(104);
            scorm.setSco_id(s[0]);
            scorm.setCourse_sco_id(s[0]);
            scorm.setSession_time(Integer.parseInt(s[1]));
            scorm.setLearn_times(1);
            // Lesson location 42 must survive the upload unchanged.
            scorm.setLesson_location(42);
            scorm.setLast_learn_time("2026-05-01 10:00:00");
            data.getDb().save(scorm);
        }
        assertEquals(1, data.findScormsWithSession().size());

        // Building any activity runs the start-time upload of unsent study time.
        openSettings(); // any screen's onStart
        // Rows with a session remain until the server has accepted them.
        waitFor(() -> data.findScormsWithSession().isEmpty());
        List<User_Course> ucs = data.getDb().findAll(User_Course.class);
        // The progress returned by the server is stored on the course row.
        assertTrue("progress " + ucs.get(0).getProgress(), ucs.get(0).getProgress() >= 0.3);
        for (Scorm s : data.getDb().findAll(Scorm.class)) {
            // Per-unit counters reset to 0 after the upload, while the lesson location stays.
            assertEquals(0, s.getLearn_times());
            assertEquals(42, s.getLesson_location());
        }
    }
}
