/*
 * Robolectric tests of the course list screen across its numeric list types, the teacher grid, and
 * two tabs of the main screen. The open helper starts CourseListActivity from an intent, waits
 * until the list's course ids equal the expected ones and returns it, so each call both starts a
 * screen and checks its content. tapRow and click drive list rows and filter lists. seedDownloaded
 * writes the database rows and files that a finished course download would leave, and the
 * downloaded-course list then reads and deletes them. The offline cases rely on earlier online
 * opens in the same test having left copies for the screens to show.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.MyTestFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.LearningDatabase;
import app.util.CourseDataParser;

/** J14-J17: the course lists by type, teachers by type, the learn centre tab and the mine tab. */
public class CourseListJobsTest extends AppTestBase {

    /** Starts the list as its callers do and waits until it shows the expected course ids. */
    private static CourseListActivity open(Intent intent, String... expected) {
        // Copies the caller's intent so its extras are kept while the target class is set.
        Intent i = new Intent(intent).setClass(app(), CourseListActivity.class);
        CourseListActivity a = Robolectric.buildActivity(CourseListActivity.class, i).setup().get();
        List<String> want = Arrays.asList(expected);
        try {
            // With no expected ids this waits for an empty list, which the offline cases rely on.
            waitFor(() -> !a.loadingDialog.isShowing() && ids(a).equals(want));
        } catch (AssertionError timedOut) {
            // If the wait times out, the same comparison runs again so the failure shows the
            // expected and actual id lists.
            assertEquals(want, ids(a));
        }
        return a;
    }

    /**
     * Shorthand for lists that need one integer extra, such as a subject or teacher id, besides
     * type and title.
     */
    private static CourseListActivity open(int type, String extra, int value, String... expected) {
        return open(new Intent().putExtra("type", type).putExtra("name", "课程列表").putExtra(extra, value), expected);
    }

    private static List<String> ids(CourseListActivity a) {
        ListView lv = a.findViewById(R.id.course_list_view);
        List<String> out = new ArrayList<>();
        // Ids are compared as strings so callers can pass them as varargs literals.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add("" + ((DownCourse) lv.getAdapter().getItem(i)).getId());
        return out;
    }

    private static Intent tapRow(CourseListActivity a, int position) {
        ListView lv = a.findViewById(R.id.course_list_view);
        // Lays out the rows first; without this getChildAt returns null and the click has no view.
        shadowOf(lv).populateItems();
        // Returns the next started intent; in edit mode a tap only toggles the row's check, which
        // the tests use for selection.
        lv.performItemClick(lv.getChildAt(position), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void click(AdapterView<?> list, int position) {
        // Clicks by position with a null view, which the header and filter lists accept.
        list.performItemClick(null, position, position);
        waitFor(() -> true);
    }


    /** Leaves what a finished download of the course leaves: its scorm rows, status-5 download rows and files. */
    private static File seedDownloaded(int courseId) throws Exception {
        LearningDatabase db = LearningDatabase.getInstance(app());
        Course course = db.getActiveCourse(courseId);
        File dir = new File(MyApplication.getCourseDir(course.getCourse_no()));
        dir.mkdirs();
        File manifest = new File(dir, "imsmanifest.xml");
        // Copies the course's manifest from the stub server data so the parser can build its scorm
        // rows.
        Files.copy(new File("stubs/server/data/course/" + course.getCourse_no() + "/imsmanifest.xml").toPath(), manifest.toPath());
        new CourseDataParser(app()).saveCourseware(course, manifest.getPath(), 0);
        for (Scorm s : db.findScormsByCourse(courseId)) {
            // The folder is the first segment of each sco_url, so a sco_url "a/index.html" gets
            // its video at "<course dir>/a/1.mp4".
            File f = new File(MyApplication.getCourseDir(course.getCourse_no(), s.getSco_url().split("/")[0]), "1.mp4");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            Download_Course dc = new Download_Course();
            dc.setCourse_sco_id(s.getCourse_sco_id());
            dc.setStatus(5);
            // The day digit of the creation time is courseId % 10, so courses 101 and 102 get
            // different times.
            dc.setCreate_time("2026-01-0" + (courseId % 10) + " 10:00:00");
            dc.setPath(f.getPath());
            // Status 5 and progress 100 are what the downloaded list treats as a finished
            // download.
            db.saveDownloadCourse(dc);
            db.updateCourseProgress(s.getCourse_sco_id(), 100);
        }
        return dir;
    }

    // ------------------------------------------------------------------ J14 course lists

    @Test
    public void myCoursesByTypeAndCompletedYearTabs() {
        loginAs("zhangsan", "123456");
        CourseListActivity training = open(new Intent().putExtra("type", 1).putExtra("name", "专业培训"), "102", "101");
        assertEquals("专业培训", ((TextView) training.findViewById(R.id.title_text)).getText().toString());
        Intent detail = tapRow(training, 0);
        assertEquals(CourseDetailOneActivity.class.getName(), detail.getComponent().getClassName());
        // The first row is course 102, and its id reaches the detail screen as the "course_id"
        // extra.
        assertEquals(102, detail.getIntExtra("course_id", 0));

        open(new Intent().putExtra("type", 2), "105", "103");

        // Type 3 shows year tabs; the current year's tab lists 106 and the previous year's tab
        // lists 107.
        CourseListActivity done = open(new Intent().putExtra("type", 3), "106");
        ViewGroup tabs = done.findViewById(R.id.tabs);
        assertEquals(View.VISIBLE, done.findViewById(R.id.tabs_scroll_view).getVisibility());
        assertEquals("本年度", texts(tabs.getChildAt(0)).trim());
        int lastYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
        assertEquals(lastYear + "年", texts(tabs.getChildAt(1)).trim());
        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList("107"), ids(done));
    }

    @Test
    public void downloadedCoursesEditSelectAllAndDelete() throws Exception {
        loginAs("zhangsan", "123456");
        open(new Intent().putExtra("type", 1), "102", "101"); // my courses synced into the DB
        File c101 = seedDownloaded(101);
        File c102 = seedDownloaded(102);
        // 1000 blocks with 250 free and 250 available means 750 of 1000 are used, which gives the
        // 75 shown by the progress bar.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);

        CourseListActivity a = open(new Intent().putExtra("type", 4).putExtra("name", "下载课程"), "102", "101");
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_bar).getVisibility());
        assertTrue(texts(a.findViewById(R.id.bottom_bar)).startsWith("总空间:"));
        assertEquals(75, ((android.widget.ProgressBar) a.findViewById(R.id.progress_bar)).getProgress());

