/*
 * Robolectric tests drive the class, chat and group screens through whole user flows. Each test
 * logs in through the base class's loginAs and builds an activity with the Intent or Bundle a
 * caller screen would send. It then waits for asynchronous loads with waitFor and checks adapter
 * rows, view visibility, toasts and the next started Intent. Helpers build rows from list
 * positions and join their texts, so one substring check covers a whole list. Chat tests write to
 * the server directly to act as other members and seed the local LearningDatabase. The last test
 * loads screens online before setOffline, so their stored data can be checked afterwards.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Chat;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.data.LearningDatabase;

/** J32-J38: my classes, sign-up and exam, the class page, chat, groups, group home, members. */
public class ClassJobsTest extends AppTestBase {

    /** Logs in and opens MainActivity's class tab (tab 4) as the user taps it. */
    private static MainActivity classTab(String user, String password) {
        // setup() runs create, start and resume, so the activity has its tab host laid out before
        // the tab switch below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs(user, password)).setup().get();
        // Robolectric's TabHost keeps no tab views, so the tap goes to the host as the tab view's click does
        ((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
        // The class list lives in the tab's fragment, which exists only after the tab change is
        // processed. Waiting for its view keeps callers from getting a null list.
        waitFor(() -> main.findViewById(R.id.lv_class_list) != null);
        return main;
    }

    private static ListView list(android.app.Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The row the list shows at a position, as the adapter builds it. */
    private static View row(ListView lv, int position) {
        // Passing null as convertView makes the adapter inflate a fresh row that is not attached
        // to the ListView. Clicking its children runs whatever listeners the adapter set on that
        // row, which is how tests tap buttons inside rows.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String rowTexts(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Each row's text is followed by '|'. Rows A and B give "A|B|", so a check for "消息3|"
        // matches only a row ending in 消息3 and never 消息23.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(texts(row(lv, i))).append('|');
        return sb.toString();
    }

    /** Another member writes in a chat (straight to the server, as his own phone would). */
    private static void postChat(String relation, int userId, String content) throws Exception {
        // Posting straight to the chat submit endpoint under another user id means the screen
        // under test can only learn of the message by fetching it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.learning-portal.example/tm/device/chat!submit.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded by hand and only content goes through URLEncoder. Relation
            // and user id go in raw, so callers pass ids made only of letters, digits and dashes,
            // as every caller here does.
            out.write(("relation_id=" + relation + "&user_id=" + userId + "&id=0&content=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        }
        // Checking for 200 makes a rejected post fail here at once, rather than later as a timeout
        // in a waitFor on the chat list.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    private static Intent next(android.app.Activity a) {
        // getNextStartedActivity takes the oldest started Intent off the shadow's queue. Each call
        // therefore returns a different Intent, and null when nothing was started since the last
        // call; tests use the null to prove a tap opened nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    // ---------------------------------------------------------------- J32

    @Test
    public void j32_myClassesManagedClassesAndOpenClass() {
        MainActivity main = classTab("zhangsan", "123456");
        ListView lv = list(main, R.id.lv_class_list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // For this student account the teacher button stays hidden and the default list holds two
        // classes.
        assertEquals(View.GONE, main.findViewById(R.id.btn_teacher).getVisibility());
        assertTrue(rowTexts(lv).contains("2026年度处级干部进修班") && rowTexts(lv).contains("青年干部网络培训班"));

        // performItemClick with position 0 and id 0 runs the list's OnItemClickListener just as a
        // tap on the first row would.
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent open = next(main);
        assertEquals(ClassDetailActivity.class.getName(), open.getComponent().getClassName());
        // class_id and uuid travel as strings and type as an int. The default of -1 makes a
        // missing type extra fail the check.
        assertEquals("201", open.getStringExtra("class_id"));
        assertEquals("class-201-a1b2", open.getStringExtra("uuid"));
        assertEquals("2026年度处级干部进修班", open.getStringExtra("name"));
        assertEquals(1, open.getIntExtra("type", -1));

        main.findViewById(R.id.btn_class).performClick();
        // The class button switches the list to a source with five entries in this data, the first
        // of which the adapter reports as disabled.
        waitFor(() -> lv.getAdapter().getCount() == 5);
        assertTrue(rowTexts(lv).contains("应急管理能力提升班"));
        assertFalse(lv.getAdapter().isEnabled(0));

        // the class teacher sees the managed classes tab
        MainActivity teacher = classTab("teacher01", "654321");
        ListView tl = list(teacher, R.id.lv_class_list);
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.btn_teacher).getVisibility());
        waitFor(() -> tl.getAdapter().getCount() == 5);
        // Position 3 of the teacher's managed list is expected to carry class 204.
        tl.performItemClick(row(tl, 3), 3, 3);
        assertEquals("204", next(teacher).getStringExtra("class_id"));
    }

    // ---------------------------------------------------------------- J33

    @Test
    public void j33_signUpTwiceAndEnterClassExam() {
        MainActivity main = classTab("zhangsan", "123456");
        ListView lv = list(main, R.id.lv_class_list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // class 201: exam begun (mode 2) -> LocalCelaWebActivity
        View exam = row(lv, 0).findViewById(R.id.btn_action);
        assertEquals(View.VISIBLE, exam.getVisibility());
        exam.performClick();
        Intent web = next(main);
        assertEquals(LocalCelaWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("考试中心", web.getStringExtra("name"));
        assertEquals("201", web.getStringExtra("class_id"));
        // The captured Intent is replayed to build the exam page, as the system would on
        // startActivity.
        LocalCelaWebActivity examPage = Robolectric.buildActivity(LocalCelaWebActivity.class, web).setup().get();
        android.webkit.WebView wv = examPage.findViewById(R.id.webView);
        // The WebView loads asynchronously, so the test waits until the shadow records a URL. It
        // then checks the query for user 1001 and class 201.
        waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("exam_user!classExam.do?user_id=1001&class_id=201"));
        assertFalse(row(lv, 1).findViewById(R.id.btn_action).isEnabled()); // 202: result only

        main.findViewById(R.id.btn_class).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 5);
        final int at = 2; // class 203: open for sign-up, needs approval
        assertTrue(texts(row(lv, at)).contains("数字政府专题研修班"));
        View sign = row(lv, at).findViewById(R.id.btn_action);
        assertEquals(View.VISIBLE, sign.getVisibility());
        // tapped twice before the list reloads: the second sign-up is refused
        sign.performClick();
        sign.performClick();
        // Both clicks reach the server before the list reloads, so the refusal shows as this
        // toast.
        waitFor(() -> "报名失败!".equals(lastToast()));
        // Rows are rebuilt from the adapter on every check, so this reads the reloaded state
        // rather than the stale view held in sign.
        waitFor(() -> !row(lv, at).findViewById(R.id.btn_action).isClickable());
    }

    // ---------------------------------------------------------------- J34

    @Test
    public void j34_classPageCoursesClassmatesAndChat() {
        // Only the login matters here; the class page is built directly with the extras
        // MainActivity's list would send.
        loginAs("zhangsan", "123456");
        Intent in = new Intent(app(), ClassDetailActivity.class).putExtra("class_id", "201")
                .putExtra("name", "2026年度处级干部进修班").putExtra("uuid", "class-201-a1b2").putExtra("type", 1);
        ClassDetailActivity a = Robolectric.buildActivity(ClassDetailActivity.class, in).setup().get();
        ListView lv = list(a, R.id.elv_class_courselist);
        waitFor(() -> lv.getAdapter().getCount() == 4); // header + 3 courses
        // Positions 1 to 3 hold the courses because position 0 is the header.
        String courses = texts(row(lv, 1)) + texts(row(lv, 2)) + texts(row(lv, 3));
        assertTrue(courses.contains("中国共产党历史专题") && courses.contains("行政法基础与案例") && courses.contains("数字政府建设三分屏课程"));
        lv.performItemClick(row(lv, 0), 0, 0); // the header is no course: nothing opens
        assertNull(next(a));

        lv.performItemClick(row(lv, 2), 2, 2);
        Intent course = next(a);
        assertEquals(CourseDetailOneActivity.class.getName(), course.getComponent().getClassName());
        // assign_id carries the class id as an int, 201 here.
        assertEquals(201, course.getIntExtra("assign_id", -1));
        // If course_id is not 102, the row is checked for "?", which it lacks. The assertion
        // therefore ties row 2 to course 102.
        assertTrue(texts(row(lv, 2)).contains(course.getIntExtra("course_id", -1) == 102 ? "行政法基础与案例" : "?"));

        GridView grid = (GridView) a.findViewById(R.id.class_detail_gridview);
        // Type 1 gives two grid entries: classmates at position 0 and class chat at position 1.
        assertEquals(2, grid.getAdapter().getCount());
        // Null is passed as the clicked view, so the check relies on the listener reading only the
        // position.
        grid.performItemClick(null, 0, 0);
        Intent mates = next(a);
        assertEquals(GroupListActivity.class.getName(), mates.getComponent().getClassName());
        // The classmate list takes its arguments in a Bundle under "bun", with the class id stored
        // as group_id.
        Bundle bun = mates.getBundleExtra("bun");
        assertEquals(201, bun.getInt("group_id"));
        assertEquals("class-201-a1b2", bun.getString("uuid"));
        assertEquals("同学名单", bun.getString("name"));
        grid.performItemClick(null, 1, 1);
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("class-201-a1b2", chat.getStringExtra("uuid"));
        assertEquals("班级交流", chat.getStringExtra("name"));

        // class type 0: classmates only
        Intent in0 = new Intent(app(), ClassDetailActivity.class).putExtra("class_id", "202")
                .putExtra("name", "青年干部网络培训班").putExtra("uuid", "class-202-c3d4").putExtra("type", 0);
        ClassDetailActivity a0 = Robolectric.buildActivity(ClassDetailActivity.class, in0).setup().get();
        // Type 0 gives the header plus two courses, and a grid with only the classmates entry.
        waitFor(() -> list(a0, R.id.elv_class_courselist).getAdapter().getCount() == 3);
        assertEquals(1, ((GridView) a0.findViewById(R.id.class_detail_gridview)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- J35

    private static ActivityController<ChatActivity> chat(String uuid) {
        Intent in = new Intent(app(), ChatActivity.class).putExtra("uuid", uuid).putExtra("name", "班级交流");
        return Robolectric.buildActivity(ChatActivity.class, in).setup();
    }

    private static String chatTexts(ChatActivity a) {
        // The chat list is wrapped in a PullToRefreshListView, so rows are read from the inner
        // ListView it exposes.
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.chat_list)).getRefreshableView();
        return rowTexts(lv);
    }

    @Test
    public void j35_chatLoadPollSendAndDeletions() throws Exception {
        loginAs("zhangsan", "123456");
        // an earlier visit stored messages 1-3; message 3 has since been withdrawn on the server
        LearningDatabase db = LearningDatabase.getInstance(app());
        // Messages 1 to 3 are saved under the same relation id the screen opens, all from user
        // 1004.
        for (int id = 1; id <= 3; id++) {
            Chat c = new Chat();
            c.setId(id);
            c.setUser_id(1004);
            c.setContent("old " + id);
            c.setRelation_id("class-201-a1b2");
            db.getDb().save(c);
        }
        ActivityController<ChatActivity> ctl = chat("class-201-a1b2");
        ChatActivity a = ctl.get();
        // Waiting for a server-side message ensures the fetch has finished before checking which
        // stored messages survive.
        waitFor(() -> chatTexts(a).contains("第一次面授在党校三楼报告厅。"));
        // The fetch reconciles the stored copy: the entry the server no longer has is dropped,
        // while message 1 still shows.
        assertFalse(chatTexts(a).contains("old 3"));
        assertTrue(chatTexts(a).contains("old 1"));

        // empty message: nothing sent
        int before = a.messages.size();
        a.findViewById(R.id.send).performClick();
        // fl_inner staying GONE shows that no send was started for the empty input.
        assertEquals(View.GONE, a.findViewById(R.id.fl_inner).getVisibility());
        assertEquals(before, a.messages.size());

        EditText input = a.findViewById(R.id.input);
        input.setText("收到，谢谢老师");
        a.findViewById(R.id.send).performClick();
        // The input clears at once and fl_inner shows while the send is in flight. Once the server
        // answers, the message appears, fl_inner hides and the count grows by one.
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_inner).getVisibility());
        waitFor(() -> chatTexts(a).contains("收到，谢谢老师"));
        assertEquals(View.GONE, a.findViewById(R.id.fl_inner).getVisibility());
        assertEquals(before + 1, a.messages.size());

        // another member writes: the 5-second poll brings it in
        postChat("class-201-a1b2", 1005, "我也到了");
        // This passes only if the screen's periodic fetch runs within waitFor's time limit.
        waitFor(() -> chatTexts(a).contains("我也到了"));
        // The activity is taken through pause, stop and destroy so its teardown callbacks run
        // before the next test.
        ctl.pause().stop().destroy();
    }

    /** The user scrolls to the top and pulls the list down. */
    private static void pullDown(PullToRefreshListView ptr) {
        // Selecting 0 scrolls the inner list to its top, where a pull-down gesture is taken as a
        // refresh.
        ptr.getRefreshableView().setSelection(0);
        waitFor(() -> ptr.getRefreshableView().getFirstVisiblePosition() <= 1); // 0 is the list's loading header
        // Every event shares the down time t, and event times rise with y, so the events form one
        // continuous drag.
        long t = android.os.SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves run from y=40 to y=420 in steps of 20, which is 20 moves and a 400-pixel drag from
        // the down point at y=20.
        for (int y = 40; y <= 420; y += 20) {
            ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The up event at the last move position releases the pull, which is when the refresh
        // listener fires.
        ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 420, 0));
    }

    @Test
    public void j35_olderMessagesFromTheDatabaseOnPull() throws Exception {
        loginAs("zhangsan", "123456");
        // The 23 messages are posted in order, so 消息1 is the oldest.
        for (int i = 1; i <= 23; i++) postChat("group-303-cc33", 1005, "消息" + i);
        ActivityController<ChatActivity> ctl = chat("group-303-cc33");
        ChatActivity a = ctl.get();
        // The first load stops at the newest 20, which are 消息4 to 消息23; 23 - 20 leaves three older
        // messages unshown.
        waitFor(() -> a.messages.size() == 20);
        assertTrue(chatTexts(a).contains("消息23") && !chatTexts(a).contains("消息3|"));
        pullDown((PullToRefreshListView) a.findViewById(R.id.chat_list));
        // The pull brings in the three older messages, giving 20 + 3 = 23.
        waitFor(() -> a.messages.size() == 23);
        assertTrue(chatTexts(a).startsWith(texts(row(((PullToRefreshListView) a.findViewById(R.id.chat_list)).getRefreshableView(), 0))));
        // The trailing newline keeps 消息10 to 消息19, which share the prefix 消息1, from matching.
        assertTrue(chatTexts(a).contains("消息1\n"));
        ctl.pause().stop().destroy();
    }

    // ---------------------------------------------------------------- J36

    @Test
    public void j36_groupsFilterJoinQuitAndOpen() {
        loginAs("zhangsan", "123456");
        GroupActivity a = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView lv = list(a, R.id.lxr_lv);
        // The default filter shows the single group the user has joined.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertTrue(rowTexts(lv).contains("读书分享小组"));

        a.findViewById(R.id.lxr_rg_all).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // With the all filter there are three groups, and position 2 is one the user has not
        // joined.
        int at = 2;
        assertTrue(texts(row(lv, at)).contains("健身打卡"));
        // not joined: tapping the row opens nothing; the arrow joins
        lv.performItemClick(row(lv, at), at, at);
        assertNull(next(a));
        // The row's arrow acts as join, after which the row's member count reads 1人.
        row(lv, at).findViewById(R.id.iv_arrow_right).performClick();
        waitFor(() -> texts(row(lv, at)).contains("1人"));
        lv.performItemClick(row(lv, at), at, at);
        Intent open = next(a);
        assertEquals(GoGroupActivity.class.getName(), open.getComponent().getClassName());
        Bundle bun = open.getBundleExtra("bun");
        assertEquals("健身打卡", bun.getString("group_name"));
        assertEquals(303, bun.getInt("group_id"));
        assertEquals("group-303-cc33", bun.getString("uuid"));

        // joined filter (the list the screen itself fetched last: "all" fetches it anew), then quit
        a.findViewById(R.id.lxr_rg_start).performClick();
        // The first switch to all refetches the list, so the joined filter that follows sees the
        // new membership and shows two groups.
        a.findViewById(R.id.lxr_rg_all).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3 && texts(row(lv, at)).contains("1人"));
        a.findViewById(R.id.lxr_rg_start).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 2);
        a.findViewById(R.id.lxr_rg_all).performClick();
        waitFor(() -> lv.getAdapter().getCount() == 3 && texts(row(lv, at)).contains("1人"));
        // leave tapped twice: the second quit finds no membership and the code says so
        View leave = row(lv, at).findViewById(R.id.iv_arrow_right);
        leave.performClick();
        leave.performClick();
        waitFor(() -> "服务器连接失败".equals(lastToast()));
        // After both quit calls settle, all three groups remain listed and the count drops back to
        // 0人.
        waitFor(() -> lv.getAdapter().getCount() == 3 && texts(row(lv, at)).contains("0人"));
    }

    // ---------------------------------------------------------------- J37

    @Test
    public void j37_groupHomeEntriesAndUnreadBadge() throws Exception {
        loginAs("zhangsan", "123456");
        // The group home takes its arguments in a Bundle under "bun", in the same form the group
        // list sends.
        Bundle bun = new Bundle();
        bun.putString("group_name", "读书分享小组");
        bun.putInt("group_id", 301);
        bun.putString("uuid", "group-301-aa11");
        ActivityController<GoGroupActivity> home = Robolectric.buildActivity(GoGroupActivity.class,
                new Intent(app(), GoGroupActivity.class).putExtra("bun", bun)).setup();
        GoGroupActivity a = home.get();
        assertTrue(texts(a.getWindow().getDecorView()).contains("读书分享小组"));
        // With no unread notice yet, the badge is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.unreadbadge).getVisibility());
        // a push brings the group's notice (notice.do); back on the group home the badge counts it
        pushNoticeShown();
        // The lifecycle round trip runs the start and resume callbacks again, where the badge is
        // expected to pick up the pushed notice.
        home.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.unreadbadge).getVisibility());
        assertTrue(texts(a.findViewById(R.id.unreadbadge)).contains("1"));

