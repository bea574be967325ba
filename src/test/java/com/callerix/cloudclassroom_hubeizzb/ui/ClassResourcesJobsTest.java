/*
 * Robolectric tests that drive the class album, teaching materials, study record, schedule and
 * notice screens through their UI. Helpers open each screen and wait for its loading dialog to
 * close. The album tests reach the private pull-to-refresh listener and the add-photo popup by
 * reflection, then feed picked or shot images back through receiveResult. A content provider
 * registered under the media store authority answers gallery queries from the static GALLERY list.
 * The materials tests read each resource's download status from the data manager while tapping
 * rows. Offline checks call setOffline after online steps, so the screens must fall back to the
 * cache files or database rows those steps left.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** J39-J43: class album, teaching materials, study record, schedule and notices of class 201. */
public class ClassResourcesJobsTest extends AppTestBase {

    /**
     * Class uuid passed as the "uuid" or "relation_id" extra and used for the data manager's photo
     * lookups and counts.
     */
    private static final String CLASS_UUID = "class-201-a1b2";

    /**
     * Builds the album without starting it, so that pageSize can be set before setup() runs
     * onCreate and the first load requests that many photos.
     */
    private static PhotoActivity openAlbum(int pageSize) {
        Intent intent = new Intent(app(), PhotoActivity.class).putExtra("uuid", CLASS_UUID).putExtra("name", "班级相册");
        ActivityController<PhotoActivity> c = Robolectric.buildActivity(PhotoActivity.class, intent);
        c.get().pageSize = pageSize;
        PhotoActivity album = c.setup().get();
        // Returns only once the first page is in the adapter and the loading dialog is closed, so
        // callers can read album.photos at once.
        waitFor(() -> album.adapter.getCount() > 0 && !album.loadingDialog.isShowing());
        return album;
    }

    /**
     * Keeps the photos' order, which the tests use to check newest-first sorting by comparing list
     * positions.
     */
    private static List<Integer> ids(List<Photo> photos) {
        List<Integer> ids = new ArrayList<>();
        for (Photo p : photos) ids.add(p.getId());
        return ids;
    }

    /** The pull gesture's listener call (down = newer, up = older). */
    private static <V extends View> void pull(PullToRefreshBase<V> view, boolean up) {
        // Reads the private listener field by reflection and calls it directly, which triggers the
        // same load a drag would without any touch events.
        PullToRefreshBase.OnRefreshListener2<V> l = ReflectionHelpers.getField(view, "mOnRefreshListener2");
        if (up) l.onPullUpToRefresh(view); else l.onPullDownToRefresh(view);
    }

