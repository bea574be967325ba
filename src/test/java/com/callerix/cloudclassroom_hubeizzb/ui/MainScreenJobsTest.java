/*
 * Checks MainActivity after a real login. On creation it starts NetworkStateService, it hosts five
 * fragment tabs, it syncs the user's courses into LearningDatabase in the background, and on back
 * it finishes and stops that service. The second test plants a stored login for a disabled
 * account. It then expects MainActivity to return to LoginActivity with CLEAR_TOP and to finish
 * itself.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.RecommendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.data.LearningDatabase;
import app.util.AesPrefsUtils;

/** J03: the main screen after login, its five tabs and its background re-login, course sync and status check. */
public class MainScreenJobsTest extends AppTestBase {

    @Test
    public void mainScreenShowsFiveTabsSyncsMyCoursesAndExitsOnBack() {
        // The Intent from loginAs is what MainActivity is built with here. The second test builds
        // it with no intent at all.
        Intent main = loginAs("zhangsan", "123456");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // getNextStartedService consumes this start. That is why the end of the test checks
        // getNextStoppedService for the same class.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NetworkStateService.class.getName(), service.getComponent().getClassName());

        FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(R.id.tabhost);
        // (Robolectric's TabHost shadow keeps the tab specs itself and hangs the indicators on the host)
        assertEquals(6, tabs.getChildCount());
        Class<?>[] expected = {RecommendFragment.class, CategoryFragment.class, LearnCenterFragment.class,
                MyClassFragment.class, MyTestFragment.class};
        int[] titles = {R.string.tab_name_recommend, R.string.tab_name_category, R.string.lable_learn_center,
                R.string.tab_name_lesson, R.string.tab_name_mine};
        // Tab i must use titles[i] as its tag and hold a fragment of type expected[i] under that
        // same tag. For example, tab 2 is tagged with lable_learn_center and holds a
        // LearnCenterFragment.
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);
            // A condition that is always true gives the tab switch a turn to run before the
            // fragment is looked up.
            waitFor(() -> true);
            assertEquals(activity.getString(titles[i]), tabs.getCurrentTabTag());
            assertTrue(expected[i].isInstance(activity.getSupportFragmentManager()
                    .findFragmentByTag(activity.getString(titles[i]))));
        }

        // the background sync wrote zhangsan's courses (101, 102, 103, 105) into tables course and user_course
        LearningDatabase db = LearningDatabase.getInstance(activity);
        // 105 is the last of the four ids, so waiting for it stands for the whole sync. Each id
        // must then be both a user course and an active course with the same id. 104 must stay
        // unlinked.
        waitFor(() -> db.isUserCourse(105));
        for (int id : new int[]{101, 102, 103, 105}) {
            assertTrue("user_course " + id, db.isUserCourse(id));
            assertEquals(id, db.getActiveCourse(id).getId());
        }
        assertTrue(!db.isUserCourse(104));
        // the silent re-login stored the user record again (still on the main screen: status 1)
        assertTrue(AesPrefsUtils.getInfo(activity).length() > 0);
        assertTrue(!activity.isFinishing());

        // Back finishes the activity at once, with no confirmation step. The service started at
        // creation must also be reported as stopped.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(NetworkStateService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void accountDisabledSinceLastLoginReturnsToLogin() throws Exception {
        // the phone still holds lisi's login from before the account was disabled (as LoginActivity stored it)
        loginAs("zhangsan", "123456");
        SharedPreferences prefs = app().getSharedPreferences("config", 0);
        // commit writes synchronously, so MainActivity, created just below, reads lisi's name and
        // id.
        prefs.edit().putString("username", "lisi").putString("user_id", "1002").commit();
        // The record carries the same id, 1002, as the user_id preference, so the background check
        // runs for lisi.
        AesPrefsUtils.saveInfo(app(), "sys-uuid:1002:u-1002-91bc:1:李四:/upload/avatar/a2.png:0");

        // This build passes no intent, so MainActivity works only from the stored login.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP must be set so that LoginActivity replaces the activities above it in the
        // task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
