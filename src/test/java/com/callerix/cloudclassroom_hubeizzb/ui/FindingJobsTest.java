/*
 * Exercises the discovery screens under Robolectric: the recommendation and catalogue tabs of
 * MainActivity, MicroActivity, RecommendSubjectActivity and the search screen. Each test logs in
 * through AppTestBase, builds a screen and waits for its data. It then taps items and checks the
 * next started Intent with assertOpens, which compares the class name and extras given as
 * alternating key and value pairs. Offline cases call setOffline and rebuild the screen to show it
 * is filled from the JSON files the online run cached under MyApplication.getCachePath. The main
 * field is set by openMain and openCachedTab and read by fragment, so fragment needs one of them
 * to run first.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.RecommendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J09-J13: home recommendations, topic sub-categories, more subjects, the catalogue and search. */
public class FindingJobsTest extends AppTestBase {

    private MainActivity main;

    private MainActivity openMain(int tab) {
        // Logs in, builds MainActivity and selects the tab by index; the tests use 0 for
        // recommendations and 1 for the catalogue.
        main = Robolectric.buildActivity(MainActivity.class, loginAs("zhangsan", "123456")).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(tab);
        waitFor(() -> true);
        return main;
    }

    private Fragment fragment(int titleRes) {
        // The tab fragments are found by a tag equal to their title string, so the lookup follows
        // the app's string resources.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(titleRes));
    }

    /** The next screen the activity started (class name + extras), or fails. */
    private static Intent next(Activity a) {
        // getNextStartedActivity consumes the intent, so each call checks the next screen in order
        // and every tap needs its own call.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("no screen started", i != null);
        return i;
    }