        // next() takes each Intent off the queue in turn, so each check sees only the Intent for
        // the tile just tapped.
        a.findViewById(R.id.layout_school_notice).performClick();
        Intent members = next(a);
        assertEquals(GroupListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(301, members.getBundleExtra("bun").getInt("group_id"));
        assertEquals("group-301-aa11", members.getBundleExtra("bun").getString("uuid"));
        assertEquals("班级成员", members.getBundleExtra("bun").getString("name"));
        a.findViewById(R.id.layout_class_photo).performClick();
        Intent photo = next(a);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("group-301-aa11", photo.getStringExtra("uuid"));
        a.findViewById(R.id.layout_class_interactive).performClick();
        Intent chat = next(a);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("group-301-aa11", chat.getStringExtra("uuid"));
        // Teaching resources and members get the uuid inside the bun Bundle, while photos and chat
        // get it as a plain extra and notices get it as relation_id.
        a.findViewById(R.id.layout_teach_res).performClick();
        Intent res = next(a);
        assertEquals(TeachResActivity.class.getName(), res.getComponent().getClassName());
        assertEquals("group-301-aa11", res.getBundleExtra("bun").getString("uuid"));
        a.findViewById(R.id.layout_online_notify).performClick();
        Intent notices = next(a);
        assertEquals(NotificationActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("group-301-aa11", notices.getStringExtra("relation_id"));
        // The notice list is built from the captured Intent and should hold only the pushed
        // notice.
        ListView rows = Robolectric.buildActivity(NotificationActivity.class, notices).setup().get().findViewById(R.id.pull_refresh_list);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("读书分享会本周五晚七点在线举行。"));
    }

