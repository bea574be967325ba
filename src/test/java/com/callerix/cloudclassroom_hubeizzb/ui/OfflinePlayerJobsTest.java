/*
 * Exercises the lesson players on courses opened through DownloadJobsTest's helpers. These are
 * SingleVideoActivity for local and streamed media, its hand-off to AudioService when the app
 * leaves the foreground, StudyCourseActivity's slides, outline, thumbnails and nav panel, and
 * PDFActivity for lessons and material files. Players are launched with the extras a course page
 * builds, read from LearningDatabase. Foreground state is faked through the ActivityManager
 * shadow's task list. Downloads are waited on until status 5 before local files are played, and
 * saved progress is read back through findScormByScoId.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import static com.callerix.cloudclassroom_hubeizzb.ui.DownloadJobsTest.openMyCourse;
import static com.callerix.cloudclassroom_hubeizzb.ui.DownloadJobsTest.status;
import static com.callerix.cloudclassroom_hubeizzb.ui.DownloadJobsTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.callerix.cloudclassroom_hubeizzb.AppTestBase;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import app.data.LearningDatabase;

import java.util.Collections;

/** J27-J30: the offline player, background audio, the three-screen course and the PDF viewer. */
public class OfflinePlayerJobsTest extends AppTestBase {

    private static LearningDatabase db() {
        return LearningDatabase.getInstance(app());
    }

    /** The intent DownloadManagerActivity.openSingleVideo builds for a lesson. */
    private static Intent playerIntent(String courseScoId, int courseId) {
        Bundle extras = new Bundle();
        // The keys "scrom" and "course" are what the player reads. Both rows are fetched from the
        // database at call time, so they include whatever an earlier download changed.
        extras.putSerializable("scrom", db().findScormByScoId(courseScoId));
        extras.putSerializable("course", db().getActiveCourse(courseId));
        return new Intent(app(), SingleVideoActivity.class).putExtras(extras);
    }

    /** Whether the app's task is on top (what isAppInForeground2/3 read). */
    private static void setForeground(boolean foreground) {
        // Only one task is faked. Its top activity belongs to the app's own package when
        // foreground is true and to a launcher package otherwise.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(foreground ? app().getPackageName() : "com.android.launcher", "Top");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
    }

    @Test
    public void j27_offlinePlayerPlaysLocalThenStreamsPausesSeeksSwitchesClarityAndSavesProgress() {
        CourseDetailOneActivity page = openMyCourse(101);
        // The first visible download control on course 101's page is tapped, and the test waits
        // for 101_R002 to reach status 5. The player then opens the local copy.
        visible(page.getWindow().getDecorView(), R.id.containerDownload).get(0).performClick();
        waitFor(() -> status("101_R002") == 5);
        setForeground(true);

        SingleVideoActivity player = Robolectric.buildActivity(SingleVideoActivity.class,
                playerIntent("101_R002", 101)).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);
        // A downloaded lesson plays from its course directory, here C101/sco002, file 1.mp4.
        assertEquals(MyApplication.getCourseDir("C101", "sco002") + "/1.mp4", shadowVideo.getVideoURIString());
        assertEquals("Lesson 1.1 The founding years", ((TextView) player.findViewById(R.id.titleText)).getText().toString());
        assertTrue(video.isPlaying());

        // pause, resume, drag the seek bar
        player.findViewById(R.id.playButton).performClick();
        // The same play button toggles: the first click pauses and the second resumes.
        assertFalse(video.isPlaying());
        player.findViewById(R.id.playButton).performClick();
        assertTrue(video.isPlaying());
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // onProgressChanged is called directly with fromUser true. The progress is in seconds, so
        // 42 puts the video at 42000 ms.
        player.onProgressChanged(seekBar, 42, true);
        assertEquals(42000, video.getCurrentPosition());

        // the lesson list
        player.findViewById(R.id.directoryButton).performClick();
        // The lesson list opens as a popup and is the latest one the application shadow saw. It is
        // dismissed so that later checks do not meet it.
        PopupWindow list = shadowOf((Application) app()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        list.dismiss();

        // the end of a lesson plays the next one, streamed, and the clarity can be switched there
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertEquals("http://www.course-media.example/tm/course/C101/sco003/1.mp4", shadowVideo.getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.definitionText).getVisibility());
        ((RadioButton) player.findViewById(R.id.lowRadio)).setChecked(true);
        // Choosing low clarity reloads the same lesson from its _L file and stores 1 under "key"
        // in the config preferences.
        assertEquals("http://www.course-media.example/tm/course/C101/sco003/1_L.mp4", shadowVideo.getVideoURIString());
        assertEquals(1, player.getSharedPreferences("config", 0).getInt("key", 0));

