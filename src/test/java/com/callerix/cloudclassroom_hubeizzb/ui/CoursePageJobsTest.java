package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J18-J24: a course's page (CourseDetailOneActivity) and the screens it opens. */
public class CoursePageJobsTest extends AppTestBase {

    /** Logs in as zhangsan and opens "my courses" (list type 1 as LearnCenterFragment starts it), which stores the user's courses. */
    private static CourseListActivity myCourses(int type) {
        loginAs("zhangsan", "123456");
        Intent intent = new Intent(app(), CourseListActivity.class).putExtra("type", type).putExtra("name", "课程");
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        waitFor(() -> list.courseAdapter.getCount() > 0);
        return list;
    }

    /** Taps the row of the course in a course list and returns the intent it starts. */
    private static Intent tapCourse(CourseListActivity list, int courseId) {
        for (int i = 0; i < list.downCourses.size(); i++) {
            if (list.downCourses.get(i).getId() == courseId) {
                list.courseListView.performItemClick(null, i, i);
                return shadowOf(list).getNextStartedActivity();
            }
        }
        throw new AssertionError("course " + courseId + " not listed");
    }

    private static CourseDetailOneActivity open(Intent intent) {
        CourseDetailOneActivity page = Robolectric.buildActivity(CourseDetailOneActivity.class, intent).setup().get();
        waitFor(() -> page.viewPager.getAdapter() != null);
        settle();
        return page;
    }

    private static CourseDetailOneActivity openCourse(int courseId) {
        return open(new Intent(app(), CourseDetailOneActivity.class).putExtra("course_id", courseId));
    }