    // ---------------------------------------------------------------- J38

    private static GroupListActivity members(int id, String uuid, String name) {
        Bundle bun = new Bundle();
        bun.putInt("group_id", id);
        bun.putString("uuid", uuid);
        bun.putString("name", name);
        return Robolectric.buildActivity(GroupListActivity.class,
                new Intent(app(), GroupListActivity.class).putExtra("bun", bun)).setup().get();
    }

    @Test
    public void j38_membersSearchAndPersonActions() {
        loginAs("zhangsan", "123456");
        GroupListActivity a = members(201, "class-201-a1b2", "同学名单");
        ListView lv = list(a, R.id.lxr_lv);
        // Class 201 has four members in this data.
        waitFor(() -> lv.getAdapter().getCount() == 4);
        SearchView search = a.findViewById(R.id.lxr_sv);
        // setQuery with submit false drives only the text-change filter. The one-character query
        // leaves two members, and clearing it restores all four.
        search.setQuery("赵", false);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        assertTrue(rowTexts(lv).contains("赵六") && rowTexts(lv).contains("赵老师"));
        search.setQuery("", false);
        waitFor(() -> lv.getAdapter().getCount() == 4);
        search.setQuery("赵六", false);
        waitFor(() -> lv.getAdapter().getCount() == 1);

        // The row itself is clicked, not the list, so the row's own click listener opens the
        // person page.
        row(lv, 0).performClick();
        Intent detail = next(a);
        assertEquals(PersonDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The member travels as a Serializable under the key "Serializable".
        GroupUser user = (GroupUser) detail.getSerializableExtra("Serializable");
        assertEquals("赵六", user.getRealname());

        PersonDetailActivity p = Robolectric.buildActivity(PersonDetailActivity.class, detail).setup().get();
        String shown = texts(p.getWindow().getDecorView());
        // The person page shows the member's name, phone and email from that record.
        assertTrue(shown.contains("赵六") && shown.contains("13800001005") && shown.contains("zhaoliu@example.org"));
        p.findViewById(R.id.linear_call).performClick();
        Intent dial = next(p);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://13800001005", dial.getDataString());
        p.findViewById(R.id.linear_sms).performClick();
        Intent sms = next(p);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto:13800001005", sms.getDataString());

        // add to contacts: the permission is asked; refused -> the code's toast
        p.findViewById(R.id.linear_contact).performClick();
        // Request code 800 links the permission answer to the add-contact action. Passing it back
        // with PERMISSION_DENIED acts out a refusal.
        assertEquals(800, shadowOf(p).getLastRequestedPermission().requestCode);
        p.onRequestPermissionsResult(800, new String[]{Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("本功能需要通讯录权限！", lastToast());
        // Once the permission is granted, the same tap completes and reports success.
        shadowOf(p.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        p.findViewById(R.id.linear_contact).performClick();
        assertEquals("添加联系人成功", lastToast());

        // a group's members come from group!user.do
        GroupListActivity g = members(301, "group-301-aa11", "班级成员");
        // Group 301 lists three members.
        waitFor(() -> list(g, R.id.lxr_lv).getAdapter().getCount() == 3);
    }

    // ---------------------------------------------------------------- offline


    @Test
    public void offlineScreensShowTheirSavedCopiesAndJoiningIsRefused() {
        loginAs("zhangsan", "123456");
        // Each screen is first loaded online so its data is stored for the offline pass below.
        ActivityController<ChatActivity> online = chat("group-301-aa11");
        waitFor(() -> chatTexts(online.get()).contains("好的，周末交流。"));
        online.pause().stop().destroy();
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class).setup().get();
        groups.findViewById(R.id.lxr_rg_all).performClick();
        // Fetching the all filter and class 202's members stores both lists as well.
        waitFor(() -> list(groups, R.id.lxr_lv).getAdapter().getCount() == 3);
        GroupListActivity mates = members(202, "class-202-c3d4", "同学名单");
        waitFor(() -> list(mates, R.id.lxr_lv).getAdapter().getCount() == 2);

        // From here the screens are checked without waitFor, so what they show must come from
        // storage.
        setOffline();
        ActivityController<ChatActivity> offline = chat("group-301-aa11");
        // An older message of the stored chat is present right after setup, so it was read from
        // storage on creation.
        assertTrue(chatTexts(offline.get()).contains("本月共读《经典著作选读》。"));
        offline.pause().stop().destroy();
        GroupActivity g = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ListView lv = list(g, R.id.lxr_lv);
        // Offline, the joined filter shows one group and all shows three, matching the online
        // counts.
        assertEquals(1, lv.getAdapter().getCount());
        g.findViewById(R.id.lxr_rg_all).performClick();
        assertEquals(3, lv.getAdapter().getCount());
        row(lv, 1).findViewById(R.id.iv_arrow_right).performClick();
        // Joining needs the server, so offline it ends in the connection-failure toast.
        assertEquals("服务器连接失败", lastToast());
        // Class 202's two members come from the stored copy with no fetch to wait for.
        assertEquals(2, list(members(202, "class-202-c3d4", "同学名单"), R.id.lxr_lv).getAdapter().getCount());
    }
}