        // once the stream is prepared, the playing position is saved every second
        shadowVideo.setDuration(600000);
        // The prepared callback is fired by hand once a 600000 ms duration is set. After the seek
        // to 65000 ms, the saved lesson_location becomes 65, that is whole seconds.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        video.seekTo(65000);
        waitFor(() -> db().findScormByScoId("101_R003").getLesson_location() == 65);
    }

    private static void pressNotificationButton(int buttonId) {
        // Sends the broadcast the notification buttons use, action com.mp3.play with a ButtonId.
        // It then idles the main looper so the receiver has run before the caller checks the
        // player. The test uses 2 for play/pause, 3 for next and 1 for previous.
        app().sendBroadcast(new Intent("com.mp3.play").putExtra("ButtonId", buttonId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertPlaying(String url) {
        // AudioService keeps its MediaPlayer in a static field. The check compares that player's
        // data source with one built from the expected URL.
        assertEquals(DataSource.toDataSource(url), shadowOf(AudioService.mediaPlayer).getDataSource());
    }

    @Test
    public void j28_audioGoesOnInTheBackgroundWithNotificationButtonsAndComesBack() {
        openMyCourse(105);
        setForeground(true);
        // Every source reports a 600000 ms duration and no preparation delay, so the shadow player
        // accepts seeks such as 30000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ActivityController<SingleVideoActivity> controller = Robolectric.buildActivity(SingleVideoActivity.class,
                playerIntent("105_R002_mp3", 105)).setup();
        SingleVideoActivity player = controller.get();
        VideoView video = (VideoView) player.findViewById(R.id.videoView);
        // Course 105 was not downloaded in this test, so the audio lesson streams through the same
        // VideoView used for video.
        assertEquals("http://www.course-media.example/tm/course/C105/sco002/1.mp3", shadowOf(video).getVideoURIString());
        video.seekTo(30000);

        // the app goes to the background while the audio plays: AudioService takes it over
        setForeground(false);
        // Foreground is switched off before pause and stop, so the stopping page sees the app as
        // in the background and starts AudioService.
        controller.pause().stop();
        Intent audio = shadowOf(player).getNextStartedService();
        // Queued NetworkStateService starts are skipped. The first other start must be
        // AudioService.
        while (audio.getComponent().getClassName().endsWith("NetworkStateService")) {
            audio = shadowOf(player).getNextStartedService();
        }
        assertEquals(AudioService.class.getName(), audio.getComponent().getClassName());
        // The captured intent is run by hand through create and one start command. The service
        // must resume at 30 s, the page's position, and it plays from the classroom host rather
        // than the course-media host.
        Robolectric.buildService(AudioService.class, audio).create().startCommand(0, 1);
        assertTrue(AudioService.mediaPlayer.isPlaying());
        assertEquals(30, AudioService.mediaPlayer.getCurrentPosition() / 1000);
        assertPlaying("http://www.classroom.example/tm/course/C105/sco002/1.mp3");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 200 is the notification id the service must have posted.
        assertNotNull(shadowOf(notifications).getNotification(200));

        // notification buttons: play/pause, next, previous
        pressNotificationButton(2);
        assertFalse(AudioService.mediaPlayer.isPlaying());
        pressNotificationButton(2);
        assertTrue(AudioService.mediaPlayer.isPlaying());
        pressNotificationButton(3);
        assertEquals("105_R003_mp3", AudioService.currentScoId);
        assertPlaying("http://www.classroom.example/tm/course/C105/sco003/1.mp3");
        pressNotificationButton(1);
        assertEquals("105_R002_mp3", AudioService.currentScoId);
        // This seek gives the page a position, 45 s, to take back from the service.
        AudioService.mediaPlayer.seekTo(45000);
        shadowOf(Looper.getMainLooper()).idle();

        // back in the app the page takes the audio back where the service was
        setForeground(true);
        // Restart, start and resume run the page's return path. The service player must then be
        // paused, and the page must play sco002 again from 45 s.
        controller.restart().start().resume();
        assertFalse(AudioService.mediaPlayer.isPlaying());
        assertEquals("http://www.course-media.example/tm/course/C105/sco002/1.mp3", shadowOf(video).getVideoURIString());
        assertEquals(45, video.getCurrentPosition() / 1000);
        assertTrue(video.isPlaying());
    }

    /** Taps the lesson row with this title in the course page's directory and returns the screen it opens. */
    private static Intent openLessonRow(CourseDetailOneActivity page, String title) {
        // Only visible directoryRoot rows are searched, each matched against all of its texts.
        // After the click, the next started activity is returned. It is null when the tap started
        // nothing, as for a lesson the tap only sends to download.
        for (View row : visible(page.getWindow().getDecorView(), R.id.directoryRoot)) {
            if (texts(row).contains(title)) {
                row.performClick();
                return shadowOf(page).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static PopupWindow tapForPopup(View button) {
        button.performClick();
        return shadowOf((Application) app()).getLatestPopupWindow();
    }

    private static void tapItem(ListView list, int position) {
        // populateItems makes the shadow create the row views, so getChildAt(position) is not
        // null. The click then passes that row, its position and its adapter id.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void j29_threeScreenCourseShowsSlidesOutlineThumbnailsAndNavAlongTheAudio() {
        CourseDetailOneActivity page = openMyCourse(103);
        visible(page.getWindow().getDecorView(), R.id.containerDownload).get(0).performClick();
        // Course 103's first lesson is downloaded before its row is tapped, so the row opens
        // StudyCourseActivity with the local 1.mp3.
        waitFor(() -> status("103_R002") == 5);
        Intent intent = openLessonRow(page, "Lesson 1.1 Data governance");
        assertEquals(StudyCourseActivity.class.getName(), intent.getComponent().getClassName());
        StudyCourseActivity study = Robolectric.buildActivity(StudyCourseActivity.class, intent).setup().get();
        VideoView audio = (VideoView) study.findViewById(R.id.video_view);
        String dir = MyApplication.getCourseDir("C103", "sco002");
        assertEquals(dir + "/1.mp3", shadowOf(audio).getVideoURIString());
        TextView indicator = (TextView) study.findViewById(R.id.page_indicator);
        // The indicator shows current page over page count. The played PDF has two pages.
        assertEquals("1/2", indicator.getText().toString());

        // outline from data.xml; a section tap moves the audio to its time
        PopupWindow outline = tapForPopup(study.findViewById(R.id.menu_button));
        ExpandableListView sections = (ExpandableListView) outline.getContentView().findViewById(R.id.menu_expand_list);
        shadowOf(sections).populateItems();
        String outlineText = texts(sections);
        assertTrue(outlineText, outlineText.contains("一、导入") && outlineText.contains("二、要点"));
        // Group 1 is the second outline section. Its flat position is passed with id 1, and the
        // audio must land at 8000 ms.
        sections.performItemClick(sections.getChildAt(1), sections.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertEquals(8000, audio.getCurrentPosition());
        outline.dismiss();

        // the next slide moves the audio to that slide's time in data.xml
        study.findViewById(R.id.pager_next).performClick();
        // Moving to the last slide changes the indicator from 1/2 to 2/2.
        assertEquals("2/2", indicator.getText().toString());

        // thumbnails: one per page of the played PDF
        PopupWindow thumbs = tapForPopup(study.findViewById(R.id.thumb_button));
        assertEquals(2, ((ListView) thumbs.getContentView().findViewById(R.id.thumb_list)).getAdapter().getCount());
        thumbs.dismiss();

        // nav panel from course.xml: the handout entry shows its PDF and its children, the play entry goes back
        PopupWindow nav = tapForPopup(study.findViewById(R.id.nav_button));
        ListView navList = (ListView) nav.getContentView().findViewById(R.id.nav_list);
        assertEquals(2, navList.getAdapter().getCount());
        // Item 1 is the handout entry. It pauses the audio and shows the PDF container with two
        // page rows. Item 0, the play entry, brings pdf_frame back.
        tapItem(navList, 1);
        assertFalse(audio.isPlaying());
        ListView pages = (ListView) study.findViewById(R.id.pdf_thumb_list);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, study.findViewById(R.id.pdf_container).getVisibility());
        tapItem(navList, 0);
        assertEquals(View.VISIBLE, study.findViewById(R.id.pdf_frame).getVisibility());

        // leaving saves the lesson position
        audio.seekTo(12000);
        // onPause is called directly. The 12000 ms position is stored as 12 seconds in the
        // lesson's row.
        study.onPause();
        assertEquals(12, db().findScormByScoId("103_R002").getLesson_location());
    }

    private static Intent material(String name) {
        // A material is opened by file name alone, and the file must sit in getResourceDir.
        return new Intent(app(), PDFActivity.class).putExtra("name", name);
    }

    private static void writeMaterial(String name, String text) throws Exception {
        // The directory is created first. ISO-8859-1 maps each character to one byte, so the file
        // holds the text exactly.
        java.io.File dir = new java.io.File(MyApplication.getResourceDir());
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, name).toPath(), text.getBytes("ISO-8859-1"));
    }

    @Test
    public void j30_pdfViewerShowsLessonPdfAndMaterials() throws Exception {
        CourseDetailOneActivity page = openMyCourse(102);
        // The title is read from the database, so the row search matches whatever name the lesson
        // carries.
        String title = db().findScormByScoId("102_R002").getSco_name();
        assertEquals(null, openLessonRow(page, title));      // not downloaded yet: the tap downloads it
        waitFor(() -> status("102_R002") == 5);
        Intent lesson = openLessonRow(page, title);
        // The intent from the second tap opens the downloaded lesson. The viewer shows the lesson
        // name as its title and two pages.
        PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, lesson).setup().get();
        assertEquals(title, ((TextView) viewer.findViewById(R.id.mold_title)).getText().toString());
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.page_indicator)).getText().toString());
        assertEquals(2, ((ListView) viewer.findViewById(R.id.pdfListView)).getAdapter().getCount());
    }

    private static boolean alertShown(String message) {
        // Every shown dialog is scanned, since each failed viewer adds its own. The match is
        // dismissed, so a later search for the same message, as for notes.pdf after missing.pdf is
        // set up, cannot succeed on the old dialog.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                d.dismiss();
                return true;
            }
        }
        return false;
    }

    @Test
    public void j30_materialsAndUnreadableFiles() throws Exception {
        // three pages in a compressed object stream, as PDFBox writes them; the last two inherit their size from the page tree
        java.io.File dir = new java.io.File(MyApplication.getResourceDir());
        dir.mkdirs();
        try (org.apache.pdfbox.pdmodel.PDDocument pdf = new org.apache.pdfbox.pdmodel.PDDocument()) {
            // Page 0 keeps its own 300x400 box. Pages 1 and 2 have their default boxes removed, so
            // they take 500x250 from the page tree.
            pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage(new org.apache.pdfbox.pdmodel.common.PDRectangle(300, 400)));
            pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            pdf.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            pdf.getPages().getCOSObject().setItem(org.apache.pdfbox.cos.COSName.MEDIA_BOX,
                    new org.apache.pdfbox.pdmodel.common.PDRectangle(500, 250).getCOSArray());
            pdf.getPage(1).getCOSObject().removeItem(org.apache.pdfbox.cos.COSName.MEDIA_BOX);
            pdf.getPage(2).getCOSObject().removeItem(org.apache.pdfbox.cos.COSName.MEDIA_BOX);
            pdf.save(new java.io.File(dir, "handbook.pdf"));
        }
        // The saved bytes must contain /ObjStm, which shows the pages really sit in an object
        // stream.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "handbook.pdf").toPath()), "ISO-8859-1").contains("/ObjStm"));
        // A document with no pages and a text file named .pdf are two unreadable cases. A file
        // that does not exist is the third.
        try (org.apache.pdfbox.pdmodel.PDDocument none = new org.apache.pdfbox.pdmodel.PDDocument()) {
            none.save(new java.io.File(dir, "empty.pdf"));
        }
        writeMaterial("notes.pdf", "plain text, not a PDF");

        PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, material("handbook.pdf")).setup().get();
        assertEquals("资料", ((TextView) viewer.findViewById(R.id.mold_title)).getText().toString());
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.page_indicator)).getText().toString());
        // each page keeps its aspect ratio at screen width
        ListView pages = viewer.findViewById(R.id.pdfListView);
        int width = MyApplication.getScreenWidth();
        // Height is screen width scaled by the page's height over width. On a 1080-pixel screen,
        // page 0 is 1080*400/300 = 1440 and page 2 is 1080*250/500 = 540, using integer division.
        assertEquals(width * 400 / 300, pages.getAdapter().getView(0, null, pages).findViewById(R.id.pageImage).getLayoutParams().height);
        assertEquals(width * 250 / 500, pages.getAdapter().getView(2, null, pages).findViewById(R.id.pageImage).getLayoutParams().height);

        // The empty document must give error 1. The text file and the missing file must both give
        // error 2.
        Robolectric.buildActivity(PDFActivity.class, material("empty.pdf")).setup();
        assertTrue(alertShown("解析文件错误1!"));
        Robolectric.buildActivity(PDFActivity.class, material("notes.pdf")).setup();
        assertTrue(alertShown("解析文件错误2!"));
        Robolectric.buildActivity(PDFActivity.class, material("missing.pdf")).setup();
        assertTrue(alertShown("解析文件错误2!"));
    }
}