        TextView edit = a.findViewById(R.id.edit_text);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.action_bar).getVisibility());
        TextView selectAll = a.findViewById(R.id.select_all_button);
        tapRow(a, 0);
        tapRow(a, 1); // every row checked one by one
        // Once every row has been checked one by one, the select-all button switches to the cancel
        // label.
        assertEquals("取消", selectAll.getText().toString());
        tapRow(a, 0);
        tapRow(a, 1); // none checked
        assertEquals("全选", selectAll.getText().toString());
        // Select all then checks both rows, and unchecking 102 leaves only 101 for the delete.
        selectAll.performClick();
        assertEquals("取消", selectAll.getText().toString());
        tapRow(a, 0); // unchecks 102
        assertEquals("全选", selectAll.getText().toString());
        a.findViewById(R.id.delete_button).performClick();

        assertEquals(Arrays.asList("102"), ids(a));
        // Deleting removes 101's course folder and its download record while 102's stay.
        assertFalse(c101.exists());
        assertTrue(c102.exists());
        assertTrue(LearningDatabase.getInstance(app()).hasDownloadedCourse(102));
        assertFalse(LearningDatabase.getInstance(app()).hasDownloadedCourse(101));
        // Reopening the downloaded list shows only 102, so the delete reached the database and not
        // just the open screen.
        open(new Intent().putExtra("type", 4), "102");
    }

    @Test
    public void newCoursesByPeriodAndByYearMonth() {
        loginAs("zhangsan", "123456");
        CourseListActivity a = open(new Intent().putExtra("type", 5).putExtra("name", "最新课程"), "101", "105", "102");
        assertEquals(View.VISIBLE, a.findViewById(R.id.header_bar).getVisibility());
        AdapterView<?> periods = a.findViewById(R.id.header_nav);
        // Five period choices; position 2 is the 90-day one, which widens the list from three
        // courses to five.
        assertEquals(5, periods.getAdapter().getCount());
        click(periods, 2); // 90 days
        waitFor(() -> ids(a).size() == 5);
        assertEquals(Arrays.asList("101", "105", "102", "103", "108"), ids(a));

        // Opening the year and month filters hides the period list and loads this year's latest
        // month.
        a.findViewById(R.id.more_filters_button).performClick(); // this year, latest month
        waitFor(() -> !a.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_filters_wrapper).getVisibility());
        assertEquals(View.GONE, periods.getVisibility());
        AdapterView<?> years = a.findViewById(R.id.more_filters);
        AdapterView<?> months = a.findViewById(R.id.more_filters_dropdown);
        int y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Years are listed from a fixed first year upwards, so the first year's position is the
        // current year minus that year.
        int position = y - 2025;
        click(years, position); // 2025: twelve months, "12" first
        // Months are listed from 12 down, so position 6 is month 12 − 6 = 6.
        assertEquals(12, months.getAdapter().getCount());
        // Selecting the year first shows its latest month, which has no courses.
        waitFor(() -> ids(a).isEmpty());
        click(months, 6); // 2025-06
        waitFor(() -> ids(a).equals(Arrays.asList("104")));
        Intent detail = tapRow(a, 0);
        assertEquals(104, detail.getIntExtra("course_id", 0));

        // Closing the filters goes back to the 30-day list and shows the period list again.
        a.findViewById(R.id.more_filters_button).performClick(); // closing asks for 30 days again
        waitFor(() -> ids(a).equals(Arrays.asList("101", "105", "102")));
        assertEquals(View.VISIBLE, periods.getVisibility());
    }

    @Test
    public void channelSubjectAndTeacherLists() {
        loginAs("zhangsan", "123456");
        open(new Intent().putExtra("type", 6), "101", "105", "102", "103");
        open(new Intent().putExtra("type", 7), "101", "105", "106", "102");
        CourseListActivity subject = open(8, "subject_id", 8, "108", "104");
        assertEquals(104, tapRow(subject, 1).getIntExtra("course_id", 0));

        // With a preset "courseid" the list selects that course's row, 104 at position 1.
        CourseListActivity preselect = open(new Intent().putExtra("type", 10).putExtra("subject_id", 8).putExtra("courseid", 104), "108", "104");
        assertEquals(1, ((ListView) preselect.findViewById(R.id.course_list_view)).getSelectedItemPosition());

        CourseListActivity byYear = open(12, "subject_id", 8, "108", "104");
        ViewGroup tabs = byYear.findViewById(R.id.tabs);
        assertEquals("全部", texts(tabs.getChildAt(0)).trim());
        int y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Tab 0 is "all" and the year tabs then run back from the current year, so a year lies at
        // index current year − that year + 1.
        View tab2025 = tabs.getChildAt(y - 2025 + 1);
        assertEquals("2025年", texts(tab2025).trim());
        tab2025.performClick();
        assertEquals(Arrays.asList("104"), ids(byYear));

        open(new Intent().putExtra("type", 11).putExtra("teacher_id", 5), "103", "107");
    }

    @Test
    public void offlineListsShowTheLastCopyOrNothing() {
        loginAs("zhangsan", "123456");
        open(11, "teacher_id", 5, "103", "107");
        open(new Intent().putExtra("type", 2), "105", "103");
        setOffline();
        // Offline, teacher 5's list comes from the copy saved by the online open above.
        open(11, "teacher_id", 5, "103", "107");
        // Teacher 3 was never fetched, so the offline list must come up empty.
        open(11, "teacher_id", 3);
        open(new Intent().putExtra("type", 2), "105", "103");
        // Type 5 was never fetched either, so it is empty too.
        open(new Intent().putExtra("type", 5));
    }

    // ------------------------------------------------------------------ J15 teachers

    @Test
    public void teachersByTypeOpenTheirCourses() {
        loginAs("zhangsan", "123456");
        TeacherMoreActivity a = Robolectric.buildActivity(TeacherMoreActivity.class,
                new Intent(app(), TeacherMoreActivity.class).putExtra("teacherType", 3)).setup().get();
        GridView grid = a.findViewById(R.id.hometeacher);
        // The parent of the first type button holds the four type labels in order.
        assertEquals("省外\n履职\n院内\n国外名师\n", texts((View) a.findViewById(R.id.teacher_type1).getParent()));
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // Started with teacherType 3, the screen shows that type's tab indicator.
        assertEquals(View.VISIBLE, a.findViewById(R.id.teacher_tab_indicator3).getVisibility());
        shadowOf(grid).populateItems();
        assertTrue(texts(grid).contains("吴海"));
        assertTrue(texts(grid).contains("郑华"));

        a.findViewById(R.id.teacher_type2).performClick();
        // Switching to type 2 hides indicator 3 and lists two teachers.
        assertEquals(View.GONE, a.findViewById(R.id.teacher_tab_indicator3).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).populateItems();
        assertTrue(texts(grid).contains("孙立平"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent list = shadowOf(a).getNextStartedActivity();
        // A teacher opens the course list as type 11 with that teacher's id and name.
        assertEquals(11, list.getIntExtra("type", 0));
        assertEquals(3, list.getIntExtra("teacher_id", 0));
        assertEquals("孙立平", list.getStringExtra("teacher_name"));
        open(list, "105");
    }

    @Test
    public void teachersOfflineShowTheSavedCopyOrLoadError() {
        loginAs("zhangsan", "123456");
        setOffline();
        TeacherMoreActivity none = Robolectric.buildActivity(TeacherMoreActivity.class,
                new Intent(app(), TeacherMoreActivity.class)).setup().get();
        // Offline with no saved copy, the screen shows a custom toast with a load-failure text and
        // an empty grid.
        assertTrue(ShadowToast.showedCustomToast("加载失败", R.id.message));
        assertEquals(0, ((GridView) none.findViewById(R.id.hometeacher)).getAdapter().getCount());
        setWifi(true);
        TeacherMoreActivity online = Robolectric.buildActivity(TeacherMoreActivity.class,
                new Intent(app(), TeacherMoreActivity.class)).setup().get();
        waitFor(() -> ((GridView) online.findViewById(R.id.hometeacher)).getAdapter().getCount() == 2);
        setOffline();
        TeacherMoreActivity saved = Robolectric.buildActivity(TeacherMoreActivity.class,
                new Intent(app(), TeacherMoreActivity.class).putExtra("teacherType", 4)).setup().get();
        // The copy saved by the online run fills the grid with its two teachers, with a toast
        // saying local data is shown.
        assertEquals(2, ((GridView) saved.findViewById(R.id.hometeacher)).getAdapter().getCount());
        assertEquals("网络不可用，显示本地数据", lastToast());
    }

    // ------------------------------------------------------------------ J16 learn centre, J17 mine tab

    private static MainActivity mainOnTab(int tab) {
        // loginAs returns the intent the main screen is started with, so the login is set up
        // first.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, loginAs("zhangsan", "123456")).setup().get();
        ((FragmentTabHost) m.findViewById(R.id.tabhost)).setCurrentTab(tab);
        // The always-true wait lets waitFor run once after the tab change, before the tab's views
        // are read.
        waitFor(() -> true);
        return m;
    }

    @Test
    public void learnCentreOpensMyStudyListsAndDownloads() {
        MainActivity m = mainOnTab(2);
        m.findViewById(R.id.btn_my_study).performClick();
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(LocalCelaWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.elearning.example/tm/zwy/index.html?user_id=1001", web.getStringExtra("url"));
        LocalCelaWebActivity page = Robolectric.buildActivity(LocalCelaWebActivity.class, web).setup().get();
        WebView view = page.findViewById(com.bigkoo.pickerview.R.id.webView);
        // The page has loaded only once the URL it loads carries a signature parameter.
        waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).contains("&signature="));
        assertTrue(texts(page.getWindow().getDecorView()).contains("中国干部网络学院"));

        int[] buttons = {R.id.btn_published, R.id.btn_elective_courses, R.id.btn_mandatory_courses};
        String[] names = {"专业培训", "继续教育课程", "湖北网络培训"};
        // The three buttons open list types 1 to 3 with their titles; only the first list is
        // opened and checked for its courses.
        for (int i = 0; i < 3; i++) {
            m.findViewById(buttons[i]).performClick();
            Intent list = shadowOf(m).getNextStartedActivity();
            assertEquals(CourseListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(i + 1, list.getIntExtra("type", 0));
            assertEquals(names[i], list.getStringExtra("name"));
            if (i == 0) open(list, "102", "101");
        }
        m.findViewById(R.id.btn_cadre_outsourcing).performClick();
        Intent cadre = shadowOf(m).getNextStartedActivity();
        assertEquals(LocalCelaWebActivity.class.getName(), cadre.getComponent().getClassName());
        assertEquals("干部外训", cadre.getStringExtra("name"));
        m.findViewById(R.id.btn_my_download).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mineIsTheFifthTab() {
        MainActivity m = mainOnTab(4);
        FragmentTabHost host = m.findViewById(R.id.tabhost);
        // The fifth tab is index 4, tagged "我的", and its fragment is a MyTestFragment that has
        // been added.
        assertEquals(4, host.getCurrentTab());
        assertEquals("我的", host.getCurrentTabTag());
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("我的") instanceof MyTestFragment);
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("我的").isAdded());
    }
}