    private static void assertOpens(Activity a, Class<?> screen, Object... extras) {
        Intent i = next(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // extras holds name and value pairs: "type", 8, "subject_id", 12 checks two extras. Values
        // are compared with equals, so an Integer 8 would not match a String "8", which is why
        // category_id and user_id are passed as Strings.
        for (int k = 0; k < extras.length; k += 2) {
            assertEquals((String) extras[k], extras[k + 1], i.getExtras().get((String) extras[k]));
        }
    }

    /** Taps item pos of a list or grid as the user does. */
    private static void tapItem(AdapterView<?> v, int pos) {
        // The row view comes from the adapter with a null convertView, so taps work on lists the
        // shadow never laid out; the item id is read from the adapter for the same position.
        v.performItemClick(v.getAdapter().getView(pos, null, v), pos, v.getAdapter().getItemId(pos));
    }

    /** Whether a toast (plain or with its own view) showed this text since the last reset. */
    private static boolean toastShown(String text) {
        // Toasts with their own view are matched by the trimmed text of that view; every other
        // case falls back to ShadowToast.showedToast.
        for (Toast t : shadowOf((android.app.Application) app()).getShownToasts()) {
            if (t.getView() != null && texts(t.getView()).trim().equals(text)) return true;
        }
        return ShadowToast.showedToast(text);
    }

    /** A finger pulling the view down from its top. */
    private static void pullDown(View v) {
        // All events share one down time. The finger goes down at y 10, then 79 move events step
        // from y 20 to 800 in 10-pixel steps, and it lifts at y 800.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 800; y += 10) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, 50, 800, 0));
    }


    @Test
    public void homeRecommendationsOpenEveryTarget() {
        openMain(0);
        View root = fragment(R.string.tab_name_recommend).getView();
        // Either text counts as a sign that the data has loaded; every section name is then
        // checked against one snapshot of the texts.
        waitFor(() -> texts(root).contains("名师风采") || texts(root).contains("公共管理"));
        String shown = texts(root);
        for (String s : new String[]{"直播课程", "最新课程", "热门课程", "中国共产党历史专题", "马列主义、毛泽东思想经典论述", "公共管理", "陈明远", "冯雪"}) {
            assertTrue(s, shown.contains(s));
        }

        // banner: type 1 course, type 2 list type 8, type 3 web page
        ViewPager pager = root.findViewById(R.id.banner_viewpager);
        // instantiateItem builds the banner page for a position directly, so pages 0, 1 and 5 can
        // be clicked without swiping.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        page.findViewById(R.id.image).performClick();
        assertOpens(main, CourseDetailOneActivity.class, "course_id", 101);
        ((View) pager.getAdapter().instantiateItem(pager, 1)).findViewById(R.id.image).performClick();
        assertOpens(main, CourseListActivity.class, "type", 8, "subject_id", 12, "name", "党的历史");
        ((View) pager.getAdapter().instantiateItem(pager, 5)).findViewById(R.id.image).performClick();
        assertOpens(main, LocalCelaWebActivity.class, "name", "推荐", "url", "http://www.portal.example/tm/web/notice.html");

        // course rows: a course, and "more" by row name (5 live, 6 latest, 7 hot)
        ViewGroup rows = root.findViewById(R.id.small_category_container);
        // Three course rows are expected. Row r's more icon must open the list type at the same
        // index, so row 1 gives type 6.
        assertEquals(3, rows.getChildCount());
        tapItem(rows.getChildAt(0).findViewById(R.id.course_gridview), 1);
        assertEquals(CourseDetailOneActivity.class.getName(), next(main).getComponent().getClassName());
        int[] types = {5, 6, 7};
        String[] names = {"直播课程", "最新课程", "热门课程"};
        for (int r = 0; r < 3; r++) {
            rows.getChildAt(r).findViewById(R.id.small_category_more_icon).performClick();
            assertOpens(main, CourseListActivity.class, "type", types[r], "name", names[r]);
        }

        // subject rows: subject → list type 8; "more subjects" → RecommendSubjectActivity with its category id (String)
        ViewGroup cats = root.findViewById(R.id.category_container);
        assertEquals(3, cats.getChildCount());
        tapItem(cats.getChildAt(0).findViewById(R.id.subject_gridview), 1);
        assertOpens(main, CourseListActivity.class, "type", 8, "subject_id", 12, "name", "课程列表");
        cats.getChildAt(2).findViewById(R.id.category_more).performClick();
        assertOpens(main, RecommendSubjectActivity.class, "name", "公共管理", "category_id", "8");

        // teacher grid: groups master, professor, expert, teacher (header + teachers); header → type tab, teacher → list 11
        RecyclerView grid = root.findViewById(R.id.teacher_recycleview);
        // Twelve items in all. Position 3 must be a group header whose img opens
        // TeacherMoreActivity with teacherType 2, and position 10 a teacher opening list type 11.
        assertEquals(12, grid.getAdapter().getItemCount());
        grid.getLayoutManager().findViewByPosition(3).findViewById(R.id.img).performClick();
        assertOpens(main, TeacherMoreActivity.class, "teacherType", 2);
        grid.getLayoutManager().findViewByPosition(10).performClick();
        assertOpens(main, CourseListActivity.class, "type", 11, "teacher_id", 7, "teacher_name", "钱晓", "name", "钱晓");
        root.findViewById(R.id.more_teacher).performClick();
        Intent more = next(main);
        assertEquals(TeacherMoreActivity.class.getName(), more.getComponent().getClassName());
        // The top more link starts TeacherMoreActivity without a teacherType extra, unlike a group
        // header.
        assertFalse(more.hasExtra("teacherType"));

        // settings, notifications, special topics
        root.findViewById(R.id.small_menu).performClick();
        assertOpens(main, SetActivity.class);
        root.findViewById(R.id.messageLayout).performClick();
        assertOpens(main, NotificationActivity.class, "relation_id", "sys-7d2e4c10-0001"); // the stored system_uuid
        // Each topic link is paired by index with the category id it must send, so
        // special_master_more goes with 284; every one also sends user_id 1001.
        int[] topics = {R.id.headline, R.id.special_professor_more, R.id.special_master_more, R.id.special_teacher_more,
                R.id.special_expert_more};
        String[] ids = {"2", "3", "284", "251", "294"};
        for (int t = 0; t < topics.length; t++) {
            root.findViewById(topics[t]).performClick();
            assertOpens(main, MicroActivity.class, "user_id", "1001", "category_id", ids[t]);
        }
    }

    @Test
    public void homeRecommendationsOfflineUseTheCacheAndRefreshSaysSo() throws Exception {
        openMain(0);
        View online = fragment(R.string.tab_name_recommend).getView();
        waitFor(() -> texts(online).contains("公共管理"));
        // The recommendations are cached in recommendJson.json. Deleting the file before the pull
        // proves that the pull downloads again and does not reuse it.
        File cache = new File(MyApplication.getCachePath() + "/recommendJson.json");
        assertTrue(cache.length() > 0);
        // pulling down online downloads the recommendations again
        assertTrue(cache.delete());
        pullDown(online.findViewById(R.id.refresh_scrollview));
        waitFor(() -> cache.length() > 0);

        // offline: the screen is built from the cached file, with the network toast; pulling repeats the toast
        setOffline();
        ShadowToast.reset();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = offline.getSupportFragmentManager().findFragmentByTag(offline.getString(R.string.tab_name_recommend)).getView();
        waitFor(() -> true);
        assertTrue(texts(root).contains("公共管理"));
        assertTrue(texts(root).contains("热门课程"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(toastShown(offline.getString(R.string.text_network_error)));
        pullDown(root.findViewById(R.id.refresh_scrollview));
        waitFor(() -> true);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(offline.getString(R.string.text_network_error), lastToast());

        // a cache that is not a valid reply: the loading error toast
        Files.write(cache.toPath(), "<html>error</html>".getBytes("UTF-8"));
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> true);
        assertTrue(toastShown(offline.getString(R.string.loading_data_error)));
    }

    @Test
    public void topicSubCategoriesOpenTheirCourseLists() {
        loginAs("zhangsan", "123456");
        Intent start = new Intent(app(), MicroActivity.class).putExtra("user_id", "1001")
                .putExtra("title", "马列主义、毛泽东思想经典论述").putExtra("category_id", "2");
        MicroActivity micro = Robolectric.buildActivity(MicroActivity.class, start).setup().get();
        ListView list = micro.findViewById(R.id.subject_list_view);
        // Waits until the adapter holds two subjects; item 1 is the one checked and tapped.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("马列主义、毛泽东思想经典论述", ((TextView) micro.findViewById(R.id.mold_title)).getText().toString());
        assertEquals("党的历史", ((Subject) list.getAdapter().getItem(1)).getName());
        tapItem(list, 1);
        assertOpens(micro, CourseListActivity.class, "type", 8, "subject_id", 12, "name", "课程列表");

        // offline the last downloaded list is read back from micro.json
        setOffline();
        // The offline rebuild gets the same two items back from the stored file.
        MicroActivity again = Robolectric.buildActivity(MicroActivity.class, start).setup().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.subject_list_view)).getAdapter().getCount());
    }

    @Test
    public void moreSubjectsOfARecommendedCategoryOpenTheirCourseLists() {
        loginAs("zhangsan", "123456");
        Intent start = new Intent(app(), RecommendSubjectActivity.class).putExtra("name", "习近平总书记治国理政重要思想")
                .putExtra("category_id", "3");
        RecommendSubjectActivity screen = Robolectric.buildActivity(RecommendSubjectActivity.class, start).setup().get();
        ListView list = screen.findViewById(R.id.lv_recommend_subject);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("习近平总书记治国理政重要思想", ((TextView) screen.findViewById(R.id.tv_video_detail)).getText().toString());
        tapItem(list, 0);
        assertOpens(screen, CourseListActivity.class, "type", 8, "subject_id", 13, "name", "课程列表");

        // an unknown category: the server says status 0 and the list stays empty
        Intent unknown = new Intent(app(), RecommendSubjectActivity.class).putExtra("name", "x").putExtra("category_id", "999");
        RecommendSubjectActivity none = Robolectric.buildActivity(RecommendSubjectActivity.class, unknown).setup().get();
        // The unknown category still writes its own cache file, named after the id. The list is
        // checked only after that file appears, so it stays empty after the reply is handled.
        waitFor(() -> new File(MyApplication.getCachePath() + "/999_recommend_subject_more.json").length() > 0);
        waitFor(() -> true);
        assertEquals(0, ((ListView) none.findViewById(R.id.lv_recommend_subject)).getAdapter().getCount());
    }

    @Test
    public void catalogueGroupsFiltersAndOpenItems() {
        openMain(1);
        CategoryFragment category = (CategoryFragment) fragment(R.string.tab_name_category);
        View root = category.getView();
        ListView list = root.findViewById(R.id.course_list_tv);
        // group 0 (subject mode): its first category 2 → subjects 11 and 12
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("专题分类", ((TextView) root.findViewById(R.id.category_first_tv)).getText().toString());
        assertEquals("经典著作选读", ((Subject) list.getAdapter().getItem(1)).getName());

        // type filter "only type 2", then all again; year filter by create_time
        root.findViewById(R.id.filter_new_course_radiobutton_one).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("党的历史", ((Subject) list.getAdapter().getItem(1)).getName());
        root.findViewById(R.id.filter_new_course_radiobutton_two).performClick();
        assertEquals(3, list.getAdapter().getCount());
        ViewGroup tags = root.findViewById(R.id.tag_ll);
        // The year tag is found by its text, not by index; tag 0 then brings all years back.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if ("2025年".equals(((TextView) tags.getChildAt(i).findViewById(R.id.tv_tag)).getText().toString())) {
                tags.getChildAt(i).performClick();
            }
        }
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("经典著作选读", ((Subject) list.getAdapter().getItem(1)).getName());
        tags.getChildAt(0).performClick();
        assertEquals(3, list.getAdapter().getCount());
        tapItem(list, 2);
        assertOpens(main, CourseListActivity.class, "type", 8, "name", "课程列表", "subject_id", 12);

        // group 1 (course mode): category 5 → courses 101 and 105; a row opens the course
        root.findViewById(R.id.category_rl_second).performClick();
        // Polls until item 1 is a DownCourse, because subject mode also gives a count of 3.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1) instanceof DownCourse);
        assertEquals(101, ((DownCourse) list.getAdapter().getItem(1)).getId());
        tapItem(list, 2);
        assertOpens(main, CourseDetailOneActivity.class, "course_id", 105);
        tapItem(list, 0); // the header row opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        root.findViewById(R.id.filter_new_course_radiobutton_one).performClick(); // neither course is of type 2
        assertEquals(1, list.getAdapter().getCount());
        root.findViewById(R.id.filter_new_course_radiobutton_two).performClick();
        assertEquals(3, list.getAdapter().getCount());

        // group 2 (subject mode): category 8, then pick category 9 in the grid
        root.findViewById(R.id.category_rl_third).performClick();
        // The count and the first subject's name are polled together, since the previous groups
        // also gave three rows.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(1) instanceof Subject
                && "应急管理".equals(((Subject) list.getAdapter().getItem(1)).getName()));
        // Tapping grid position 1 picks category 9, which has one subject, so the list drops to
        // two rows.
        tapItem(root.findViewById(R.id.categories_gridview), 1);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("网络与数据安全", ((Subject) list.getAdapter().getItem(1)).getName());
        assertTrue(((TextView) root.findViewById(R.id.category_tab)).getText().toString().startsWith("信息技术"));

        root.findViewById(R.id.course_search_iv).performClick();
        assertOpens(main, SerachActivity.class);

        // offline the catalogue is read from the files the last visit downloaded
        setOffline();
        // Rebuilds the tab offline and expects group 0's three cached rows again.
        openCachedTab();
    }

    /**
     * Rebuilds MainActivity without a new login, selects tab 1 and checks the cached rows. It
     * replaces the main field, so fragment reads the new activity.
     */
    private void openCachedTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> true);
        ListView list = fragment(R.string.tab_name_category).getView().findViewById(R.id.course_list_tv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("经典著作选读", ((Subject) list.getAdapter().getItem(1)).getName());
    }

    @Test
    public void searchByKeywordOpensACourseAndAnEmptyKeywordSendsNothing() {
        loginAs("zhangsan", "123456");
        SerachActivity search = Robolectric.buildActivity(SerachActivity.class).setup().get();
        SearchView box = search.findViewById(R.id.sv_search);
        ListView list = search.findViewById(R.id.lv_search);
        // The search reply is cached in this file, so the file's absence shows that no request was
        // made for the empty keyword.
        File results = new File(MyApplication.getCachePath() + "/reuire_mcourse.json");

        // empty keyword: the list's text filter is cleared, nothing is sent (no result file, no loading dialog)
        list.setFilterText("x");
        box.setQuery("", true);
        waitFor(() -> true);
        assertFalse(list.hasTextFilter());
        assertFalse(results.exists());
        assertEquals(0, list.getAdapter().getCount());

        // Submitting a keyword fills the list and empties the box. Results are then found by
        // course id, not by position.
        box.setQuery("管理", true);
        waitFor(() -> list.getAdapter().getCount() > 0);
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) found.add(((DownCourse) list.getAdapter().getItem(i)).getId());
        assertTrue(found.toString(), found.contains(106) && found.contains(108) && found.size() >= 2);
        assertEquals("", box.getQuery().toString());
        tapItem(list, found.indexOf(108));
        assertOpens(search, CourseDetailOneActivity.class, "course_id", 108);
        // The tap started only one screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
