/*
 * Drives the download features under Robolectric and checks what they store in LearningDatabase
 * and write under MyApplication.getCourseDir. openMyCourse is the shared entry point: it logs in
 * and builds MainActivity so the user's courses reach the database, then opens a course page and
 * advances the main looper until the lesson rows are visible. The tests then click the real views.
 * Background downloads are awaited with waitFor polls on the stored status codes. Dialogs, list
 * rows and the connectivity broadcast are reached through Robolectric shadows, so each check
 * depends on the looper idling done before it.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.R;

import android.app.AlertDialog;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.receiver.NetworkStateService;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.data.LearningDatabase;

import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** J25, J26, J31: downloads from the course page, the download manager and the network watcher. */
public class DownloadJobsTest extends AppTestBase {

    /**
     * Builds the course page with the id as its course_id extra and runs it through setup, so the
     * activity is created, started and resumed before it is returned. Unlike openMyCourse it
     * neither logs in nor waits for the lesson list.
     */
    private static CourseDetailOneActivity openCourse(int courseId) {
        Intent intent = new Intent(app(), CourseDetailOneActivity.class).putExtra("course_id", courseId);
        return Robolectric.buildActivity(CourseDetailOneActivity.class, intent).setup().get();
    }

    /**
     * Depth-first walk that appends every view whose id equals id, starting with v itself and then
     * each child of a ViewGroup in child order. Layouts that repeat a row id therefore yield every
     * row in tree order, not just the first match findViewById would give.
     */
    private static void findAll(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findAll(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    /**
     * Collects the matches into a new list, so an id that appears nowhere gives an empty list, not
     * null.
     */
    private static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        findAll(root, id, out);
        return out;
    }

    /** Logs in, lets MainActivity store the user's courses, and opens one course page on its directory tab. */
    static CourseDetailOneActivity openMyCourse(int courseId) {
        // MainActivity stores the user's courses in the background, so the course page is only
        // opened once isUserCourse reports the course as the user's.
        Intent main = loginAs("zhangsan", "123456");
        Robolectric.buildActivity(MainActivity.class, main).setup();
        LearningDatabase db = LearningDatabase.getInstance(app());
        waitFor(() -> db.isUserCourse(courseId));
        CourseDetailOneActivity page = openCourse(courseId);
        View root = page.getWindow().getDecorView();
        // the directory list is filled 300 ms after the page is built: let the clock run
        waitFor(() -> {
            // Each poll advances the paused main looper by 100 ms, so the delayed fill is reached
            // after a few polls; polling without moving the clock would never see the rows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return visible(root, R.id.containerDownload).size() > 0;
        });
        return page;
    }

    /**
     * Keeps only matches whose isShown is true, meaning the view and every ancestor are visible,
     * so hidden copies of a row layout are dropped. The tests index into this list by lesson
     * order.
     */
    static List<View> visible(View root, int id) {
        List<View> out = new ArrayList<>();
        for (View v : all(root, id)) if (v.isShown()) out.add(v);
        return out;
    }

    /**
     * Reads the stored status of one lesson by its sco id, such as 101_R002, through
     * getDownloadStatusOrDefault. The tests compare it with the numeric codes the app writes.
     */
    static int status(String scoId) {
        return LearningDatabase.getInstance(app()).getDownloadStatusOrDefault(scoId);
    }

    @Test
    public void j25_downloadOneAllStopAndDeleteFromTheDirectory() {
        CourseDetailOneActivity page = openMyCourse(101);
        View root = page.getWindow().getDecorView();
        LearningDatabase db = LearningDatabase.getInstance(app());
        List<View> lessons = visible(root, R.id.containerDownload);
        // Course 101 shows four downloadable lessons. The status checks in the tests show their
        // order: index 0 is 101_R002, 1 is 101_R003, 2 is 101_R005 and 3 is 101_R006.
        assertEquals(4, lessons.size());

        // two lessons: the first runs, the second waits in the queue until the first is done
        lessons.get(0).performClick();
        lessons.get(1).performClick();
        // Both statuses are read straight after the clicks with no waiting, so they come from the
        // click handlers themselves. The second lesson gets a different code from the first
        // because the first is still downloading.
        assertEquals(3, status("101_R002"));
        assertEquals(7, status("101_R003"));
        waitFor(() -> status("101_R002") == 5 && status("101_R003") == 5);
        // The finished lesson's file lies under the directory built from the course code and the
        // sco name, so sco id 101_R002 maps to C101 and sco002.
        File lesson = new File(MyApplication.getCourseDir("C101", "sco002") + "/1.mp4");
        assertTrue(lesson.isFile() && lesson.length() > 0);
        // Progress is a float percentage; the 0.01 delta allows for rounding.
        assertEquals(100f, db.findDownloadCourse("101_R002").getProgress(), 0.01);

        // download all, then stop all before anything finished
        TextView action = (TextView) page.findViewById(R.id.download_all_btn);
        assertEquals(page.getString(R.string.str_download_all_drag), action.getText().toString());
        // The same button toggles. Its text switches between the download-all and stop-all
        // strings, so the three clicks here start, stop and start again.
        action.performClick();
        assertEquals(3, status("101_R005"));
        assertEquals(7, status("101_R006"));
        assertEquals(page.getString(R.string.str_stop_download_all_drag), action.getText().toString());
        action.performClick();
        // Stopping all gives the running lesson and the queued lesson the same code, so the next
        // click has to start both of them again.
        assertEquals(4, status("101_R005"));
        assertEquals(4, status("101_R006"));
        action.performClick();
        // download all again: the queue runs to its end (a lesson whose file was already whole when
        // stopped gets 416 on its resume request and stays paused, as xUtils reports it)
        waitFor(() -> status("101_R005") != 3 && status("101_R005") != 7
                && status("101_R006") != 3 && status("101_R006") != 7);
        // Only the last lesson's file is required here, whatever status its record ended with.
        assertTrue(new File(MyApplication.getCourseDir("C101", "sco006") + "/1.mp4").isFile());

        // delete the course's downloads
        page.findViewById(R.id.delete_btn).performClick();
        // getLatestAlertDialog returns the most recent AlertDialog the shadows recorded, so the
        // confirmation must be the last dialog the delete click showed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定删除？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the records and
        // files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes every download record, including the earlier finished 101_R002, and the
        // lesson's whole sub-directory, not only its file.
        assertEquals(0, db.findAllDownloads().size());
        assertFalse(new File(MyApplication.getCourseDir("C101", "sco002")).exists());
    }

    @Test
    public void j25_threeScreenLessonGetsItsDataZipUnzippedFirst() {
        CourseDetailOneActivity page = openMyCourse(103);
        List<View> lessons = visible(page.getWindow().getDecorView(), R.id.containerDownload);
        lessons.get(0).performClick();
        // Straight after the click this lesson reads 2, not the 3 a course-101 lesson gets, so the
        // test waits on the final 5 and assumes nothing in between.
        assertEquals(2, status("103_R002"));
        waitFor(() -> status("103_R002") == 5);
        String dir = MyApplication.getCourseDir("C103", "sco002");
        // Each file is asserted with its own name as the message, so a failure names the missing
        // file. The archive itself must be gone after the extraction.
        for (String f : new String[] {"data.xml", "course.xml", "main.pdf", "1.mp3"}) {
            assertTrue(f, new File(dir, f).isFile());
        }
        assertFalse(new File(dir, "data.zip").exists());
    }

    /** The row of the download manager's list showing this lesson title. */
    static View row(DownloadManagerActivity manager, String title) {
        // populateItems makes the shadow create adapter rows as child views, which getChildCount
        // and getChildAt need; without it the list has no children to search.
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.download_listview);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = (TextView) v.findViewById(R.id.text_download_manager_title);
            // A row matches only if it also holds img_sco, so a row with the same title but
            // without that image is skipped. Null means no such lesson row is shown.
            if (t != null && title.equals(t.getText().toString()) && v.findViewById(R.id.img_sco) != null) return v;
        }
        return null;
    }

    /**
     * Repopulates the list and then joins all its texts, so each call reflects the adapter's
     * current data after a tab switch or a deletion.
     */
    static String listTexts(ExpandableListView list) {
        shadowOf(list).populateItems();
        return texts(list);
    }

    static void tapRow(DownloadManagerActivity manager, String title) {
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.download_listview);
        View v = row(manager, title);
        // The click is given the row's flat position and item id, taken from the list itself, so
        // it reaches the list's item-click listener the same way a user tap would.
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
    }

    @Test
    public void j26_downloadManagerTabsPauseResumeStartAllDeleteAndOpen() {
        CourseDetailOneActivity page = openMyCourse(101);
        List<View> lessons = visible(page.getWindow().getDecorView(), R.id.containerDownload);
        lessons.get(0).performClick();          // 1.1 runs
        lessons.get(1).performClick();          // 1.2 and 2.1 wait
        lessons.get(2).performClick();
        lessons.get(1).performClick();          // and are paused while waiting
        lessons.get(2).performClick();
        waitFor(() -> status("101_R002") == 5);
        // 1.2 was clicked a second time while waiting, and it keeps that code after 1.1 finishes,
        // so the queue does not start a lesson that was paused.
        assertEquals(4, status("101_R003"));
        // A second course page, for course 102, adds a finished lesson of another courseware type,
        // which the manager later opens as a PDF.
        CourseDetailOneActivity pdfPage = openCourse(102);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return visible(pdfPage.getWindow().getDecorView(), R.id.containerDownload).size() > 0;
        });
        visible(pdfPage.getWindow().getDecorView(), R.id.containerDownload).get(0).performClick();
        waitFor(() -> status("102_R002") == 5);

        // Fixed StatFs block figures for external storage are registered before the manager is
        // created, so any storage query it makes gets set numbers instead of the shadow's
        // defaults.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) manager.findViewById(R.id.download_listview);
        // The manager opens on its unfinished tab. The paused 1.2 and 2.1 are listed there, and
        // the finished 1.1 is not.
        String unfinished = listTexts(list);
        assertTrue(unfinished, unfinished.contains("Lesson 1.2 The long march") && unfinished.contains("Lesson 2.1 The turning point"));
        assertFalse(unfinished.contains("Lesson 1.1 The founding years"));

        // resume 1.2, then 2.1 waits for it; pause 2.1 again
        row(manager, "Lesson 1.2 The long march").findViewById(R.id.layout_download_manager_scorm_item_title).performClick();
        assertEquals(3, status("101_R003"));
        row(manager, "Lesson 2.1 The turning point").findViewById(R.id.layout_download_manager_scorm_item_title).performClick();
        assertEquals(7, status("101_R005"));
        row(manager, "Lesson 2.1 The turning point").findViewById(R.id.layout_download_manager_scorm_item_title).performClick();
        assertEquals(4, status("101_R005"));
        waitFor(() -> status("101_R003") == 5);
        // After 1.2 finishes, 2.1 still holds the code it was paused with, so a paused lesson is
        // not picked up from the queue.
        assertEquals(4, status("101_R005"));
        // start all: the paused lesson runs, the finished ones stay finished
        manager.findViewById(R.id.btn_download_star).performClick();
        // btn_download_star starts the paused lesson, while the finished 101_R002 keeps its code.
        // The test then waits until 2.1 leaves the unfinished list.
        waitFor(() -> status("101_R005") == 5);
        assertEquals(5, status("101_R002"));
        waitFor(() -> !listTexts(list).contains("Lesson 2.1"));

        // finished tab: edit, delete with nothing selected, then select one and delete it
        ((RadioButton) manager.findViewById(R.id.select_courseware)).setChecked(true);
        String finished = listTexts(list);
        assertTrue(finished, finished.contains("Lesson 1.1 The founding years") && finished.contains("Lesson 2.1 The turning point"));
        manager.findViewById(R.id.topbar_edit).performClick();
        // In edit mode, delete with no row selected only shows a toast and opens no confirmation.
        manager.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择删除课程！", lastToast());
        // In edit mode tapRow selects the row instead of opening the lesson.
        tapRow(manager, "Lesson 2.1 The turning point");
        manager.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除已选下载！", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the deletion runs, the status read for the removed lesson falls to -1, and its
        // sub-directory is gone.
        assertEquals(-1, status("101_R005"));
        assertFalse(new File(MyApplication.getCourseDir("C101", "sco005")).exists());
        assertFalse(listTexts(list).contains("Lesson 2.1"));

        // open finished lessons by courseware type
        tapRow(manager, "Lesson 1.1 The founding years");
        Intent video = shadowOf(manager).getNextStartedActivity();
        assertEquals(SingleVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("101_R002", ((Scorm) video.getSerializableExtra("scrom")).getCourse_sco_id());
        assertEquals(101, ((Course) video.getSerializableExtra("course")).getId());
        String pdfTitle = LearningDatabase.getInstance(app()).findScormByScoId("102_R002").getSco_name();
        tapRow(manager, pdfTitle);
        Intent pdf = shadowOf(manager).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(MyApplication.getCourseDir("C102", "sco002") + "/1.pdf", pdf.getStringExtra("PDFStr"));

        // a paused lesson waits on the unfinished tab; clearing empties the list with the records
        lessons.get(3).performClick();          // 2.2 runs, and is paused
        lessons.get(3).performClick();
        // The row views from the course page still work after the manager was built, and a second
        // click pauses 2.2.
        assertEquals(4, status("101_R006"));
        ((RadioButton) manager.findViewById(R.id.select_course)).setChecked(true);
        assertTrue(listTexts(list).contains("Lesson 2.2 New era"));
        // clear: every download record goes
        ((RadioButton) manager.findViewById(R.id.select_course)).setChecked(true);
        // The records are gone as soon as the click returns, before the looper idles; the list
        // only drops the lesson once the posted work runs.
        manager.findViewById(R.id.btn_delete_clear).performClick();
        assertEquals(0, LearningDatabase.getInstance(app()).findAllDownloads().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(listTexts(list).contains("Lesson 2.2"));
    }

    /** The shown dialog whose texts hold this text. */
    static Dialog dialogWith(String text) {
        // Looks through every dialog the shadow recorded, skips those no longer showing, and
        // returns the first whose view texts contain the text; returns null when none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    /**
     * Counts the showing dialogs with the text, so a test can prove a question was asked once and
     * not by two screens at the same time.
     */
    static int dialogsWith(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) n++;
        }
        return n;
    }

    /**
     * Switches the network and hands the connectivity broadcast to the receivers registered for it
     * at once, and the playing screen the message it was sent, as the system would before the next
     * download callback runs (lessons here are tiny).
     */
    static void switchNetwork(Context receiverContext, boolean wifi) {
        setWifi(wifi);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Exactly one receiver must be registered for the connectivity action. It is called
        // directly with receiverContext, which in j31 is the network service.
        List<BroadcastReceiver> receivers = shadowOf((Application) app()).getReceiversForIntent(change);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(receiverContext, change);
        // If the broadcast left message 999 queued on the app's message handler, the message is
        // removed and dispatched at once, so its effect happens before the test's next check
        // rather than whenever the looper next runs.
        android.os.Handler screen = MyApplication.getMessageHandler();
        if (screen != null && screen.hasMessages(999)) {
            screen.removeMessages(999);
            screen.dispatchMessage(android.os.Message.obtain(screen, 999));
        }
    }

    @Test
    public void j31_switchToMobileWhileDownloadingAsksAndFollowsTheChoice() {
        Intent main = loginAs("zhangsan", "123456");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Robolectric does not run services on its own, so the service is built and created from
        // the intent MainActivity recorded.
        Intent watcher = shadowOf(home).getNextStartedService();
        assertEquals(NetworkStateService.class.getName(), watcher.getComponent().getClassName());
        NetworkStateService service = Robolectric.buildService(NetworkStateService.class, watcher).create().get();
        waitFor(() -> LearningDatabase.getInstance(app()).isUserCourse(101));
        CourseDetailOneActivity page = openCourse(101);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return visible(page.getWindow().getDecorView(), R.id.containerDownload).size() > 0;
        });
        // The network starts on Wi-Fi so that the three clicked lessons begin without the
        // mobile-data question.
        switchNetwork(service, true);
        List<View> lessons = visible(page.getWindow().getDecorView(), R.id.containerDownload);
        lessons.get(0).performClick();
        lessons.get(1).performClick();
        lessons.get(2).performClick();
        String question = app().getString(R.string.mobile_download_message);

        // mobile data: asked once, by the page; "cancel" stops the running download, the queue stays
        switchNetwork(service, false);
        // dialogsWith counts showing dialogs, so a second copy of the question would fail this
        // check.
        assertEquals(1, dialogsWith(question));
        dialogWith(question).findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(4, status("101_R002"));
        assertEquals(7, status("101_R003"));
        // A second switch to mobile after cancelling shows no question.
        switchNetwork(service, false);
        assertNull(dialogWith(question));

        // back on Wi-Fi a new lesson runs; on mobile again "continue" lets the queue run to its end
        switchNetwork(service, true);
        lessons.get(3).performClick();
        // Back on Wi-Fi, the newly clicked lesson gets the running code at once, while the earlier
        // queue still waits.
        assertEquals(3, status("101_R006"));
        switchNetwork(service, false);
        assertEquals(1, dialogsWith(question));
        dialogWith(question).findViewById(R.id.dialog_positive_button).performClick();
        // After continue, the new lesson and both queued lessons all reach 5.
        waitFor(() -> status("101_R006") == 5 && status("101_R003") == 5 && status("101_R005") == 5);
    }
}