    /** Runs the delayed work of the main looper (the pages post their set-up 300 ms later). */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<String> pageClasses(CourseDetailOneActivity page) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < page.viewPager.getAdapter().getCount(); i++) {
            names.add(((app.adapter.FragmentListAdapter) page.viewPager.getAdapter()).getItem(i).getClass().getSimpleName());
        }
        return names;
    }


    /** The fragment shown as page i of the course page. */
    private static android.support.v4.app.Fragment page(CourseDetailOneActivity course, int i) {
        return ((app.adapter.FragmentListAdapter) course.viewPager.getAdapter()).getItem(i);
    }

    /** Finds the view with the given id whose subtree shows the text. */
    private static View find(View root, int id, String text) {
        if (root.getId() == id && texts(root).contains(text)) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), id, text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps a lesson (or chapter) row of a directory page. */
    private static void tapLesson(CourseDetailOneActivity course, int pageIndex, String title) {
        find(page(course, pageIndex).getView(), R.id.directoryRoot, title).performClick();
    }

    /** Taps the enrol button; withdrawing asks first and is confirmed. Returns once the server's reply is shown. */
    private static void tapEnrol(CourseDetailOneActivity course) {
        String before = course.enrollText.getText().toString();
        course.enrollText.performClick();
        if (before.equals("退选该课程")) {
            android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("是否退选该课程", shadowOf(confirm).getMessage().toString());
            confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> !course.enrollText.getText().toString().equals(before));
    }

    @Test
    public void j19_enrolAndWithdrawInPageAndBySwipe() {
        loginAs("zhangsan", "123456");
        CourseDetailOneActivity pdf = openCourse(108);
        int count = pdf.dataManager.getActiveCourse(108).getElective_count();
        assertFalse(pdf.dataManager.isUserCourse(108));
        tapEnrol(pdf);
        assertEquals("选课成功", lastToast());
        assertTrue(pdf.dataManager.isUserCourse(108));
        assertEquals((count + 1) + "人在学", pdf.electiveCountText.getText().toString());
        assertEquals(count + 1, pdf.dataManager.getActiveCourse(108).getElective_count());
        // enrolled: a lesson tap downloads the pdf into the course folder
        settle();
        tapLesson(pdf, 1, "Lesson 1.1 Plans and drills");
        waitFor(() -> pdf.dataManager.getDownloadStatus("108_R002") == 5);
        File courseDir = new File(com.callerix.cloudclassroom_hubeizzb.MyApplication.getCourseDir("C108"));
        assertTrue(courseDir.exists());
        // withdraw: asked first, then the user_course row, the download rows and files go
        tapEnrol(pdf);
        assertEquals("退选成功", lastToast());
        assertEquals("参加该课程", pdf.enrollText.getText().toString());
        assertFalse(pdf.dataManager.isUserCourse(108));
        assertEquals(count + "人在学", pdf.electiveCountText.getText().toString());
        assertEquals(null, pdf.dataManager.findDownloadCourse("108_R002"));
        assertFalse(courseDir.exists());

        // swipe-delete in course list 2 withdraws too: enrol in 104 first, then remove its row
        CourseDetailOneActivity web = openCourse(104);
        int webCount = web.dataManager.getActiveCourse(104).getElective_count();
        tapEnrol(web);
        Intent intent = new Intent(app(), CourseListActivity.class).putExtra("type", 2).putExtra("name", "课程");
        CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        waitFor(() -> list.downCourses.stream().anyMatch(c -> c.getId() == 104));
        int rows = list.downCourses.size();
        int position = 0;
        while (list.downCourses.get(position).getId() != 104) position++;
        swipeLeft(list.courseListView, position);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(2131230820).performClick();
        waitFor(() -> list.downCourses.size() == rows - 1);
        assertEquals("退选成功", lastToast());
        assertFalse(list.dataManager.isUserCourse(104));
        assertEquals(webCount, list.dataManager.getActiveCourse(104).getElective_count());
        assertTrue(list.downCourses.stream().noneMatch(c -> c.getId() == 104));
    }

    /** A leftward swipe on a list row (DelSlideListView shows the row's delete button), then a tap on that button. */
    private static void swipeLeft(android.widget.ListView listView, int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = listView.getWidth() * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        listView.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        listView.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x - 200, y, 0));
        listView.onTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x - 200, y, 0));
        View delete = row.findViewById(R.id.count);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
    }

    private static org.robolectric.shadows.ShadowVideoView player(CourseDetailOneActivity course) {
        return shadowOf(course.videoView);
    }

    private static Scorm lesson(CourseDetailOneActivity course, String courseScoId) {
        return course.dataManager.findScormByScoId(courseScoId);
    }

    @Test
    public void j20_playLessonsInCoursePage() {
        loginAs("zhangsan", "123456");
        // not enrolled on this phone yet: the start button only tells so
        CourseDetailOneActivity notYet = openCourse(101);
        notYet.centerStartIcon.performClick();
        assertEquals(app().getString(R.string.enroll_before_study), lastToast());
        assertEquals(null, player(notYet).getVideoURIString());

        CourseListActivity list = myCourses(1);
        CourseDetailOneActivity course = open(tapCourse(list, 101));
        String base = "http://www.courses.example/tm/course/C101/";
        // a lesson from the directory streams at the preferred quality (key 2 = normal) from its saved second,
        // which the page took from the server's study records (course!syncData.do)
        waitFor(() -> lesson(course, "101_R003").getLesson_location() == 30);
        tapLesson(course, 1, "Lesson 1.2 The long march");
        assertEquals(base + "sco003/1.mp4", player(course).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, player(course).getCurrentVideoState());
        assertEquals(30000, course.videoView.getCurrentPosition());
        assertEquals("Lesson 1.2 The long march", course.scoTitleText.getText().toString());
        // prepared: every second the session time and the position are stored
        player(course).getOnPreparedListener().onPrepared(null);
        course.videoView.seekTo(42000);
        waitFor(() -> lesson(course, "101_R003").getLesson_location() == 42 && lesson(course, "101_R003").getSession_time() >= 1);
        // pause and play
        course.playButton.performClick();
        assertFalse(course.videoView.isPlaying());
        course.playButton.performClick();
        assertTrue(course.videoView.isPlaying());
        // next, previous (back at the saved second), auto-next on completion
        course.catalogAnchor.performClick();
        assertEquals(base + "sco005/1.mp4", player(course).getVideoURIString());
        course.findViewById(R.id.playPrev).performClick();
        assertEquals(base + "sco003/1.mp4", player(course).getVideoURIString());
        assertEquals(42000, course.videoView.getCurrentPosition());
        player(course).getOnCompletionListener().onCompletion(null);
        assertEquals(0, lesson(course, "101_R003").getLesson_location());
        assertEquals(base + "sco005/1.mp4", player(course).getVideoURIString());
        // fullscreen offers the quality; low quality is kept under "key" and swaps the stream at the same second
        course.videoView.seekTo(7000);
        course.fullscreenButton.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, course.getRequestedOrientation());
        assertEquals(View.VISIBLE, course.qualityText.getVisibility());
        course.qualityText.performClick();
        course.lowQualityButton.performClick();
        assertEquals(1, course.prefs.getInt("key", 2));
        assertEquals(base + "sco005/1_L.mp4", player(course).getVideoURIString());
        assertEquals(7000, course.videoView.getCurrentPosition());
        course.fullscreenButton.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, course.getRequestedOrientation());
        // the next lesson follows the stored quality
        course.catalogAnchor.performClick();
        assertEquals(base + "sco006/1_L.mp4", player(course).getVideoURIString());

        // on mobile data, playing asks first
        course.playButton.performClick();
        setWifi(false);
        course.playButton.performClick();
        assertFalse(course.videoView.isPlaying());
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(app().getString(R.string.mobile_play_message)));
        ask.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(course.videoView.isPlaying());
        // opened again from the course page (on top, so nothing is uploaded first), the server's older record
        // (second 30) does not undo lesson 1.2, finished here since
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(app(), CourseDetailOneActivity.class);
        shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(top));
        CourseDetailOneActivity again = openCourse(101);
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> lesson(again, "101_R003").getLesson_location() != 0 || System.currentTimeMillis() > until);
        assertEquals(0, lesson(again, "101_R003").getLesson_location());
    }

    /**
     * Pull-up at the end of the comments: PullToRefresh hands the gesture to its refresh listener (the
     * list sits in the page's ScrollView, where Robolectric does not scroll it to its end).
     */
    @SuppressWarnings("unchecked")
    private static void pullUp(com.handmark.pulltorefresh.library.PullToRefreshListView list) throws Exception {
        java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView>) f.get(list)).onRefresh(list);
    }

    /** Comments the evaluate page lists (the list's rows without its header). */
    private static int commentRows(View evaluate) {
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                evaluate.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void j21_commentsAndRating() throws Exception {
        loginAs("zhangsan", "123456");
        CourseDetailOneActivity course = openCourse(108);
        course.tabEvaluate.performClick();
        View evaluate = page(course, 2).getView();
        waitFor(() -> commentRows(evaluate) == 10);
        assertTrue(texts(evaluate).contains("应急预案第12讲评价"));
        assertFalse(texts(evaluate).contains("应急预案第2讲评价"));
        // pull-up loads the older ones after the last shown
        pullUp(evaluate.findViewById(R.id.pull_refresh_list));
        waitFor(() -> commentRows(evaluate) == 12);
        settle();
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                evaluate.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertEquals("应急预案第1讲评价：案例实用。",
                ((com.callerix.cloudclassroom_hubeizzb.bean.Comment) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 11)).getComment());
        // rating a course one has not enrolled in
        android.widget.RatingBar stars = evaluate.findViewById(R.id.comment_prompt_score);
        stars.setRating(4);
        assertEquals(app().getString(R.string.msg_comment), lastToast());
        assertEquals(0f, stars.getRating(), 0f);

        // enrolled: rating opens the comment popup; sent with no text and no stars, the server refuses it ("0")
        tapEnrol(course);
        stars.setRating(4);
        View blank = shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView();
        ((android.widget.RatingBar) blank.findViewById(R.id.comment_score)).setRating(0);
        blank.findViewById(R.id.button_view).performClick();
        waitFor(() -> lastToast().startsWith("提交评论"));
        assertEquals("提交评论失败！", lastToast());
        // submitting a rated comment sends it
        stars.setRating(4);
        android.widget.PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        View form = popup.getContentView();
        assertEquals(4f, ((android.widget.RatingBar) form.findViewById(R.id.comment_score)).getRating(), 0f);
        ((android.widget.EditText) form.findViewById(R.id.comment_content)).setText("预案讲得透彻");
        form.findViewById(R.id.button_view).performClick();
        waitFor(() -> "提交评论成功！".equals(lastToast()));
        settle();
        assertEquals(View.VISIBLE, evaluate.findViewById(R.id.my_comment_layout).getVisibility());
        assertEquals(4f, ((android.widget.RatingBar) evaluate.findViewById(R.id.my_comment_score)).getRating(), 0f);
        // the server keeps it: the page opened again shows it first, as the user's own
        CourseDetailOneActivity again = openCourse(108);
        again.tabEvaluate.performClick();
        View reloaded = page(again, 2).getView();
        waitFor(() -> commentRows(reloaded) == 10);
        settle();
        assertTrue(texts(reloaded).contains("预案讲得透彻"));
        assertEquals(View.VISIBLE, reloaded.findViewById(R.id.my_comment_layout).getVisibility());
        tapEnrol(again);
        assertFalse(again.dataManager.isUserCourse(108));
    }

    private static android.widget.EditText openNotes(CourseDetailOneActivity course) {
        course.tabNotes.performClick();
        settle();
        return page(course, 3).getView().findViewById(R.id.note_input);
    }

    @Test
    public void j22_notes() {
        loginAs("zhangsan", "123456");
        // the note stored on the server loads; saving needs the course enrolled on this phone
        CourseDetailOneActivity notYet = openCourse(101);
        android.widget.EditText seeded = openNotes(notYet);
        waitFor(() -> seeded.getText().toString().equals("第一章要点：建党初期的三件大事。"));
        page(notYet, 3).getView().findViewById(R.id.send_note).performClick();
        assertEquals(app().getString(R.string.str_not_enrolled), lastToast());

        myCourses(1);
        CourseDetailOneActivity course = openCourse(102);
        android.widget.EditText note = openNotes(course);
        waitFor(() -> !((com.callerix.cloudclassroom_hubeizzb.ui.fragment.BaseFragment) page(course, 3)).loadingDialog.isShowing());
        note.setText("行政复议与诉讼的区别");
        page(course, 3).getView().findViewById(R.id.send_note).performClick();
        waitFor(() -> app().getString(R.string.str_succ_note).equals(lastToast()));
        android.widget.EditText reloaded = openNotes(openCourse(102));
        waitFor(() -> reloaded.getText().toString().equals("行政复议与诉讼的区别"));
    }

    /** Starts the screen the intent names as the phone would and returns the address its web view loads. */
    @SuppressWarnings("unchecked")
    private static String loadedUrl(Intent intent) throws Exception {
        Class<? extends android.app.Activity> type =
                (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        android.app.Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        android.webkit.WebView web = screen.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void j23_microReadingAndBooks() throws Exception {
        loginAs("zhangsan", "123456");
        CourseDetailOneActivity course = openCourse(105);
        // micro reading (courseware 7's last page): microreading.xml → chapters and readings
        course.tabExtra.performClick();
        settle();
        View mini = page(course, 4).getView();
        waitFor(() -> texts(mini).contains("How to take notes"));
        assertTrue(texts(mini).contains("Further reading"));
        android.widget.ExpandableListView readings = mini.findViewById(R.id.lv_visible_window);
        readings.performItemClick(readings.getChildAt(2), 2, 2);
        Intent read = shadowOf(course).getNextStartedActivity();
        assertEquals(MiniReadActivity.class.getName(), read.getComponent().getClassName());
        String mr003 = "http://www.elearning.example/tm/course/C105/microreading/mr003.html";
        assertEquals(mr003, read.getStringExtra("read_url"));
        assertTrue(loadedUrl(read).startsWith(mr003));

        // the books page (RecommendBookFragment): books.xml → list → a book's page
        course.tabNotes.performClick();
        settle();
        android.widget.ListView books = (android.widget.ListView) page(course, 3).getView();
        assertTrue(page(course, 3) instanceof com.callerix.cloudclassroom_hubeizzb.ui.fragment.RecommendBookFragment);
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 3);
        settle();
        assertTrue(texts(books).contains("Selected Works Volume One"));
        assertEquals("Notes on Governance", ((com.callerix.cloudclassroom_hubeizzb.bean.RecommendBook) books.getAdapter().getItem(1)).getName());
        books.performItemClick(null, 1, 1);
        Intent book = shadowOf(course).getNextStartedActivity();
        String book2 = "http://www.training.example/tm/course/C105/books/book2.html";
        assertEquals(book2, book.getStringExtra("read_url"));
        assertTrue(loadedUrl(book).startsWith(book2));
    }

    @Test
    public void j24_courseTestAndWebCourse() throws Exception {
        CourseListActivity list = myCourses(1);
        CourseDetailOneActivity course = open(tapCourse(list, 101));
        course.testButton.performClick();
        Intent exam = shadowOf(course).getNextStartedActivity();
        assertEquals(LocalCelaWebActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("课程考试", exam.getStringExtra("name"));
        assertTrue(loadedUrl(exam).startsWith(com.callerix.cloudclassroom_hubeizzb.HttpUrls.COURSE_EXAM_URL + "?user_id=1001&course_id=101"));

        // a web course (courseware 5): an enrolled user's lesson opens in WebVideoActivity, which counts the time
        CourseDetailOneActivity web = openCourse(104);
        tapEnrol(web);
        settle();
        tapLesson(web, 1, "Lesson 1.2 Closing well");
        Intent lessonIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(WebVideoActivity.class.getName(), lessonIntent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<WebVideoActivity> lesson =
                Robolectric.buildActivity(WebVideoActivity.class, lessonIntent).setup();
        android.webkit.WebView page = lesson.get().findViewById(R.id.webView);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(com.callerix.cloudclassroom_hubeizzb.HttpUrls.HTTPCOURSE + "C104/sco003/index.html"));
        waitFor(() -> lesson(web, "104_R003").getSession_time() >= 2);
        lesson.pause().stop().destroy();
        assertEquals(1, lesson(web, "104_R003").getLearn_times());
        // opened again from the course page (on top, as on a phone, so no upload resets the record first), the
        // time goes on from the stored total
        int held = lesson(web, "104_R003").getSession_time();
        android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
        top.topActivity = new android.content.ComponentName(app(), CourseDetailOneActivity.class);
        shadowOf((android.app.ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(top));
        CourseDetailOneActivity again = openCourse(104);
        tapLesson(again, 1, "Lesson 1.2 Closing well");
        lesson = Robolectric.buildActivity(WebVideoActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        waitFor(() -> lesson(web, "104_R003").getSession_time() != held);
        assertEquals(held + 1, lesson(web, "104_R003").getSession_time());
        lesson.pause().stop().destroy();
        tapEnrol(web);
        assertFalse(web.dataManager.isUserCourse(104));
    }

    @Test
    public void j18_coursePageOfEachCoursewareType() {
        CourseListActivity list = myCourses(1);
        Intent intent = tapCourse(list, 101);
        assertEquals(CourseDetailOneActivity.class.getName(), intent.getComponent().getClassName());
        CourseDetailOneActivity video = open(intent);
        assertEquals("中国共产党历史专题", video.courseNameText.getText().toString());
        assertEquals(video.dataManager.getActiveCourse(101).getElective_count() + "人在学", video.electiveCountText.getText().toString());
        assertEquals("退选该课程", video.enrollText.getText().toString());
        assertEquals(View.VISIBLE, video.testButton.getVisibility());
        assertEquals(View.VISIBLE, video.bottomBar.getVisibility());
        assertEquals(List.of("IntroFragment", "DirectoryFragment", "EvaluateFragment", "NotesFragment"), pageClasses(video));
        assertEquals(1, video.viewPager.getCurrentItem());
        // the manifest's two chapters and four lessons, with the lesson folders from its <resource> hrefs
        List<Scorm> scorms = video.dataManager.findScormsByCourse(101);
        assertEquals(6, scorms.size());
        assertEquals("101_R002", scorms.get(1).getCourse_sco_id());
        assertEquals("sco002/index.html", scorms.get(1).getSco_url());
        assertEquals("101_R001", scorms.get(1).getGroup_id());
        String directory = texts(video.viewPager);
        assertTrue(directory, directory.contains("Chapter 2 Reform and opening up") && directory.contains("Lesson 2.2 New era"));

        // courseware 7: video and audio directories, the books page and micro reading; each lesson also as an _mp3 row
        CourseDetailOneActivity mixed = openCourse(105);
        assertEquals(List.of("IntroFragment", "DirectoryFragment", "DirectoryFragment", "RecommendBookFragment", "MiniReadFragment"),
                pageClasses(mixed));
        // each tab, in page order, names its page
        assertEquals(List.of("简介", "视频", "音频", "书籍", "微阅读"), java.util.stream.Stream.of(mixed.tabIntro, mixed.tabDirectory,
                mixed.tabEvaluate, mixed.tabNotes, mixed.tabExtra).map(t -> t.getText().toString()).toList());
        assertEquals(10, mixed.dataManager.findScormsByCourse(105).size());
        assertEquals("105_R001_mp3", mixed.dataManager.findScormByScoId("105_R002_mp3").getGroup_id());
        // courseware 2 (pdf): no player bar, no test
        CourseDetailOneActivity pdf = openCourse(102);
        assertEquals(View.GONE, pdf.bottomBar.getVisibility());
        assertEquals(View.GONE, pdf.testButton.getVisibility());
        // a course not stored yet comes from course.do
        assertEquals(null, pdf.dataManager.getActiveCourse(104));
        CourseDetailOneActivity web = openCourse(104);
        assertEquals("领导干部公开演讲技巧", web.courseNameText.getText().toString());
        assertEquals("参加该课程", web.enrollText.getText().toString());
        assertEquals(5, web.dataManager.getActiveCourse(104).getCourseware_type());
        // courseware 6 is kept as 1 (video)
        CourseDetailOneActivity six = openCourse(107);
        assertEquals(1, six.coursewareType);
        assertEquals(View.VISIBLE, six.bottomBar.getVisibility());

        // offline: a stored course whose manifest is on disk opens, one without a manifest gives the toast
        setOffline();
        CourseDetailOneActivity offline = openCourse(101);
        assertEquals("中国共产党历史专题", offline.courseNameText.getText().toString());
        Intent noManifest = new Intent(app(), CourseDetailOneActivity.class).putExtra("course_id", 103);
        CourseDetailOneActivity failed = Robolectric.buildActivity(CourseDetailOneActivity.class, noManifest).setup().get();
        assertEquals(app().getString(R.string.course_load_failed), lastToast());
        assertEquals(null, failed.viewPager.getAdapter());
    }
}