    /**
     * Clicks a grid cell built by the adapter for that position, then asserts that the started
     * intent targets the detail screen before starting it.
     */
    private static PhotoDetailActivity openPhoto(PhotoActivity album, int position) {
        GridView grid = album.pullRefreshGrid.getRefreshableView();
        grid.performItemClick(album.adapter.getView(position, null, grid), position, position);
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoDetailActivity.class, next).setup().get();
    }

    /**
     * Files the media store provider returns from query; static so the provider instance
     * Robolectric creates can read what the test adds.
     */
    static final List<File> GALLERY = new ArrayList<>();

    /**
     * Writes a real 40×30 JPEG at quality 90, creating parent folders first, so code that decodes
     * or uploads the file finds image data.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The phone's media store: scanning a file (Android does so for a camera target) hands back its Uri. */
    public static class MediaStoreStandIn extends android.content.ContentProvider {
        /**
         * Answers a call with a bundle whose EXTRA_STREAM holds a file Uri built from the path
         * argument.
         */
        @Override public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and sort, and adds one row per GALLERY file holding its absolute path;
         * because each row has one value, the projection must name exactly one column, since
         * MatrixCursor rejects a row of another length.
         */
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(p);
            for (File f : GALLERY) c.addRow(new Object[]{f.getAbsolutePath()});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private static View popupButton(Activity activity, int id) {
        // The popup is a private field of the activity, read by reflection; asserting it shows
        // first catches a "+" tap that opened nothing.
        PopupWindow popup = ReflectionHelpers.getField(activity, "popupWindow");
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void classAlbumBrowsesUploadsFromTheAlbumLikesAndDeletesOwnPhoto() throws Exception {
        loginAs("zhangsan", "123456");
        PhotoActivity album = openAlbum(20);
        List<Integer> shown = ids(album.photos);
        // Newest first: photo 3 must come before photo 2 and photo 4 must be absent; the list text
        // is the failure message.
        assertTrue(shown.toString(), shown.size() >= 3 && shown.indexOf(3) < shown.indexOf(2) && !shown.contains(4));
        GridView grid = album.pullRefreshGrid.getRefreshableView();
        // The cell of photo 1 must show a single digit from 2 to 9 as its whole text.
        assertTrue(texts(album.adapter.getView(shown.indexOf(1), null, grid)).trim().matches("[2-9]"));

        // upload two pictures of the phone's gallery: "+" -> 从相册选择 -> AlbumActivity
        GALLERY.clear();
        // The list is cleared first because it is static and the other album test may have used
        // the provider.
        GALLERY.add(jpeg(new File(app().getFilesDir(), "DCIM/a.jpg")));
        GALLERY.add(jpeg(new File(app().getFilesDir(), "DCIM/b.jpg")));
        // Registering under MediaStore.AUTHORITY routes the gallery screen's media queries to this
        // provider, so it lists exactly the two files.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        album.findViewById(R.id.iv_screen).performClick();
        popupButton(album, R.id.second).performClick();
        Intent pick = shadowOf(album).getNextStartedActivity();
        AlbumActivity gallery = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        GridView pics = gallery.findViewById(R.id.album_grid);
        // Selects the first two pictures by clicking their adapter views; the done button then
        // returns their paths.
        for (int i = 0; i < 2; i++) pics.performItemClick(pics.getAdapter().getView(i, null, pics), i, i);
        gallery.findViewById(R.id.album_done).performClick();
        assertEquals(2, shadowOf(gallery).getResultIntent().getStringArrayListExtra("image").size());
        // Delivers the gallery's result code and intent to the album as its activity result, which
        // starts the upload of both files.
        shadowOf(album).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> "上传成功".equals(lastToast()));
        waitFor(() -> album.photos.size() == shown.size() + 2);
        int newId = album.photos.get(0).getId();
        // New uploads get higher ids than any earlier photo and sort first, so position 0 holds an
        // uploaded picture.
        assertTrue(newId > shown.get(0));

        // like someone else's photo (photo 3, uploaded by teacher01)
        PhotoDetailActivity detail = openPhoto(album, ids(album.photos).indexOf(3));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("上传者：赵老师"));
        detail.findViewById(R.id.iv_photo_detail_zan).performClick();
        waitFor(() -> "点赞成功!".equals(lastToast()));
        // The like count is read back from the data manager rather than the screen, proving the
        // change was stored.
        assertEquals(1, detail.dataManager.findPhoto(3, CLASS_UUID).getZan());

        // delete an own photo just uploaded; pulling down drops it from the grid too (the server's delete_photo)
        PhotoDetailActivity own = openPhoto(album, 0);
        // Count taken before deleting so the drop of exactly one stored photo can be checked.
        int stored = own.dataManager.countPhotos(CLASS_UUID);
        View delete = own.findViewById(R.id.photo_delete);
        // The delete control is visible here because photo 0 is one the logged-in user just
        // uploaded.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The delete waits for the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功!".equals(lastToast()));
        assertTrue(own.isFinishing());
        assertEquals(stored - 1, own.dataManager.countPhotos(CLASS_UUID));
        // Pull down (up = false) reloads newer photos; the grid must then no longer list the
        // deleted id.
        pull(album.pullRefreshGrid, false);
        waitFor(() -> !ids(album.photos).contains(newId));
    }

    @Test
    public void albumPagesOlderPhotosAndCameraResultNeedsTheShot() throws Exception {
        loginAs("zhangsan", "123456");
        // A page size of 2 makes the first load return exactly two photos, leaving older ones for
        // a pull up.
        PhotoActivity album = openAlbum(2);
        List<Integer> first = ids(album.photos);
        assertEquals(2, first.size());
        // Pull up loads the next older page, appended after the first two.
        pull(album.pullRefreshGrid, true);
        waitFor(() -> album.photos.size() > 2);
        // The first appended photo is older (lower id) than the last one of the first page, so
        // paging continues downwards.
        assertTrue(album.photos.get(2).getId() < first.get(1));

        // an album with no photos stored: pulling up asks the server (photo.do) again
        PhotoActivity none = Robolectric.buildActivity(PhotoActivity.class, new Intent(app(), PhotoActivity.class)
                .putExtra("uuid", "class-202-c3d4").putExtra("name", "班级相册")).setup().get();
        // The screen saves the server reply to this cache file; its reappearance shows that a new
        // request was made.
        File reply = new File(MyApplication.getCachePath(), "class-202-c3d4_photo.json");
        waitFor(() -> reply.exists() && !none.loadingDialog.isShowing());
        // Deleting the reply first means the later wait only passes once a fresh request has
        // written it again.
        assertTrue(reply.delete());
        pull(none.pullRefreshGrid, true);
        waitFor(reply::exists);
        // Once the server has been asked again, the album still shows nothing.
        assertEquals(0, none.adapter.getCount());

        // camera: "+" -> 拍照; the shot's file is gone when the camera returns
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        album.findViewById(R.id.iv_screen).performClick();
        popupButton(album, R.id.first).performClick();
        Intent camera = shadowOf(album).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the target file's Uri in EXTRA_OUTPUT; its path is where the
        // camera is expected to write the shot.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Removing the file makes the camera result arrive with no shot on disk.
        assertTrue(shot.delete());
        // The result intent is null, so the screen can only find the shot through the EXTRA_OUTPUT
        // file it chose.
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        // Checked right away without waiting, since no upload starts when the file is missing.
        assertEquals("请重新拍照上传!", lastToast());

        // the camera wrote the shot: it is uploaded and shows as the newest photo
        jpeg(shot);
        int before = album.photos.size();
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> "上传成功".equals(lastToast()));
        waitFor(() -> album.photos.size() == before + 1);
        // The upload becomes position 0 with an id above the previous newest one.
        assertTrue(album.photos.get(0).getId() > first.get(0));
    }

    /**
     * The screen reads the class uuid from a bundle under the "bun" extra, not from a plain extra.
     */
    private static TeachResActivity openMaterials() {
        android.os.Bundle bun = new android.os.Bundle();
        bun.putString("uuid", CLASS_UUID);
        TeachResActivity a = Robolectric.buildActivity(TeachResActivity.class,
                new Intent(app(), TeachResActivity.class).putExtra("bun", bun)).setup().get();
        waitFor(() -> !a.loadingDialog.isShowing());
        // Gives the external storage directory 1000 blocks, 600 free and 500 available for the
        // storage figures shown by the materials screen.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 600, 500);
        return a;
    }

    /** Taps a part (R.id.layout_download_item = the row, layout_download_status = its icon) of the row titled so. */
    private static void tapMaterial(TeachResActivity a, String title, int part) {
        ListView list = a.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Resource) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                list.getAdapter().getView(i, null, list).findViewById(part).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Titles joined with a trailing ';', so an empty list gives "" and one row gives "title;".
     */
    private static String titles(TeachResActivity a) {
        ListView list = a.findViewById(R.id.listview);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(((Resource) list.getAdapter().getItem(i)).getTitle()).append(';');
        return sb.toString();
    }

    /**
     * Status codes as the tests use them: 0 none or cancelled, 1 downloading, 2 queued, 3 done.
     */
    private static int status(TeachResActivity a, String id) {
        return a.dataManager.getResourceStatus(id);
    }

    @Test
    public void teachingMaterialsDownloadQueueOpenAndDelete() {
        loginAs("zhangsan", "123456");
        TeachResActivity a = openMaterials();
        // The screen opens on the downloaded tab.
        assertEquals("", titles(a)); // the 已下载 tab: nothing downloaded yet
        a.findViewById(R.id.resource_all).performClick();
        // The storage panel shows only on the all tab and is gone on the downloaded tab.
        assertEquals(View.VISIBLE, a.findViewById(R.id.storage_panel).getVisibility());
        assertTrue(texts(a.findViewById(R.id.storage_info)).startsWith("已下载:"));
        assertTrue(titles(a), titles(a).contains("学员手册;") && titles(a).contains("第一次面授讲义;"));

        // two taps: the first downloads, the second waits in the queue and starts when the first is done
        tapMaterial(a, "学员手册", R.id.layout_download_status);
        tapMaterial(a, "第一次面授讲义", R.id.layout_download_status);
        // Statuses are read right after the taps: r1 is already running and r2 is waiting behind
        // it.
        assertEquals(1, status(a, "r1"));
        assertEquals(2, status(a, "r2"));
        waitFor(() -> status(a, "r1") == 3 && status(a, "r2") == 3);
        assertTrue(new File(MyApplication.getResourceDir(), "handbook.pdf").length() > 0);
        assertTrue(new File(MyApplication.getResourceDir(), "lecture.pdf").length() > 0);

        // open: doc_type 1 -> PDFActivity, doc_type 2 -> the MuPDF activity
        a.findViewById(R.id.resource_downloaded).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.storage_panel).getVisibility());
        // split drops the trailing empty string, so "a;b;" gives 2 entries.
        assertEquals(2, titles(a).split(";").length);
        // On the downloaded tab, tapping a row's status icon opens the file instead of starting a
        // download.
        tapMaterial(a, "第一次面授讲义", R.id.layout_download_status);
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("lecture.pdf", pdf.getStringExtra("name"));
        tapMaterial(a, "学员手册", R.id.layout_download_status);
        Intent mu = shadowOf(a).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), mu.getComponent().getClassName());
        // The MuPDF screen gets the file path as its data Uri, written as the plain path string.
        assertEquals(MyApplication.getResourceDir() + "/handbook.pdf", mu.getData().toString());

        // delete the downloaded handbook: its file goes and it leaves the downloaded list
        tapMaterial(a, "学员手册", R.id.layout_download_item);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除该下载内容", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list refreshes without the handbook; the wait compares the full titles string so no
        // other row may remain.
        waitFor(() -> "第一次面授讲义;".equals(titles(a)));
        assertEquals(0, status(a, "r1"));
        assertFalse(new File(MyApplication.getResourceDir(), "handbook.pdf").exists());
    }


    @Test
    public void materialDownloadCancelsAndRestartsAndNeedsTheNetwork() {
        loginAs("zhangsan", "123456");
        TeachResActivity a = openMaterials();
        a.findViewById(R.id.resource_all).performClick();
        tapMaterial(a, "学员手册", R.id.layout_download_status);
        assertEquals(1, status(a, "r1"));
        // The status drops to 0 straight after the second tap, without waiting.
        tapMaterial(a, "学员手册", R.id.layout_download_status); // a tap on a running download cancels it
        assertEquals(0, status(a, "r1"));
        // the cancel stopped the transfer part way (as with a large file): a new tap resumes it
        File part = new File(MyApplication.getResourceDir(), "handbook.pdf");
        try {
            // Gives the cancelled thread time to stop writing before the file is cut to 400 bytes,
            // so its last block does not overwrite the cut.
            Thread.sleep(200); // the cancelled transfer's thread stops after its current block
            try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(part, "rw")) { f.setLength(400); }
        } catch (Exception e) { throw new AssertionError(e); }
        tapMaterial(a, "学员手册", R.id.layout_download_status);
        waitFor(() -> status(a, "r1") == 3);
        // After the restart the local file must be exactly as long as the server's copy, so the
        // 400 leftover bytes were neither kept extra nor lost.
        assertEquals(new File("stubs/server/data/files/resource/handbook.pdf").length(), part.length());

        setOffline();
        tapMaterial(a, "第一次面授讲义", R.id.layout_download_status);
        // The offline tap only shows a toast and leaves the resource at status 0.
        assertEquals("网络异常", lastToast());
        assertEquals(0, status(a, "r2"));
        // offline the screen shows what the database holds: the downloaded handbook
        TeachResActivity offline = openMaterials();
        assertEquals("学员手册;", titles(offline));
    }

    /**
     * Texts of the five period fields in a fixed order: plan, required, elective, class, already
     * studied.
     */
    private static String[] periods(StudyFilesActivity a) {
        int[] ids = {R.id.view_act_studyfiles_plan, R.id.view_act_studyfiles_must_choose, R.id.view_act_studyfiles_choose_elective,
                R.id.view_act_studyfiles_choose_class, R.id.view_act_studyfiles_already_study};
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++) out[i] = ((android.widget.TextView) a.findViewById(ids[i])).getText().toString();
        return out;
    }

    /**
     * Requires the studied total (index 4) to equal required plus elective plus class periods,
     * allowing a difference of up to 0.11.
     */
    private static void assertTotal(String[] p) {
        double sum = Double.parseDouble(p[1]) + Double.parseDouble(p[2]) + Double.parseDouble(p[3]);
        assertEquals(sum, Double.parseDouble(p[4]), 0.11);
    }

    @Test
    public void studyRecordShowsTheYearsPeriods() {
        loginAs("zhangsan", "123456");
        StudyFilesActivity a = Robolectric.buildActivity(StudyFilesActivity.class).setup().get();
        // The plan field being non-empty shows the year's record has been loaded into the views.
        waitFor(() -> !a.loadingDialog.isShowing() && periods(a)[0].length() > 0);
        android.widget.LinearLayout tabs = a.findViewById(R.id.container_year);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // One tab per year from a fixed first year up to the current one, both included; a current
        // year 15 past that first year gives 16 tabs.
        assertEquals(year - 2010 + 1, tabs.getChildCount());
        // The first tab is the current year and the second names the previous year with a 年
        // suffix.
        assertEquals("本年度\n", texts(tabs.getChildAt(0)));
        assertEquals((year - 1) + "年\n", texts(tabs.getChildAt(1)));
        String[] now = periods(a);
        assertEquals("50.0", now[0]);
        assertEquals("12.0", now[3]);
        assertTotal(now);

        tabs.getChildAt(1).performClick();
        // Selecting the previous year loads its record, recognised by the class periods changing
        // to 24.0.
        waitFor(() -> !a.loadingDialog.isShowing() && "24.0".equals(periods(a)[3]));
        assertTotal(periods(a));
        // Each fetched year's reply is kept as "<year>_user_record.json" in the download
        // directory, which the offline steps read.
        assertTrue(new File(MyApplication.getDownloadDir(), (year - 1) + "_user_record.json").exists());

        // offline: a year fetched before comes from its file; one never fetched shows nothing new
        setOffline();
        // Offline, the current year is shown again from its saved file, so the class periods go
        // back to 12.0.
        tabs.getChildAt(0).performClick();
        assertEquals("12.0", periods(a)[3]);
        // The third tab's year was never fetched, so nothing is loaded and the fields keep the
        // current year's values.
        tabs.getChildAt(2).performClick();
        assertEquals("12.0", periods(a)[3]);
    }

    /**
     * Concatenates each row's texts with newlines turned into spaces, so one contains() can match
     * a whole session line.
     */
    private static String sessions(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
        return sb.toString();
    }

    @Test
    public void classScheduleOpensOnTodayAndSwitchesDays() {
        loginAs("zhangsan", "123456");
        TeachSchdeulActivity a = Robolectric.buildActivity(TeachSchdeulActivity.class,
                new Intent(app(), TeachSchdeulActivity.class).putExtra("class_id", "201")).setup().get();
        android.widget.LinearLayout dates = a.findViewById(R.id.course_date_container);
        waitFor(() -> !a.loadingDialog.isShowing() && dates.getChildCount() > 0);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MM月dd日");
        // Day length in milliseconds, used to format yesterday, today and the day after tomorrow
        // as the expected tab labels.
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        assertEquals(f.format(new java.util.Date(now - day)) + "\n" + f.format(new java.util.Date(now)) + "\n"
                + f.format(new java.util.Date(now + 2 * day)) + "\n", texts(dates));
        ListView list = a.findViewById(R.id.listview);
        // today's two sessions are shown first
        assertEquals(2, list.getAdapter().getCount());
        String today = sessions(list);
        assertTrue(today, today.contains("09:00 - 11:30 中国共产党历史专题 陈明远 三楼报告厅 第一章。") && today.contains("分组讨论"));

        // Tab index 2 is the day after tomorrow, which has a single session.
        dates.getChildAt(2).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(sessions(list).contains("行政法基础与案例 刘红"));

        // offline, class 202 (never fetched) shows no other class's days
        setOffline();
        TeachSchdeulActivity other = Robolectric.buildActivity(TeachSchdeulActivity.class,
                new Intent(app(), TeachSchdeulActivity.class).putExtra("class_id", "202")).setup().get();
        // Offline and never fetched, class 202 shows no date tabs rather than the dates loaded for
        // class 201.
        assertEquals(0, ((android.widget.LinearLayout) other.findViewById(R.id.course_date_container)).getChildCount());
        // class 203 has no schedule yet: no date tabs
        setWifi(true);
        TeachSchdeulActivity none = Robolectric.buildActivity(TeachSchdeulActivity.class,
                new Intent(app(), TeachSchdeulActivity.class).putExtra("class_id", "203")).setup().get();
        waitFor(() -> !none.loadingDialog.isShowing());
        assertEquals(0, ((android.widget.LinearLayout) none.findViewById(R.id.course_date_container)).getChildCount());
    }

    /**
     * The screen lists notices for the uuid passed as relation_id, here the class's.
     */
    private static NotificationActivity openNotices() {
        return Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app(), NotificationActivity.class).putExtra("relation_id", CLASS_UUID)).setup().get();
    }

    /**
     * Builds a fresh row view each time, so calls after a state change show that row's current
     * unread mark.
     */
    private static View noticeRow(NotificationActivity a, int position) {
        ListView list = a.findViewById(R.id.pull_refresh_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pushedNoticesAreListedUnreadAndReadInTheDetail() throws Exception {
        loginAs("zhaoliu", "abc123");
        NotificationActivity empty = openNotices();
        // Before any push the notice list for the class is empty.
        assertEquals(0, ((ListView) empty.findViewById(R.id.pull_refresh_list)).getAdapter().getCount());

        pushNoticeShown();
        // his notices only: the system's and those of his classes (201-203) and groups (301, 302), not class 205's
        app.data.LearningDatabase db = app.data.LearningDatabase.getInstance(app());
        int his = 0;
        for (String uuid : List.of("sys-7d2e4c10-0001", CLASS_UUID, "class-202-c3d4", "group-301-aa11")) {
            // The uuid is the failure message, naming whichever source stored no notices.
            assertTrue(uuid, db.findNoticesByUuid(uuid).size() > 0);
            his += db.findNoticesByUuid(uuid).size();
        }
        // The notice table's total equals the sum over these four uuids, so it holds no notice
        // stored under any other uuid.
        assertEquals(his, db.getDb().findAll(com.callerix.cloudclassroom_hubeizzb.bean.Notice.class).size());
        NotificationActivity a = openNotices();
        ListView list = a.findViewById(R.id.pull_refresh_list);
        assertTrue(list.getAdapter().getCount() >= 2);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = noticeRow(a, i);
            // Each row's unread mark is visible before any notice is opened.
            assertEquals(View.VISIBLE, row.findViewById(R.id.unread_mark).getVisibility());
            rows += texts(row);
        }
        assertTrue(rows, rows.contains("请各位学员周一上午九点到党校报到。") && rows.contains("第一次面授讲义已上传到教学资料。"));
        assertFalse(rows.contains("系统将于本周六凌晨进行维护。")); // a system notice is not the class's

        // The last row is opened; the test expects it to hold the report-day notice, checked by
        // the detail text below.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(noticeRow(a, last), last, last);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), open.getComponent().getClassName());
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, open).setup().get();
        assertEquals("请各位学员周一上午九点到党校报到。", texts(detail.findViewById(R.id.notification_content)).trim());
        // Opening marks only that notice read: the last row's mark turns invisible while row 0
        // keeps its own.
        assertEquals(View.INVISIBLE, noticeRow(a, last).findViewById(R.id.unread_mark).getVisibility());
        assertEquals(View.VISIBLE, noticeRow(a, 0).findViewById(R.id.unread_mark).getVisibility());
    }

    @Test
    public void teacherPublishesANoticeButNotAnEmptyOne() throws Exception {
        loginAs("teacher01", "654321");
        FabuActivity fabu = Robolectric.buildActivity(FabuActivity.class,
                new Intent(app(), FabuActivity.class).putExtra("class_id", "201")).setup().get();
        // Sending with an empty input shows an alert with the activity_null_alert text and leaves
        // the screen open.
        fabu.findViewById(R.id.send_button).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(fabu.getString(R.string.activity_null_alert), shadowOf(alert).getMessage().toString());
        assertFalse(fabu.isFinishing());

        // System.nanoTime makes the text unique, so finding it in row 0 proves it is this run's
        // notice.
        String text = "周五下午三点在研讨室A集中讨论 " + System.nanoTime();
        ((android.widget.EditText) fabu.findViewById(R.id.input_edit)).setText(text);
        fabu.findViewById(R.id.send_button).performClick();
        waitFor(() -> "发布成功!".equals(lastToast()));
        assertTrue(fabu.isFinishing());

        // the next push brings it into the class's notice list
        pushNoticeShown();
        // The newest notice is listed first, at position 0.
        assertEquals(text, texts(noticeRow(openNotices(), 0).findViewById(R.id.notice_content)).trim());
    }
}
