/*
 * Shows one course: a VideoView player for its chapters, the course summary and a ViewPager of tab
 * fragments underneath. onCreate reads the course id from the intent. initCourse then either
 * reuses the stored course or first fetches the course JSON, and in both cases loads
 * imsmanifest.xml, stores the chapters through dataParser and calls initCoursePage to build the
 * pager and size the panels. Playback runs through selectScorm, playScorm and playNextScorm, while
 * a per-second TimerTask writes session time and lesson location to dataManager and posts
 * messageHandler codes that refresh progress or hide the controls. The shared fields currentScorm,
 * currentScoId, selectedScoId and savedPosition link the player, the directory lists and the
 * lifecycle callbacks. For courseware type 7 in audio mode, onStop hands playback to AudioService
 * and onResume takes it back.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.MediaPlaySerializable;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.SyncData;
import com.callerix.cloudclassroom_hubeizzb.bean.SyncDataClass;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.EvaluateFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.MiniReadFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.RecommendBookFragment;
import com.callerix.cloudclassroom_hubeizzb.view.MyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.adapter.CourseDirectoryAdapter;
import app.adapter.FragmentListAdapter;

import app.util.DateUtils;
import util.DensityUtil;
import app.util.DialogUtils;
import app.util.DownloadDialogs;
import app.util.FileUtils;

import app.widget.MessageDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程详情
 */
public class CourseDetailOneActivity extends BaseActivity implements
        SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener,
        View.OnTouchListener {

    /**
     * Overlay holding the quality radio group. A tap on qualityText opens it, and it closes when
     * it is tapped itself, when a quality is chosen in qualityGroup, or when fullscreen is left.
     */
    @ViewInject(R.id.qualityPanel)
    LinearLayout qualityPanel;
    /**
     * The listener set in setupQualityListener writes the chosen rate to prefs under "key" (1 low,
     * 2 normal, 3 high) and reloads the stream only while in fullscreen.
     */
    @ViewInject(R.id.qualityGroup)
    RadioGroup qualityGroup;
    /**
     * The labels of these three buttons are copied into qualityText. initCoursePage checks the
     * button matching the stored rate when the course's definition is 1.
     */
    @ViewInject(R.id.qualityButtonLow)
    RadioButton lowQualityButton;
    @ViewInject(R.id.qualityButtonNormal)
    RadioButton normalQualityButton;
    @ViewInject(R.id.qualityButtonHigh)
    RadioButton highQualityButton;

    /**
     * Gets ScrollBounceTouchListener in initCoursePage. Several tab handlers hide it while
     * contentLayout is resized and show it again afterwards.
     */
    @ViewInject(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Page indices match currentTab: 0 intro and 1 directory, then 2 and 3 evaluate and notes. For
     * courseware type 7, pages 2 to 4 are a second directory, the recommended-book page and the
     * mini-read page.
     */
    @ViewInject(R.id.viewPager)
    MyViewPager viewPager;

    // 列表和选项卡
    @ViewInject(R.id.paper2layout)
    LinearLayout tabLayout;
    /**
     * initCoursePage overwrites the labels of this tab, tabEvaluate and tabNotes unless
     * coursewareType is 7, so for type 7 the layout's own texts stay.
     */
    @ViewInject(R.id.directoryTab)
    TextView tabDirectory;
    @ViewInject(R.id.extraTab)
    TextView tabExtra;
    /**
     * Made visible only when course.getIs_test() is not 0. Tapping it opens LocalCelaWebActivity
     * with this course's id.
     */
    @ViewInject(R.id.testButton)
    ImageView testButton;
    @ViewInject(R.id.eluateTab)
    TextView tabEvaluate;
    @ViewInject(R.id.notesTab)
    TextView tabNotes;
    @ViewInject(R.id.introTab)
    TextView tabIntro;
    /**
     * The playlist popup drops down below this view, and tapping it plays the next chapter through
     * playNextScorm.
     */
    @ViewInject(R.id.playListAnchor)
    TextView catalogAnchor;

    /**
     * adjustIndicatorWidth sets its width and starting margin to one quarter, or one fifth for
     * type 7, of the screen width. onPageScrolled moves its leftMargin as the user drags.
     */
    @ViewInject(R.id.tabIndicator)
    ImageView tabIndicator;

    // 媒体控件
    @ViewInject(R.id.progressBar)
    SeekBar progressBar;
    /**
     * Shown in portrait, while timeText is shown in fullscreen. updateProgressDisplay writes the
     * same "mm:ss/mm:ss" text into both, so switching modes needs no refresh.
     */
    @ViewInject(R.id.timeDisplay)
    TextView timeDisplay;
    /**
     * With the mask below, it covers the idle player. A tap starts the first chapter for enrolled
     * users, and playScorm hides both views when a chapter loads.
     */
    @ViewInject(R.id.centerStartIcon)
    ImageView centerStartIcon;
    @ViewInject(R.id.centerStartMask)
    ImageView centerStartMask;
    @ViewInject(R.id.playButton)
    ImageView playButton;
    /**
     * Receives the playing chapter's sco name from playScorm and from selectPlayingItem.
     */
    @ViewInject(R.id.scoTitle)
    TextView scoTitleText;

    /**
     * Its height, read 300 ms after initCoursePage into infoHeight, is the base of every content
     * height calculation.
     */
    @ViewInject(R.id.courseInfoLayout)
    LinearLayout infoLayout;
    /**
     * Its height is replaced by each of the adjust and update methods as tabs change or fragments
     * report their heights.
     */
    @ViewInject(R.id.panelContentLayout)
    LinearLayout contentLayout;
    /**
     * Shown when playScorm or a quality change sets a new URI, and hidden in onPrepared once the
     * stream can play.
     */
    @ViewInject(R.id.videoLoadingLayout)
    LinearLayout loadingLayout;

    @ViewInject(R.id.videoContainer)
    FrameLayout videoContainer;
    @ViewInject(R.id.courseHeader)
    RelativeLayout headerLayout;

    /**
     * Message 789 hides this bar and controlBar unless the directory popup is showing. controlBar
     * is only shown again when in fullscreen.
     */
    @ViewInject(R.id.potraitControls)
    RelativeLayout topControls;
    @ViewInject(R.id.landscapeControls)
    RelativeLayout controlBar;
    @ViewInject(R.id.videoView)
    VideoView videoView;
    /**
     * Touches reach this activity's onTouch and then gestureDetector, where vertical drags change
     * the music volume.
     */
    @ViewInject(R.id.videoTouchLayout)
    RelativeLayout touchLayout;
    /**
     * Made visible in initCoursePage only for courseware types 1 and 7. Its measured height
     * replaces tabHeight in the height methods when bottomBarVisible is 1.
     */
    @ViewInject(R.id.bottomBar)
    LinearLayout bottomBar;
    @ViewInject(R.id.lowerPanel)
    LinearLayout lowerPanel;

    /**
     * Shown only in fullscreen, for a chapter that is not downloaded, when the course definition
     * is non-zero, and not in type 7 audio mode.
     */
    @ViewInject(R.id.qualityText)
    TextView qualityText;
    @ViewInject(R.id.fullscreenButton)
    ImageView fullscreenButton;

    @ViewInject(R.id.titlebar_label)
    TextView titleLabel;

    @ViewInject(R.id.timeText)
    TextView timeText;

    @ViewInject(R.id.bottomLayout)
    LinearLayout bottomLayout;

    /**
     * onCreate sets its label from the enrollment state. A tap asks to unenroll an enrolled user
     * or requests enrollment otherwise.
     */
    @ViewInject(R.id.elective)
    TextView enrollText;

    // 课程信息界面控件
    @ViewInject(R.id.courseInfoText)
    TextView courseNameText;
    @ViewInject(R.id.ratingBar)
    RatingBar ratingBar;
    @ViewInject(R.id.comment_count)
    TextView commentCountText;
    @ViewInject(R.id.electiveCount)
    TextView electiveCountText;

    /**
     * Heights reported by fragments through onPanelHeightChanged. videoHeight feeds
     * adjustPanelHeightMin and panelHeight feeds updateContentHeight.
     */
    int videoHeight = 0;
    int panelHeight = 0;
    int notesHeight = 0;
    int extraHeight = 0;

    /**
     * Page the pager last settled on, set in setupPager and onPageSelected. onPageScrolled uses it
     * as the page a drag starts from.
     */
    private int currentPage;

    /**
     * Tab index set by tab clicks and onPageSelected. It decides which height method
     * onPanelHeightChanged runs, and whether reaching the bottom of the scroll view hides the
     * tabs.
     */
    private int currentTab;
    /**
     * While true, showControls does not queue the 5-second hide. Opening the playlist popup sets
     * it, and closing the popup clears it in PopupDismissListener.
     */
    private boolean controlsLocked = true;
    /**
     * Read once in onCreate from dataManager.isUserCourse to choose the enrollText label. The
     * click handler queries dataManager again instead of reading this field.
     */
    boolean enrolled;

    /**
     * Filled by setupPager. Its order defines the page index of each fragment.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private FragmentListAdapter pagerAdapter;

    // 课程相关数据
    public Scorm currentScorm;
    public Course course;
    public String courseId;
    public String courseNo;
    /**
     * Copied from the course. Types 1 and 7 turn on the player panels and height adjustments, and
     * 7 adds a fifth tab and the audio mode. fetchCourseData rewrites type 6 to 1 before saving.
     */
    public int coursewareType = 0;

    /**
     * Last known playback position in seconds. The progress task, updateProgressDisplay and
     * quality switches write it, and completion resets it to 0. It is saved as the lesson location
     * when a chapter is left or the screen stops.
     */
    private int currentSeconds = 0;
    private int positionSeconds = 0;
    private int durationSeconds = 0;

    // 播放状态
    private boolean wasPlaying;
    /**
     * Set to 1 by initCoursePage for type 7 when the first scorm is a group. The height methods
     * then add bottomBar's measured height instead of tabHeight.
     */
    public int bottomBarVisible;
    /**
     * resumePlayback compares this id with currentScoId to decide between resuming in place and
     * switching chapters. While it is null, which means nothing has played yet, resumePlayback
     * does nothing.
     */
    private String selectedScoId;
    private String currentScoId;
    /**
     * Computed once on the first global layout in initCoursePage.
     */
    public int contentOffset = 0;
    public int spareOffset = 0;
    /**
     * From the intent extra "assign_id", default -1.
     */
    int assignId = -1;

    /**
     * Playback position in milliseconds, set on pause and by every SeekBar change. resumePlayback
     * and onRestart seek to it, then reset it to -1 so later resumes do not jump back. onStop
     * passes it to AudioService.
     */
    private int savedPosition;
    /**
     * Seconds loaded from dataManager.getLessonLocation. playScorm seeks to it times 1000 before
     * starting.
     */
    private int resumePosition;
    /**
     * Starts from the chapter's stored session time and grows by one for each second of playback
     * counted by the progress task.
     */
    private int sessionSeconds;
    /**
     * URI or local path last given to VideoView by playScorm. Message 998 and showLeaveDialog act
     * only when it contains the course server prefix.
     */
    private String currentUrl;

    /**
     * Daemon timer used to dismiss loadingDialog 2 seconds after initCoursePage runs.
     */
    private Timer scheduler = new Timer(true);

    // 播放控制
    private Timer progressTimer;
    private TimerTask progressTask;

    // 手势控制
    private int screenWidth;
    /**
     * screenWidth above and this field hold the display size in pixels as read in onCreate.
     */
    private int screenHeight;
    private int seekOffset = 0;
    /**
     * Toggled by the fullscreen button and by exitFullscreen. The back key leaves fullscreen
     * instead of finishing while it is true.
     */
    private boolean isFullscreen = false;
    private boolean touchDown = false;
    /**
     * 1 once a scroll follows a down event, and back to 0 on ACTION_UP in onTouch. Only mode 1
     * changes the volume.
     */
    private int scrollMode = 0;

    private GestureDetector gestureDetector;

    // 音量控制
    private AudioManager audioManager;
    /**
     * Limits of STREAM_MUSIC read in onCreate. currentVolume is read again at every scroll step,
     * so outside changes are picked up.
     */
    private int maxVolume;
    private int currentVolume;

    /**
     * Created from prefs in onCreate. The quality listener commits the chosen rate through it.
     */
    private SharedPreferences.Editor prefsEditor;

    private InputMethodManager inputManager;

    // 目录弹窗
    public PopupWindow directoryPopup;
    private CourseDirectoryAdapter directoryAdapter;

    /**
     * Copy of screenWidth set in adjustIndicatorWidth and divided by 4 or 5 to place the tab
     * indicator.
     */
    private int pageWidth;

    private IntroFragment introFragment;
    private EvaluateFragment evaluateFragment;
    private NotesFragment notesFragment;
    private DirectoryFragment directoryFragment;
    private DirectoryFragment miniDirectoryFragment;
    private MiniReadFragment miniReadFragment;
    private RecommendBookFragment webFragment;
    /**
     * Non-null only after onStop has started AudioService. stopAudioService stops the service and
     * clears it.
     */
    private Intent audioIntent;

    /**
     * Implemented by the directory fragments. index is the group and position the child, where -1
     * means the group row itself.
     */
    public interface DirectoryListener {
        void selectItem(boolean expand, int index, int position);
    }

    private DirectoryListener directoryListener;
    private DirectoryListener secondDirectoryListener;// 迷你选课界面的目录监听器

    /**
     * Flag 0 stores the main listener and any other flag the second one. selectDirectoryItem calls
     * the second one only for courseware type 7.
     */
    public void setDirectoryListener(int flag, DirectoryListener listener) {
        if (flag == 0) {
            this.directoryListener = listener;
        } else {
            this.secondDirectoryListener = listener;
        }
    }

    /**
     * Shared list that loadDirectories refills in place when passed this reference. playNextScorm,
     * selectScorm, selectPlayingItem, the center start button and onStop all read it. Callers that
     * pass null get a separate list and leave this one untouched.
     */
    private ArrayList<Directory> directories = new ArrayList<Directory>();

    /**
     * Registered with MyApplication in onCreate. Timer threads post codes here so that view
     * changes run on the thread that created the handler, the one running onCreate.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 789:
                    // 789 hides both control bars, but leaves them while the directory popup is
                    // open so the list stays usable.
                    if (directoryPopup == null || !directoryPopup.isShowing()) {
                        if (topControls != null) {
                            topControls.setVisibility(View.GONE);
                            controlBar.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 987:
                    // 987 turns the VideoView's millisecond values into seconds for the progress
                    // bar and time labels.
                    updateProgressDisplay(videoView.getCurrentPosition() / 1000,
                            videoView.getDuration() / 1000);
                    updatePlayIcon();
                    break;
                case 998:
                    // 998 pauses only while a URL containing the server course prefix is playing,
                    // so downloaded files keep playing.
                    if (videoView.isPlaying()
                            && currentUrl
                            .contains("http://www.courses.example/tm/course/")) {
                        pausePlayback();
                    }
                    break;
                case 999:
                    showLeaveDialog();
                    break;
                case 500:// 5秒后隐藏控制栏
                    // 500 starts a one-shot daemon timer that sends 789 after 5000 ms and then
                    // cancels itself. playScorm sends 500 every time a chapter starts.
                    final Timer timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            messageHandler.sendEmptyMessage(789);
                            timer.cancel();
                        }
                    }, 5000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both are measured 300 ms after initCoursePage. Until then they are 0, so a height method
     * called earlier sets contentLayout's height to 0 or to a lone fragment height.
     */
    private int infoHeight;
    private int tabHeight;

    /**
     * 切换点播模式和音频模式时，重新加载播放数据
     */
    public int getMediaMode() {
        if (currentTab == 1 && AudioService.noIndex == -1
                || AudioService.noIndex == 0) {
            AudioService.noIndex = 0;
        } else if (currentTab == 2 && AudioService.noIndex == -1
                || AudioService.noIndex == 1) {
            AudioService.noIndex = 1;
        }
        return AudioService.noIndex;
    }

    /**
     * 加载目录
     */
    public List<Directory> loadDirectories(List<Directory> directories) {
        List<Scorm> topScorms = dataManager.findScormsByCourse(course.getId());

        if (directories == null) {
            directories = new ArrayList<Directory>();
        } else {
            directories.clear();
        }

        for (int i = 0; i < topScorms.size(); i++) {
            Scorm topScorm = topScorms.get(i);
            Directory directory = new Directory();
            // 是否是目录
            if (topScorm.getType() == 1) {
                if (getMediaMode() == 1
                        && topScorm.getCourse_sco_id().endsWith("_mp3")) {
                    directory.setmScorm(topScorm);
                    directory.setmScorms(dataManager.findScormsByGroup(topScorm
                            .getCourse_sco_id()));
                    directories.add(directory);
                } else if (getMediaMode() == 0
                        && !topScorm.getCourse_sco_id().endsWith("_mp3")) {
                    directory.setmScorm(topScorm);
                    directory.setmScorms(dataManager.findScormsByGroup(topScorm
                            .getCourse_sco_id()));
                    directories.add(directory);
                }
            }
        }
        return directories;
    }

    /**
     * 刷新课程界面
     */
    public void initCoursePage() {
        List<Scorm> scorms = dataManager.findScormsByCourse(course.getId());
        Scorm startScorm = scorms.get(0);
        if (scorms.size() > 1 && startScorm.getType() == 1) {
            if (coursewareType == 7) {
                bottomBarVisible = 1;
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (scorms.get(1).getType() == 2) {
                startScorm = scorms.get(1);
                currentScorm = startScorm;
            } else {
                startScorm = scorms.get(0);
                currentScorm = startScorm;
            }
        } else {
            currentScorm = startScorm;
        }

        // Rate 2 is the default when nothing is stored. It is applied to the radio buttons only
        // when the course's definition is 1.
        int rate = prefs.getInt("key", 2);
        // 初始化清晰度控制
        if (course.getDefinition() == 1) {
            if (rate == 1) {
                qualityText.setText(lowQualityButton.getText().toString());
                lowQualityButton.setChecked(true);
            } else if (rate == 2) {
                qualityText.setText(normalQualityButton.getText().toString());
                normalQualityButton.setChecked(true);
            } else if (rate == 3) {
                qualityText.setText(highQualityButton.getText().toString());
                highQualityButton.setChecked(true);
            }
        }

        // The task runs on the scheduler thread 2 seconds later and closes the loading dialog
        // shown by initCourse or downloadManifest if it is still open.
        scheduler.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, 2000);
        // 是否有考试
        if (course.getIs_test() != 0) {
            testButton.setVisibility(View.VISIBLE);
        }
        // Types 1 and 7 get the player's bottom bar, and every other type hides it.
        if (coursewareType == 1 || coursewareType == 7) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        enrollText.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        // 初始化偏移值
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            contentOffset = bottomBar.getHeight()
                                    + headerLayout.getHeight()
                                    + enrollText.getHeight();
                            contentOffset = MyApplication.getScreenWidth()
                                    - contentOffset - tabLayout.getHeight();
                        }
                    }
                });

        if (coursewareType != 7) {
            tabDirectory.setText("目录");
            tabEvaluate.setText("评价");
            tabNotes.setText("笔记");
        }
        // 课程信息
        MyApplication.setCurrentCourse(course);
        courseNameText.setText(course.getCourse_name());
        // Rounds the score half up to whole stars: 3.5 gives 4 and 3.4 gives 3.
        BigDecimal b = new BigDecimal(course.getComment_score()).setScale(0,
                BigDecimal.ROUND_HALF_UP);
        ratingBar.setRating(b.intValue());
        commentCountText.setText("(" + course.getComment_count() + ")");
        electiveCountText.setText(course.getElective_count() + "人在学");

        // Delayed 300 ms so infoLayout and tabLayout have been measured. contentLayout then starts
        // at the info height.
        infoLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                infoHeight = infoLayout.getHeight();
                tabHeight = tabLayout.getHeight();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, infoHeight);
                contentLayout.setLayoutParams(layoutParams);
            }
        }, 300);

        scrollView.setOnTouchListener(new ScrollBounceTouchListener());
        // setupPager must run before adjustIndicatorWidth reads coursewareType and sizes the
        // indicator for four or five tabs.
        setupPager();
        adjustIndicatorWidth();
    }


    /**
     * On each move event it checks whether the scroll view is at its bottom, that is whether
     * scrollY + height equals the child's measured height. Example: child 2000 and view 800
     * trigger at scrollY 1200. On tab 2 of type 1 the tabs are then hidden. Returning false lets
     * the scroll view handle the move as usual.
     */
    private class ScrollBounceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (v.getScrollY() + v.getHeight() == scrollView.getChildAt(0)
                        .getMeasuredHeight()) {
                    if (currentTab == 2 && coursewareType == 1) {
                        hideDirectoryPanel();
                    }
                }
            }
            return false;
        }

    }

    /**
     * 根据内容调整视频和列表区域高度
     */
    public void adjustVideoPanelHeight() {
        if (coursewareType == 1 || coursewareType == 7) {
            if (tabLayout.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, infoHeight);
                contentLayout.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams;
                if (bottomBarVisible == 1) {
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, infoHeight
                            + bottomBar.getMeasuredHeight());
                } else {
                    layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, infoHeight
                            + tabHeight);
                }
                contentLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 根据内容调整视频和列表区域高度
     */
    public void updateContentHeight() {
        if (coursewareType == 1 || coursewareType == 7) {
            if (infoHeight < panelHeight) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, panelHeight
                        + tabHeight);
                contentLayout.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, infoHeight
                        + tabHeight);
                contentLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        updatePlayIcon();
    }

    /**
     * 开始播放
     */
    public void resumePlayback() {
        if (selectedScoId == null) {
            return;
        }
        if (selectedScoId.endsWith(currentScoId)) {
            if (dataManager.isCourseDownloaded(currentScoId)
                    || (apiClient.getNetworkType() == 1 || apiClient
                    .getNetworkType() == 2)) {
                videoView.start();
                if (savedPosition != -1) {
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                }
                updatePlayIcon();
            } else {
                DialogUtils.showResToast(activity, R.string.course_load_failed, 0);
            }
        } else {
            currentScoId = selectedScoId;
            playNextScorm();
            updatePlayIcon();
        }
    }

    /**
     * 播放上一个
     */
    public void playPreviousScorm() {
        List<Directory> list = new ArrayList<Directory>();
        List<Scorm> topScorms = dataManager.findScormsByCourse(course.getId());
        for (int i = 0; i < topScorms.size(); i++) {
            Scorm topScorm = topScorms.get(i);
            Directory directory = new Directory();
            if (topScorm.getType() == 1) {
                directory.setmScorm(topScorm);
                directory.setmScorms(dataManager.findScormsByGroup(topScorm
                        .getCourse_sco_id()));
                list.add(directory);
            }
        }
        if (list.size() > 0) {
            for (int count = 0; count < list.size(); count++) {
                if (currentScoId.equals(list.get(count).getmScorm()
                        .getCourse_sco_id())) {
                    if (count == 0) {
                        return;
                    }
                    Scorm previous = list.get(count - 1).getmScorm();
                    playScorm(previous);
                    currentScoId = list.get(count - 1).getmScorm()
                            .getCourse_sco_id();
                    selectDirectoryItem(true, count - 1, -1);
                    return;
                }
                List<Scorm> scorms = list.get(count).getmScorms();
                for (int subCount = 0; subCount < scorms.size(); subCount++) {
                    if (currentScoId
                            .equals(scorms.get(subCount).getCourse_sco_id())) {
                        if (subCount != 0) {
                            playScorm(scorms.get(subCount - 1));
                            currentScoId = scorms.get(subCount - 1)
                                    .getCourse_sco_id();
                            selectDirectoryItem(true, count, subCount - 1);
                            break;
                        }
                        if (subCount == 0 && count == 0) {
                            playButton.setImageResource(R.drawable.player_btn_play);
                            break;
                        }
                        if (subCount == 0 && count != 0) {
                            List<Scorm> previousScorms = list.get(count - 1)
                                    .getmScorms();
                            int last = previousScorms.size() - 1;
                            playScorm(previousScorms.get(last));
                            currentScoId = previousScorms.get(last)
                                    .getCourse_sco_id();
                            selectDirectoryItem(true, count - 1, last);
                        }
                    }
                }
            }
        }
    }

    /**
     * 播放下一个
     */
    public void playNextScorm() {
        if (directoryPopup != null && directoryPopup.isShowing()) {
            directoryPopup.dismiss();
        }
        loadDirectories(directories);
        if (directories.size() > 0) {
            for (int count = 0; count < directories.size(); count++) {
                if (currentScoId.equals(directories.get(count).getmScorm()
                        .getCourse_sco_id())) {
                    if (count == directories.size() - 1) {
                        currentScoId = currentScorm.getCourse_sco_id();
                        playButton.setImageResource(R.drawable.player_btn_play);
                        return;
                    }
                    selectDirectoryItem(true, count + 1, -1);
                    selectScorm(directories.get(count + 1).getmScorm());
                    return;
                }
                List<Scorm> scorms = directories.get(count).getmScorms();
                for (int subCount = 0; subCount < scorms.size(); subCount++) {
                    if (currentScoId
                            .equals(scorms.get(subCount).getCourse_sco_id())) {
                        if (subCount != scorms.size() - 1) {
                            selectDirectoryItem(true, count, subCount + 1);
                            selectScorm(scorms.get(subCount + 1));
                            return;
                        }
                        if (subCount == scorms.size() - 1
                                && count == directories.size() - 1) {
                            currentScoId = currentScorm.getCourse_sco_id();
                            playButton.setImageResource(R.drawable.player_btn_play);
                            return;
                        }
                        if (subCount == scorms.size() - 1
                                && count != directories.size() - 1) {
                            selectDirectoryItem(true, count + 1, 0);
                            selectScorm(directories.get(count + 1).getmScorms()
                                    .get(0));
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 退出视频全屏
     */
    public void exitFullscreen() {
        qualityPanel.setVisibility(View.GONE);
        headerLayout.setVisibility(View.VISIBLE);
        enrollText.setVisibility(View.VISIBLE);

        int width = MyApplication.getScreenWidth();
        controlBar.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(width,
                width * 9 / 16));

        fullscreenButton.setImageResource(R.drawable.player_btn_fullscreen);
        isFullscreen = false;
        timeText.setVisibility(View.GONE);
        timeDisplay.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        qualityText.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullscreen) {
                exitFullscreen();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Same heights as the visible-tabs branch of adjustVideoPanelHeight, applied whether or not
     * the tabs are showing. Used for the notes and later pages.
     */
    public void updateContentPanel() {
        if (coursewareType == 1 || coursewareType == 7) {
            LinearLayout.LayoutParams layoutParams;
            if (bottomBarVisible == 1) {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, infoHeight
                        + bottomBar.getMeasuredHeight());
            } else {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, infoHeight
                        + tabHeight);
            }
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取manifest
     */
    public void downloadManifest() {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://www.courses.example/tm/course/"
                        + courseNo + "/imsmanifest.xml";
                final String localPath = MyApplication.getCourseDir(courseNo)
                        + "/imsmanifest.xml";

                RequestParams params = new RequestParams();
                params.addBodyParameter("signature", fetchServerTime());

                apiClient.getHttpUtils().download(url, localPath,
                        params, new RequestCallBack<File>() {
                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                if (fileExists(localPath)) {
                                    dataParser.saveCourseware(course,
                                            localPath, 0);
                                    syncLearningRecords();
                                    initCoursePage();
                                } else {
                                    loadingDialog.dismiss();
                                    DialogUtils.showCenterToast(activity,
                                            R.string.course_load_failed);
                                }

                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<File> responseInfo) {
                                // 解析章节
                                dataParser.saveCourseware(course, localPath, 0);
                                syncLearningRecords();
                                initCoursePage();
                            }
                        });
            }
        }).start();
    }

    /**
     * 获取课程数据并保存到数据库
     */
    private void fetchCourseData(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String savePath = MyApplication.getCachePath()
                        + "/oneCourse.json";
                RequestParams params = new RequestParams();
                params.addBodyParameter("course_id", courseId);
                params.addBodyParameter("signature", fetchServerTime());

                apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                        "http://www.courses.example/tm/device/course.do",
                        savePath, params,
                        new RequestCallBack<File>() {
                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {
                                loadingDialog.dismiss();
                                DialogUtils.showCenterToast(activity,
                                        R.string.course_load_failed);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<File> responseInfo) {
                                // 解析数据，保存到数据库
                                String jsonString = FileUtils
                                        .readFileToString(savePath);
                                if (FileUtils.isValidJson(jsonString)) {
                                    Gson gson = new Gson();
                                    CourseBean courseBean = gson.fromJson(
                                            jsonString, CourseBean.class);

                                    if (courseBean.getStatus() == 1) {
                                        List<Course> courseList = courseBean
                                                .getCourse();
                                        for (int i = 0; i < courseList.size(); i++) {
                                            // Type 6 is stored as type 1, so the rest of this
                                            // screen treats both alike.
                                            if (courseList.get(i)
                                                    .getCourseware_type() == 6) {
                                                courseList.get(i)
                                                        .setCourseware_type(1);
                                            }
                                            dataManager.deleteCourse(courseList
                                                    .get(i).getId());
                                        }

                                        try {
                                            db.configAllowTransaction(true);
                                            db.saveAll(courseList);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        course = courseList.get(0);
                                        courseNo = course.getCourse_no();
                                        coursewareType = course
                                                .getCourseware_type();
                                        downloadManifest();
                                    } else {
                                        loadingDialog.dismiss();
                                        DialogUtils.showCenterToast(activity,
                                                R.string.course_load_failed);
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    DialogUtils.showCenterToast(activity,
                                            R.string.course_load_failed);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * 同步学习记录
     */
    public void syncLearningRecords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("course_id", courseId);
                params.addBodyParameter("user_course_id", "");
                params.addBodyParameter("signature", fetchServerTime());

                apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                        "http://www.courses.example/tm/device/course!syncData.do",
                        params, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            result);
                                    int status = jsonObject.optInt("status");
                                    if (status == 1) {
                                        String dataJson = jsonObject
                                                .optString("syncData");
                                        dataJson = dataJson.replace("\\", "");

                                        Gson gson = new Gson();
                                        SyncDataClass syncData = gson.fromJson(
                                                dataJson, SyncDataClass.class);
                                        List<SyncData> scormDataList = syncData
                                                .getScorm_data();

                                        if (scormDataList != null) {
                                            Scorm tempScorm = new Scorm();
                                            for (SyncData scormData : scormDataList) {
                                                Scorm localScorm = db.findFirst(
                                                        Scorm.class,
                                                        WhereBuilder.b("course_id", "=", courseId)
                                                                .and("sco_id", "=",
                                                                        courseId + "_"
                                                                                + scormData.getSco_id()));
                                                if (localScorm != null) {
                                                    String lastLearnTime = localScorm
                                                            .getLast_learn_time();
                                                    // The remote location and time replace the local
                                                    // ones when the local time is missing or empty, or
                                                    // when isLearnTimeChanged says the remote time is
                                                    // later or cannot be parsed.
                                                    if (lastLearnTime == null
                                                            || TextUtils.isEmpty(lastLearnTime)
                                                            || isLearnTimeChanged(
                                                            lastLearnTime,
                                                            scormData.getLast_learn_time())) {
                                                        Object[] args = new Object[]{
                                                                scormData.getLesson_location(),
                                                                scormData.getLast_learn_time(),
                                                                courseId,
                                                                courseId + "_"
                                                                        + scormData.getSco_id()};
                                                        db.getDatabase()
                                                                .execSQL(
                                                                        "update scorm set lesson_location=? ,last_learn_time=? where course_id=? and sco_id=?",
                                                                        args);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error,
                                                  String msg) {

                            }
                        });
            }
        }).start();
    }

    /**
     * 隐藏选项卡，内容区域只保留课程信息高度
     */
    public void hideDirectoryPanel() {
        tabLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, infoHeight);
        contentLayout.setLayoutParams(layoutParams);
    }

    /**
     * Unlocks the controls so showControls schedules auto-hide again, then sends 789 to hide them
     * now that the list is closed.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            controlsLocked = false;
            messageHandler.sendEmptyMessage(789);
        }
    }

    public void showDirectoryPanel() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 检查学习时间是否修改
     */
    public Boolean isLearnTimeChanged(String localTime, String remoteTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date localDate;
        Date remoteDate;
        try {
            localDate = sdf.parse(localTime);
            remoteDate = sdf.parse(remoteTime);
            if (remoteDate.getTime() - localDate.getTime() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 在移动网络下播放在线视频时提示用户
     */
    public void showLeaveDialog() {
        if (videoView.isPlaying()
                && currentUrl.contains("http://www.courses.example/tm/course/")) {
            pausePlayback();
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(
                    context);
            builder.setTitle(R.string.mobile_prompt_title);
            builder.setMessage(R.string.mobile_play_message);
            builder.setPositiveButton(R.string.mobile_play_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.setNetworkTipShown(1);
                            resumePlayback();
                            if (dataManager.hasResumableDownloads()) {
                                downloadManager.resumeNextDownload();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.mobile_prompt_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.setNetworkTipShown(1);
                            // 停止所有下载任务
                            List<Download_Course> downloads = dataManager
                                    .findActiveDownloads();
                            for (int i = 0; i < downloads.size(); i++) {
                                String scoId = downloads.get(i).getCourse_sco_id();
                                HttpHandler<File> handler = CourseDownloader.handlers
                                        .get(scoId);
                                if (handler != null) {
                                    handler.cancel();
                                }
                                dataManager.updateCourseStatus(scoId, 4);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            DownloadDialogs.showCancelDownloadDialog(context, dataManager, downloadManager);
        }
    }

    /**
     * ViewUtils.inject in onCreate binds every listed id to this one handler, which switches on
     * the view id.
     */
    @OnClick({R.id.introTab, R.id.directoryTab, R.id.eluateTab,
            R.id.notesTab, R.id.back_btn, R.id.elective, R.id.testButton,
            R.id.fullscreenButton, R.id.playButton, R.id.centerStartIcon,
            R.id.playListAnchor, R.id.playPrev, R.id.backbtn_1,
            R.id.qualityText, R.id.qualityPanel, R.id.playList,
            R.id.centerStartMask, R.id.extraTab})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.centerStartIcon: {
                // The mode is settled first so loadDirectories filters by it. The first child of
                // the first group plays, or the group itself when it has no children. Users who
                // are not enrolled only get a toast.
                getMediaMode();
                if (dataManager.isUserCourse(Integer.parseInt(courseId))) {
                    loadDirectories(directories);
                    if (directories.size() > 0) {
                        List<Scorm> scorms = directories.get(0).getmScorms();
                        Scorm scorm;
                        if (scorms.size() > 0) {
                            scorm = scorms.get(0);
                            selectScorm(scorm);
                        } else {
                            scorm = directories.get(0).getmScorm();
                            selectScorm(scorm);
                        }
                    }
                } else {
                    DialogUtils.showResToast(activity, R.string.enroll_before_study, 0);
                }
                break;
            }
            case R.id.qualityPanel:
                qualityPanel.setVisibility(View.GONE);
                break;
            case R.id.qualityText:
                qualityPanel.setVisibility(View.VISIBLE);
                break;
            case R.id.introTab:
                // Each tab click sets currentTab before changing the page, so the height method
                // and onPageSelected, which setCurrentItem triggers, both see the new tab.
                scrollView.setVisibility(View.GONE);
                currentTab = 0;
                viewPager.setCurrentItem(0);
                adjustPanelHeightMin();
                scrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.directoryTab:
                scrollView.setVisibility(View.GONE);
                currentTab = 1;
                viewPager.setCurrentItem(1);
                updateContentHeight();
                scrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.eluateTab:
                scrollView.setVisibility(View.GONE);
                currentTab = 2;
                viewPager.setCurrentItem(2);
                updateContentHeight();
                scrollView.setVisibility(View.VISIBLE);
                break;
            case R.id.notesTab:
                currentTab = 3;
                viewPager.setCurrentItem(3);
                adjustVideoPanelHeight();
                break;
            case R.id.extraTab:
                currentTab = 4;
                viewPager.setCurrentItem(4);
                updateContentPanel();
                break;
            case R.id.backbtn_1:
                exitFullscreen();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.testButton: {
                // Opens the exam page titled with a fixed label and carrying this course's id.
                Intent intent = new Intent(this, LocalCelaWebActivity.class);
                intent.putExtra("name", "课程考试");
                intent.putExtra("course_id", courseId);
                startActivity(intent);
                break;
            }
            case R.id.fullscreenButton:
                // Landscape sizes the container from MyApplication's screen width and video width.
                // Quality choice is offered only for a chapter not yet downloaded with non-zero
                // definition, and not in type 7 audio mode.
                if (!isFullscreen) {
                    headerLayout.setVisibility(View.GONE);
                    enrollText.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            MyApplication.getScreenWidth(), MyApplication
                            .getVideoWidth()));
                    fullscreenButton.setImageResource(R.drawable.player_btn_exit_fullscreen);
                    controlBar.setVisibility(View.VISIBLE);
                    topControls.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    timeDisplay.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                    if (!dataManager.isCourseDownloaded(currentScorm
                            .getCourse_sco_id())
                            && course.getDefinition() != 0
                            && (coursewareType != 7 || AudioService.noIndex != 1)) {
                        qualityText.setVisibility(View.VISIBLE);
                    } else {
                        qualityText.setVisibility(View.GONE);
                    }
                    isFullscreen = true;
                } else {
                    // Leaving fullscreen repeats exitFullscreen's steps, with the quality panel
                    // closed as well.
                    headerLayout.setVisibility(View.VISIBLE);
                    enrollText.setVisibility(View.VISIBLE);
                    int width = MyApplication.getScreenWidth();
                    controlBar.setVisibility(View.GONE);
                    qualityPanel.setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            width, width * 9 / 16));
                    fullscreenButton.setImageResource(R.drawable.player_btn_fullscreen);
                    isFullscreen = false;
                    timeText.setVisibility(View.GONE);
                    timeDisplay.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    qualityText.setVisibility(View.GONE);
                }
                break;
            case R.id.playButton:
                // Network type 1 resumes at once and type 2 asks first, where cancel only restores
                // the play icon. Any other type calls resumePlayback directly, which plays only a
                // downloaded chapter and otherwise shows a load-failed toast.
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    if (apiClient.getNetworkType() == 1) {
                        resumePlayback();
                    } else if (apiClient.getNetworkType() == 2) {
                        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(
                                context);
                        builder.setTitle(R.string.mobile_prompt_title);
                        builder.setMessage(R.string.mobile_play_message);
                        builder.setPositiveButton(R.string.mobile_play_continue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        resumePlayback();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setNegativeButton(R.string.mobile_prompt_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        playButton.setImageResource(R.drawable.player_btn_play);
                                    }
                                });
                        builder.create().show();
                    } else {
                        resumePlayback();
                    }
                }
                break;
            case R.id.playList: {
                View view = LayoutInflater.from(this).inflate(R.layout.popup_directory, null);
                // screenHeight and screenWidth were read in portrait in onCreate, while the list
                // opens in landscape fullscreen. So the height gives the popup width and the width
                // gives its height. E.g. 1080 × 1920 gives a width of 1920 / 5 * 2 = 768 and a
                // height of 1080 minus both control bars.
                directoryPopup = new PopupWindow(view, screenHeight / 5 * 2,
                        screenWidth - topControls.getHeight()
                                - controlBar.getHeight(), false);
                ExpandableListView playList = (ExpandableListView) view
                        .findViewById(R.id.popupDirectoryList);
                // Focus plus a background drawable let a tap outside close the popup. The back key
                // then closes the popup before the activity sees it.
                directoryPopup.setFocusable(true);

                // 设置点击popwindow外屏幕其它地方消失
                directoryPopup.setBackgroundDrawable(new BitmapDrawable());
                directoryPopup.setAnimationStyle(R.style.DirectoryPopupAnimation);
                directoryPopup.setOnDismissListener(new PopupDismissListener());
                directoryPopup.showAsDropDown(catalogAnchor);
                // Any touch on the popup content also closes it.
                directoryPopup.getContentView().setOnTouchListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                directoryPopup.setFocusable(false);
                                directoryPopup.dismiss();
                                return false;
                            }
                        });

                // Loaded with null so the shared directories list is not cleared while playback
                // code may be using it.
                List<Directory> directories = loadDirectories(null);
                directoryAdapter = new CourseDirectoryAdapter(this, activity,
                        layoutInflater, directories, currentScoId);
                playList.setAdapter(directoryAdapter);
                // Before any group is expanded, the flattened item count equals the group count,
                // so this loop expands every group.
                int groupCount = playList.getCount();
                for (int i = 0; i < groupCount; i++) {
                    playList.expandGroup(i);
                }

                // Highlights the playing entry. A group match selects the group, and a child match
                // selects the child with its group expanded.
                for (int i = 0; i < directories.size(); i++) {
                    if (directories.get(i).getmScorm().getCourse_sco_id()
                            .equals(currentScoId)) {
                        playList.setSelectedGroup(i);
                    }

                    List<Scorm> scorms = directories.get(i).getmScorms();
                    for (int j = 0; j < scorms.size(); j++) {
                        if (scorms.get(j).getCourse_sco_id()
                                .equals(currentScoId)) {
                            playList.setSelectedChild(i, j, true);
                        }
                    }
                }

                // Consuming group clicks keeps groups from collapsing, so the list always stays
                // fully expanded.
                playList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        return true;
                    }
                });

                // Locks the controls and shows them so they stay up for as long as the list is
                // open.
                if ((directoryPopup != null && directoryPopup.isShowing())) {
                    controlsLocked = true;
                    showControls();
                }
                break;
            }
            case R.id.playPrev:
                playPreviousScorm();
                break;
            // The anchor next to the playlist doubles as the next-chapter button.
            case R.id.playListAnchor:
                playNextScorm();
                break;
            case R.id.elective:
                // Enrollment is checked in dataManager at click time. Enrolled users must confirm
                // in a dialog that cannot be cancelled before the request is sent with true;
                // others request at once with false.
                if (dataManager.isUserCourse(Integer.parseInt(courseId))) {
                    AlertDialog.Builder myDialog = new AlertDialog.Builder(
                            activity)
                            .setMessage("是否退选该课程")
                            .setCancelable(false)
                            .setPositiveButton(
                                    activity.getResources().getString(
                                            R.string.unenroll_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            loadingDialog.show();
                                            requestEnrollment(true);
                                        }
                                    })
                            .setNegativeButton(
                                    activity.getResources().getString(
                                            R.string.unenroll_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                        }
                                    });
                    myDialog.show();
                } else {
                    requestEnrollment(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * ElectiveRequest runs on a new thread with this activity and the flag passed in: true from
     * the unenroll confirmation, false for a new enrollment.
     */
    public void requestEnrollment(boolean enrolled) {
        new Thread(new ElectiveRequest(this, enrolled)).start();
    }

    /**
     * 根据内容调整视频和列表区域高度
     */
    public void adjustPanelHeightMin() {
        if (coursewareType == 1 || coursewareType == 7) {
            if (infoHeight < videoHeight) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, videoHeight
                        + tabHeight);
                contentLayout.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, infoHeight
                        + tabHeight);
                contentLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 根据fragment高度，调整控件高度
     *
     * @param type
     * @param height
     */
    public void onPanelHeightChanged(int type, int height) {
        if (type == 1 || type == 5) {
            videoHeight = height;
        } else if (type == 2) {
            panelHeight = height;
        } else if (type == 3) {
            notesHeight = height;
        } else if (type == 4) {
            extraHeight = height;
        }
        if (currentTab == 2 && coursewareType == 1) {
            adjustVideoPanelHeight();
        } else if (currentTab == 1 && coursewareType == 1) {
            updateContentHeight();
        } else if (currentTab == 0
                && (coursewareType == 1 || coursewareType == 7)) {
            if (type == 1) {
                adjustPanelHeightMin();
            } else {
                adjustPanelHeightMin();
            }
        } else if (currentTab == 3 && coursewareType == 1) {
            updateContentPanel();
        } else if ((currentTab == 1 || currentTab == 2) && coursewareType == 7) {
            updateContentHeight();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail_one);
        // Views must be injected before any field below is used.
        ViewUtils.inject(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // INVISIBLE keeps their space in the layout until initCoursePage makes them visible once
        // data is ready.
        enrollText.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.INVISIBLE);
        infoLayout.setVisibility(View.INVISIBLE);
        int width = MyApplication.getVideoWidth();
        // 16:9 from the app's video width: 720 gives 405.
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(width,
                width * 9 / 16));
        // A missing extra gives id 0.
        int id = getIntent().getIntExtra("course_id", 0);

        courseId = id + "";
        titleLabel.setText("课程信息");

        enrolled = dataManager.isUserCourse(id);
        if (enrolled) {
            enrollText.setText("退选该课程");
        } else {
            enrollText.setText("参加该课程");
        }
        assignId = getIntent().getIntExtra("assign_id", -1);
        // Lets other components reach this screen's message codes through MyApplication.
        MyApplication.setMessageHandler(messageHandler);
        gestureDetector = new GestureDetector(this, this);
        touchLayout.setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        touchLayout.setOnTouchListener(this);

        // 获取音量
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        // May be null when the course is not stored yet. initCourse then fetches it when online.
        course = dataManager.getActiveCourse(id);
        prefsEditor = prefs.edit();
        // Runs last because it needs the course, prefsEditor and the injected views.
        initCourse(id);
    }

    /**
     * 初始化课程
     */
    private void initCourse(int courseId) {
        if (apiClient.isNetworkAvailable()) {
            if (course != null) {// 课程已经保存
                MyApplication.setCurrentCourse(course);
                coursewareType = course.getCourseware_type();
                courseNo = course.getCourse_no();
                downloadManifest();
            } else {// 下载课程
                loadingDialog.show();
                fetchCourseData(courseId);
            }
            setupPlayerListeners();
            setupQualityListener();
        } else {
            loadingDialog.dismiss();
            if (course != null) {
                MyApplication.setCurrentCourse(course);
                coursewareType = course.getCourseware_type();
                courseNo = course.getCourse_no();
                String manifestPath = MyApplication.getCourseDir(courseNo)
                        + "/imsmanifest.xml";
                if (fileExists(manifestPath)) {
                    dataParser.saveCourseware(course, manifestPath, 0);
                    initCoursePage();
                } else {
                    DialogUtils.showCenterToast(activity, R.string.course_load_failed);
                }
                setupPlayerListeners();
                setupQualityListener();
            }
        }
    }

    /**
     * Stops the service only when this activity started it, and clears the intent so a second call
     * does nothing.
     */
    private void stopAudioService() {
        if (audioIntent != null) {
            this.stopService(audioIntent);
            audioIntent = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理定时器
        if (progressTask != null) {
            progressTask.cancel();
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        stopAudioService();
        // Reset so the next screen settles the audio or video mode again through getMediaMode.
        AudioService.noIndex = -1;
        pausePlayback();
        // Study records are uploaded in the background only when online and at least one download
        // is stored.
        if (apiClient.isNetworkAvailable()
                && dataManager.findAllDownloads().size() > 0) {
            new ScormSyncTask().execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停播放
        if (videoView.isPlaying()) {
            wasPlaying = true;
            pausePlayback();
        } else {
            wasPlaying = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Seeks only when the player is already playing, then clears the saved position.
        if (videoView.isPlaying() && savedPosition != -1) {
            videoView.seekTo(savedPosition);
            savedPosition = -1;
        }
        updatePlayIcon();
    }

    /**
     * 判断应用是否在前台
     */
    public static boolean isAppInForeground2(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appProcesses = activityManager
                .getRunningTasks(1);
        if (appProcesses.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo foregroundTaskInfo = appProcesses.get(0);

        String foregroundTaskPackageName = foregroundTaskInfo.topActivity
                .getPackageName();
        if (foregroundTaskPackageName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In type 7 audio mode it takes playback back from the service's MediaPlayer. If that
        // player is running it is paused and its chapter is loaded into the VideoView at the same
        // position. Otherwise only the position is copied. Then the id, directory highlight,
        // progress and icon follow the service. The service is stopped whenever the app is in
        // front.
        if (isAppInForeground2(this)) {
            // 从后台音频服务接回播放
            if (coursewareType == 7 && AudioService.noIndex == 1) {
                if (AudioService.mediaPlayer != null) {
                    if (AudioService.mediaPlayer.isPlaying()) {
                        AudioService.mediaPlayer.pause();
                        String playPath = getPlayPath(AudioService.playbackData.mCurrentScorm);
                        videoView.setVideoURI(Uri.parse(playPath));
                        savedPosition = AudioService.mediaPlayer.getCurrentPosition();
                        videoView.seekTo(savedPosition);
                        videoView.start();
                    } else {
                        savedPosition = AudioService.mediaPlayer.getCurrentPosition();
                        videoView.seekTo(savedPosition);
                    }
                    currentScoId = AudioService.playbackData.mCurrentScorm
                            .getCourse_sco_id();
                    if (directoryAdapter != null) {
                        directoryAdapter.setSelectedScoId(currentScoId);
                    }
                    updateProgressDisplay(
                            AudioService.mediaPlayer.getCurrentPosition() / 1000,
                            AudioService.mediaPlayer.getDuration() / 1000);
                    selectPlayingItem();
                    updatePlayIcon();
                }
            }
            stopAudioService();
        }
    }

    /**
     * Also sets currentScorm as a side effect. A download with status 5 plays from its stored
     * path. Otherwise the remote 1.mp3 in the folder named by the first segment of sco_url is
     * used: "ch01/index.html" gives ".../<courseNo>/ch01/1.mp3".
     */
    private String getPlayPath(Scorm scorm) {
        currentScorm = scorm;
        String filePath = "";

        Download_Course download = dataManager.findDownloadCourse(scorm
                .getCourse_sco_id());
        if (download != null && download.getStatus() == 5) {
            filePath = download.getPath();
        } else {
            filePath = "http://www.courses.example/tm/course/"
                    + course.getCourse_no() + "/"
                    + scorm.getSco_url().split("/")[0] + "/1.mp3";
        }
        return filePath;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Brings the play button in line with the player state whenever the screen becomes
        // visible.
        updatePlayIcon();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // For types 1 and 7, once a duration is known, stores the position and counts one more
        // learn time for the current chapter.
        if (course != null) {
            if ((course.getCourseware_type() == 1 || course
                    .getCourseware_type() == 7) && durationSeconds != 0) {
                dataManager.updateLessonLocation(currentSeconds,
                        DateUtils.getCurrentDateTime(), currentScorm.getSco_id());
                dataManager.incrementLearnTimesBySco(currentScorm.getSco_id());
            }
        }
        // 退到后台时交给音频服务继续播放
        if (!isAppInForeground2(this) && coursewareType == 7
                && AudioService.noIndex == 1 && wasPlaying) {
            stopAudioService();
            loadDirectories(directories);

            audioIntent = new Intent(this, AudioService.class);
            audioIntent.putExtra("seekbar_video", "" + savedPosition);
            audioIntent.putExtra("Serializable", new MediaPlaySerializable(
                    course, directories, currentScorm));
            startService(audioIntent);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        touchDown = true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (touchDown) {
            touchDown = false;
            scrollMode = 1;
        }

        // 上下滑动调节音量
        if (scrollMode == 1) {
            final int gestureStart = 2;
            currentVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (distanceY >= DensityUtil.dip2px(this, gestureStart)
                        && currentVolume < maxVolume) {
                    currentVolume += 1;
                    if (currentVolume > maxVolume) {
                        currentVolume = maxVolume;
                    }
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, 1);
                } else if (distanceY <= -DensityUtil.dip2px(this, gestureStart)
                        && currentVolume > 0) {
                    currentVolume -= 1;
                    if (currentVolume < 0) {
                        currentVolume = 0;
                    }
                    audioManager.adjustStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, 1);
                }
                int percent = currentVolume * 100 / maxVolume;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume, 0);
            }
        }

        touchDown = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollMode = 0;
        }
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress * 1000);
        }
        savedPosition = progress * 1000;
        messageHandler.sendEmptyMessage(987);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Example: a screen 1080 wide gives an indicator width and left margin of 270, placing it
     * under the second tab, or 216 for five tabs.
     */
    private void adjustIndicatorWidth() {
        pageWidth = screenWidth;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabIndicator
                .getLayoutParams();
        if (coursewareType != 7) {
            layoutParams.width = pageWidth / 4;
            layoutParams.leftMargin = pageWidth / 4;
        } else {
            layoutParams.width = pageWidth / 5;
            layoutParams.leftMargin = pageWidth / 5;
        }
        tabIndicator.setLayoutParams(layoutParams);
    }

    /**
     * Greys every tab so the caller can highlight just one.
     */
    private void resetTabColors() {
        tabIntro.setTextColor(Color.DKGRAY);
        tabDirectory.setTextColor(Color.DKGRAY);
        tabEvaluate.setTextColor(Color.DKGRAY);
        tabNotes.setTextColor(Color.DKGRAY);
        tabExtra.setTextColor(Color.DKGRAY);
    }

    /**
     * Both fragment lists begin with intro and directory. Other types add evaluate and notes. Type
     * 7 adds a second directory, the recommended-book page and the mini-read page, in that order,
     * which fixes the page indices used in onPageSelected.
     */
    private void setupPager() {
        introFragment = new IntroFragment();
        directoryFragment = new DirectoryFragment(0);

        fragmentList.add(introFragment);
        fragmentList.add(directoryFragment);

        if (coursewareType != 7) {
            evaluateFragment = new EvaluateFragment();
            notesFragment = new NotesFragment();

            fragmentList.add(evaluateFragment);
            fragmentList.add(notesFragment);
        } else {
            miniDirectoryFragment = new DirectoryFragment(1);
            miniReadFragment = new MiniReadFragment();
            webFragment = new RecommendBookFragment();

            fragmentList.add(miniDirectoryFragment);
            fragmentList.add(webFragment);
            fragmentList.add(miniReadFragment);
        }

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),
                fragmentList);
        viewPager.setAdapter(pagerAdapter);

        resetTabColors();
        tabDirectory.setTextColor(getResources().getColor(R.color.course_tab_selected_text));
        // The page change listener is added after this call, so onPageSelected does not run for
        // the starting page. Its colour, currentTab and currentPage are therefore set here by hand.
        viewPager.setCurrentItem(1);
        currentTab = 1;
        currentPage = 1;

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // currentPage is otherwise only updated in onPageSelected, so during a drag it still holds
                // the page the drag started from.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIndicator
                        .getLayoutParams();
                // 指示器跟随滑动偏移
                if (coursewareType != 7) {
                    // Dragging toward the next page reports position equal to currentPage, and the
                    // indicator moves right by offset × width / 4. Dragging back reports
                    // currentPage − 1, and it moves left by (1 − offset) × width / 4. Example:
                    // width 1080 and currentPage 1 at position 1, offset 0.5, give 135 + 270 =
                    // 405.
                    if (currentPage == 0 && position == 0) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    } else if (currentPage == 1 && position == 0) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    } else if (currentPage == 1 && position == 1) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    } else if (currentPage == 2 && position == 1) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    } else if (currentPage == 2 && position == 2) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    } else if (currentPage == 3 && position == 2) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    } else if (currentPage == 3 && position == 3) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 4) + currentPage
                                * (pageWidth / 4));
                    }
                } else {
                    // Same tracking with fifths for the five type 7 tabs. Example: width 1080,
                    // currentPage 2, position 1 and offset 0.25 give −162 + 432 = 270.
                    if (currentPage == 0 && position == 0) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 1 && position == 0) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 1 && position == 1) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 2 && position == 1) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 2 && position == 2) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 3 && position == 2) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 3 && position == 3) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 4 && position == 3) {
                        params.leftMargin = (int) (-(1 - positionOffset)
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    } else if (currentPage == 4 && position == 4) {
                        params.leftMargin = (int) (positionOffset
                                * (pageWidth * 1.0 / 5) + currentPage
                                * (pageWidth / 5));
                    }
                }
                tabIndicator.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int viewIndex) {
                // For type 7 the last two pages hide the player bars and pause the video, and the
                // other pages show the bars again.
                if (coursewareType == 7) {
                    if (viewIndex == 3 || viewIndex == 4) {
                        bottomBar.setVisibility(View.GONE);
                        lowerPanel.setVisibility(View.GONE);
                        videoView.pause();
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                        lowerPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // currentTab is not yet updated by the switch below at this point. On page 3 a
                    // hidden bottom bar of type 1 is restored, with the center start icons
                    // matching the play state. Any other page, or an already visible bar, hides
                    // the soft keyboard.
                    if (viewIndex == 3) {
                        if (bottomBar.getVisibility() == View.GONE
                                && coursewareType == 1) {
                            bottomBar.setVisibility(View.VISIBLE);
                            if (videoView.isPlaying()) {
                                centerStartIcon.setVisibility(View.GONE);
                                centerStartMask.setVisibility(View.GONE);
                            } else {
                                centerStartIcon.setVisibility(View.VISIBLE);
                                centerStartMask.setVisibility(View.VISIBLE);
                            }
                            if (currentTab != 2) {
                                tabLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Posting defers the scroll until after the current layout pass.
                                // currentTab is checked again because it may change before the
                                // post runs.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (currentTab == 2) {
                                            scrollView
                                                    .fullScroll(ScrollView.FOCUS_UP);
                                        }
                                    }
                                });
                            }
                        } else {
                            inputManager.hideSoftInputFromWindow(
                                    viewPager.getWindowToken(),
                                    0);
                        }
                    } else {
                        inputManager.hideSoftInputFromWindow(
                                viewPager.getWindowToken(), 0);
                    }
                }
                // Colours the selected tab, records it and resizes for it. For type 7, pages 1 and
                // 2 also refresh their directory fragment's download state, and pages 3 and 4
                // refresh the play icon after the pause above.
                resetTabColors();
                if (coursewareType != 7) {
                    switch (viewIndex) {
                        case 0:
                            scrollView.setVisibility(View.GONE);
                            tabIntro.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 0;
                            tabLayout.setVisibility(View.VISIBLE);
                            adjustPanelHeightMin();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            scrollView.setVisibility(View.GONE);
                            tabDirectory.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 1;
                            tabLayout.setVisibility(View.VISIBLE);
                            updateContentHeight();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            tabEvaluate.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 2;
                            adjustVideoPanelHeight();
                            break;
                        case 3:
                            tabNotes.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 3;
                            updateContentPanel();
                            break;
                    }
                    currentPage = viewIndex;
                } else {
                    switch (viewIndex) {
                        case 0:
                            scrollView.setVisibility(View.GONE);
                            tabIntro.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 0;
                            tabLayout.setVisibility(View.VISIBLE);
                            adjustPanelHeightMin();
                            scrollView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            scrollView.setVisibility(View.GONE);
                            tabDirectory.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 1;
                            tabLayout.setVisibility(View.VISIBLE);
                            updateContentHeight();
                            scrollView.setVisibility(View.VISIBLE);
                            directoryFragment.refreshDownloadState();
                            break;
                        case 2:
                            scrollView.setVisibility(View.GONE);
                            tabEvaluate.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 2;
                            tabLayout.setVisibility(View.VISIBLE);
                            updateContentHeight();
                            scrollView.setVisibility(View.VISIBLE);
                            miniDirectoryFragment.refreshDownloadState();
                            break;
                        case 3:
                            tabNotes.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 3;
                            updateContentPanel();
                            updatePlayIcon();
                            break;
                        case 4:
                            tabExtra.setTextColor(getResources().getColor(
                                    R.color.course_tab_selected_text));
                            currentTab = 4;
                            updateContentPanel();
                            updatePlayIcon();
                            break;
                    }
                    currentPage = viewIndex;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupPlayerListeners() {
        // This timer must exist before onPrepared calls startProgressTimer. That method also
        // recreates it if onDestroy has cleared it.
        progressTimer = new Timer();

        progressBar.setOnSeekBarChangeListener(this);

        // Any touch on the video shows the controls. Returning false leaves the touch to the
        // VideoView.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer m) {
                loadingLayout.setVisibility(View.GONE);
                updatePlayIcon();

                startProgressTimer(currentScorm);
            }
        });

        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer m) {
                        // Storing position 0 makes a finished chapter restart from the beginning,
                        // since playScorm resumes from the stored lesson location. playNextScorm
                        // then advances.
                        currentSeconds = 0;
                        dataManager.updateLessonLocation(currentSeconds,
                                DateUtils.getCurrentDateTime(),
                                currentScorm.getSco_id());
                        playNextScorm();
                    }
                });
    }

    /**
     * Queued hide messages are removed first, so each touch restarts the 5-second countdown. No
     * new hide is queued while controlsLocked is true.
     */
    private void showControls() {
        topControls.setVisibility(View.VISIBLE);
        if (isFullscreen) {
            controlBar.setVisibility(View.VISIBLE);
        }
        if (messageHandler.hasMessages(789)) {
            messageHandler.removeMessages(789);
        }
        if (!controlsLocked) {
            messageHandler.sendEmptyMessageDelayed(789, 5000);
        }
    }

    /**
     * The previous task is cancelled so only one per-second task runs. Each tick runs on the timer
     * thread and acts only while playing: it posts 987, counts a session second, and writes
     * session time and position for the field currentScorm. That way a chapter switch writes to
     * the new chapter, not the parameter.
     */
    private void startProgressTimer(final Scorm currentScorm) {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        // 每秒记录一次学习时长和进度
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (videoView != null && videoView.isPlaying()) {
                    messageHandler.sendEmptyMessage(987);
                    ++sessionSeconds;
                    dataManager.updateSessionTime(sessionSeconds,
                            CourseDetailOneActivity.this.currentScorm
                                    .getSco_id());
                    currentSeconds = videoView.getCurrentPosition() / 1000;
                    dataManager.updateLessonLocation(currentSeconds,
                            DateUtils.getCurrentDateTime(),
                            CourseDetailOneActivity.this.currentScorm
                                    .getSco_id());
                }
            }
        };
        progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    /**
     * Shows the pause image while playing and the play image otherwise.
     */
    public void updatePlayIcon() {
        if (videoView.isPlaying()) {
            if (!playButton.getDrawable().equals(
                    getResources().getDrawable(R.drawable.player_btn_pause))) {
                playButton.setImageResource(R.drawable.player_btn_pause);
            }
        } else {
            if (!playButton.getDrawable().equals(
                    getResources().getDrawable(R.drawable.player_btn_play))) {
                playButton.setImageResource(R.drawable.player_btn_play);
            }
        }
    }

    /**
     * The shared list is loaded if empty because playNextScorm relies on it. Network type 1 plays
     * at once, and type 2 asks first. Otherwise a downloaded chapter plays, while for one not
     * downloaded the old chapter's progress is saved and playNextScorm starts from this id. That
     * calls back here, so offline it walks forward until a downloaded chapter or the end of the
     * list.
     */
    public void selectScorm(final Scorm scorm) {
        if (directories.size() < 1) {
            loadDirectories(directories);
        }
        if (apiClient.getNetworkType() == 1) {
            playScorm(scorm);
        } else if (apiClient.getNetworkType() == 2) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(
                    context);
            builder.setTitle(R.string.mobile_prompt_title);
            builder.setMessage(R.string.mobile_play_message);
            builder.setPositiveButton(R.string.mobile_play_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playScorm(scorm);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.mobile_prompt_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            playButton.setImageResource(R.drawable.player_btn_play);
                        }
                    });
            builder.create().show();
        } else {
            if (dataManager.isCourseDownloaded(scorm.getCourse_sco_id())) {
                selectedScoId = currentScoId;
                playScorm(scorm);
            } else {
                if (!TextUtils.isEmpty(currentScoId)
                        && !scorm.getCourse_sco_id().equals(
                        currentScorm.getCourse_sco_id())) {
                    dataManager.updateLessonLocation(currentSeconds,
                            DateUtils.getCurrentDateTime(),
                            currentScorm.getSco_id());
                    dataManager.incrementLearnTimesBySco(currentScorm.getSco_id());
                }
                currentScoId = scorm.getCourse_sco_id();
                playNextScorm();
            }
        }
    }

    /**
     * Both values are in seconds, and setMax runs only when the duration changes. Example: 75 of
     * 600 shows "01:15/10:00". Minutes are padded to at least two digits, so 6000 seconds shows
     * "100:00".
     */
    private void updateProgressDisplay(int position, int duration) {
        durationSeconds = duration;
        positionSeconds = position;
        currentSeconds = position;

        int oldDuration = progressBar.getMax();
        progressBar.setProgress(positionSeconds);
        if (oldDuration != durationSeconds) {
            progressBar.setMax(durationSeconds);
        }

        int dRemainMS = (duration % 60);
        int dMinutesMS = (duration / 60);
        int pRemainMS = (position % 60);
        int pMinutesMS = (position / 60);
        timeDisplay.setText(String.format("%02d:%02d", pMinutesMS, pRemainMS)
                + "/"
                + String.format("%02d:%02d", dMinutesMS, dRemainMS));
        timeText.setText(String.format("%02d:%02d", pMinutesMS, pRemainMS)
                + "/"
                + String.format("%02d:%02d", dMinutesMS, dRemainMS));
    }

    /**
     * directoryListener must be registered with flag 0 before any chapter navigation, and for type
     * 7 the second listener as well.
     */
    final void selectDirectoryItem(boolean expand, int index, int position) {
        // 两个目录列表都更新显示
        directoryListener.selectItem(expand, index, position);
        if (coursewareType == 7) {
            secondDirectoryListener.selectItem(expand, index, position);
        }
    }

    /**
     * Uses a separate list so the shared one is untouched. A group match selects the group with
     * child −1, otherwise its children are searched. The loop does not stop at a match, so every
     * matching entry is reported.
     */
    private void selectDirectoryForSco(String currentScoId) {
        List<Directory> directories = loadDirectories(null);
        if (directories.size() > 0) {
            for (int i = 0; i < directories.size(); i++) {
                if (currentScoId.equals(directories.get(i).getmScorm()
                        .getCourse_sco_id())) {
                    selectDirectoryItem(true, i, -1);
                } else {
                    List<Scorm> scorms = directories.get(i).getmScorms();
                    for (int j = 0; j < scorms.size(); j++) {
                        if (currentScoId.equals(scorms.get(j)
                                .getCourse_sco_id())) {
                            selectDirectoryItem(true, i, j);
                        }
                    }
                }
            }
        }
    }

    /**
     * 在目录中选中正在播放的章节并显示其标题
     */
    private void selectPlayingItem() {
        for (int i = 0; i < directories.size(); i++) {
            List<Scorm> scorms = directories.get(i).getmScorms();
            if (scorms == null || scorms.size() <= 0) {
                scoTitleText.setText(directories.get(i).getmScorm().getSco_name());
                selectDirectoryItem(true, i, -1);
                break;
            }
            for (int j = 0; j < scorms.size(); j++) {
                if (scorms.get(j).getCourse_sco_id().equals(currentScoId)) {
                    scoTitleText.setText(scorms.get(j).getSco_name());
                    selectDirectoryItem(true, i, j);
                    return;
                }
            }
        }
    }

    /**
     * Returns early when the VideoView is already playing the remote URL for the current quality
     * or the local download path, so a repeat selection does not restart. getVideoUrl here also
     * sets the type 7 audio or video mode. When the chapter changes, the old one's position and
     * learn count are saved first. Then ids, highlight, stored resume second and session time are
     * loaded, and a downloaded file replaces the remote URL before playback starts.
     */
    public void playScorm(final Scorm scorm) {
        getVideoUriString();
        // 已在播放同一地址时不重新加载
        if (videoView.isPlaying()
                && (getVideoUrl(scorm).equals(getVideoUriString()) || getAudioUrl(
                scorm).equals(getVideoUriString()))) {
            return;
        }
        String url = getVideoUrl(scorm);
        loadingLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(currentScoId)
                && !scorm.getCourse_sco_id().equals(
                currentScorm.getCourse_sco_id())) {
            dataManager.updateLessonLocation(currentSeconds,
                    DateUtils.getCurrentDateTime(), currentScorm.getSco_id());
            dataManager.incrementLearnTimesBySco(currentScorm.getSco_id());
        }
        currentScorm = scorm;
        currentScoId = scorm.getCourse_sco_id();
        selectedScoId = currentScoId;
        selectDirectoryForSco(currentScoId);
        resumePosition = dataManager.getLessonLocation(currentScoId);
        dataManager.incrementLearnTimes(scorm);
        sessionSeconds = scorm.getSession_time();

        centerStartIcon.setVisibility(View.GONE);
        centerStartMask.setVisibility(View.GONE);
        boolean downloaded = dataManager
                .isCourseDownloaded(scorm.getCourse_sco_id());
        if (downloaded) {
            Download_Course download = dataManager.findDownloadCourse(scorm
                    .getCourse_sco_id());
            if (download != null) {
                url = download.getPath();
            }
        }
        currentUrl = url;
        scoTitleText.setText(scorm.getSco_name());

        videoView.setVideoURI(Uri.parse(url));
        videoView.seekTo(resumePosition * 1000);
        videoView.start();
        if (!downloaded && course.getDefinition() != 0 && isFullscreen) {
            if (coursewareType == 7 && AudioService.noIndex == 1) {
                qualityText.setVisibility(View.GONE);
            } else {
                qualityText.setVisibility(View.VISIBLE);
            }
        } else {
            qualityText.setVisibility(View.GONE);
        }

        messageHandler.sendEmptyMessage(500);
        playButton.setImageResource(R.drawable.player_btn_pause);
    }

    /**
     * 通过反射读取VideoView当前的播放地址
     */
    private String getVideoUriString() {
        String url = "";
        Field f = null;
        try {
            f = videoView.getClass().getDeclaredField("mUri");
            f.setAccessible(true);
            Object obj = f.get(videoView);
            url = ((Uri) obj).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Builds "<server>/<courseNo>/<first segment of sco_url>" plus a file name. For type 7, "_mp3"
     * chapters get 1.mp3, set mode 1 and the audio background, and others set mode 0. Definition 1
     * maps rate 1, 2 and 3 to 1_L.mp4, 1.mp4 and 1_H.mp4; any other rate leaves the folder URL.
     * Other definitions always use 1.mp4.
     */
    private String getVideoUrl(Scorm scorm) {
        String url = "http://www.courses.example/tm/course/"
                + course.getCourse_no() + "/"
                + scorm.getSco_url().split("/")[0];
        if (coursewareType == 7) {
            if (scorm.getCourse_sco_id().endsWith("_mp3")) {
                url = url + "/1.mp3";
                AudioService.noIndex = 1;
                videoView.setBackgroundColor(getResources().getColor(
                        R.color.player_bg_audio));
            } else {
                int rate = prefs.getInt("key", 2);
                if (course.getDefinition() == 1) {
                    if (rate == 1) {
                        url = url + "/1_L.mp4";
                    } else if (rate == 2) {
                        url = url + "/1.mp4";
                    } else if (rate == 3) {
                        url = url + "/1_H.mp4";
                    }
                } else {
                    url = url + "/1.mp4";
                }
                AudioService.noIndex = 0;
                videoView.setBackgroundColor(getResources().getColor(
                        R.color.player_bg_video));
            }
        } else {
            int rate = prefs.getInt("key", 2);
            if (course.getDefinition() == 1) {
                if (rate == 1) {
                    url = url + "/1_L.mp4";
                } else if (rate == 2) {
                    url = url + "/1.mp4";
                } else if (rate == 3) {
                    url = url + "/1_H.mp4";
                }
            } else {
                url = url + "/1.mp4";
            }
        }
        return url;
    }

    /**
     * Builds the matching local path under the download folder for playScorm's comparison. Mode 0
     * uses the rate's mp4 name, and definition 1 with an unknown rate gives an empty name. Any
     * other mode, including −1, uses 1.mp3.
     */
    private String getAudioUrl(Scorm scorm) {
        int mediaMode = getMediaMode();
        String quality = "1.mp4";
        if (mediaMode == 0) {
            if (course.getDefinition() == 1) {
                int rate = prefs.getInt("key", 2);
                if (rate == 1) {
                    quality = "1_L.mp4";
                } else if (rate == 2) {
                    quality = "1.mp4";
                } else if (rate == 3) {
                    quality = "1_H.mp4";
                } else {
                    quality = "";
                }
            }
        } else {
            quality = "1.mp3";
        }
        String url = MyApplication.getDownloadDir() + "/" + course.getCourse_no() + "/"
                + scorm.getSco_url().split("/")[0] + "/" + quality;
        return url;
    }

    /**
     * The position is read before the switch. The choice is saved even outside fullscreen and is
     * used the next time getVideoUrl runs. In fullscreen the new remote file is loaded and sought
     * to the saved second. setChecked in initCoursePage also reaches this listener when it is
     * already installed, which outside fullscreen just rewrites the preference and label.
     */
    public void setupQualityListener() {
        qualityGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        String url = "";

                        currentSeconds = videoView.getCurrentPosition() / 1000;

                        switch (checkedId) {
                            case R.id.qualityButtonLow:
                                qualityText.setText(lowQualityButton.getText()
                                        .toString());
                                qualityPanel.setVisibility(View.GONE);

                                prefsEditor.putInt("key", 1);
                                prefsEditor.commit();

                                url = "http://www.courses.example/tm/course/"
                                        + course.getCourse_no()
                                        + "/"
                                        + currentScorm.getSco_url().split("/")[0]
                                        + "/1_L.mp4";
                                break;
                            case R.id.qualityButtonNormal:
                                qualityText.setText(normalQualityButton
                                        .getText().toString());
                                qualityPanel.setVisibility(View.GONE);

                                prefsEditor.putInt("key", 2);
                                prefsEditor.commit();

                                url = "http://www.courses.example/tm/course/"
                                        + course.getCourse_no()
                                        + "/"
                                        + currentScorm.getSco_url().split("/")[0]
                                        + "/1.mp4";
                                break;
                            case R.id.qualityButtonHigh:
                                qualityText.setText(highQualityButton.getText()
                                        .toString());
                                qualityPanel.setVisibility(View.GONE);

                                prefsEditor.putInt("key", 3);
                                prefsEditor.commit();

                                url = "http://www.courses.example/tm/course/"
                                        + course.getCourse_no()
                                        + "/"
                                        + currentScorm.getSco_url().split("/")[0]
                                        + "/1_H.mp4";
                                break;
                        }
                        if (isFullscreen) {
                            loadingLayout.setVisibility(View.VISIBLE);
                            videoView.setVideoURI(Uri.parse(url));
                            videoView.seekTo(currentSeconds * 1000);
                        }
                    }
                });
    }

    /**
     * Acts only for types 1 and 7 when the current chapter is downloaded. It shows the center
     * start icons if the bottom bar is visible, hides them otherwise, and pauses playback.
     */
    public void updateVideoControls() {
        boolean downloaded = dataManager.isCourseDownloaded(currentScoId);
        if (coursewareType == 7 || coursewareType == 1) {
            if (downloaded) {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    centerStartIcon.setVisibility(View.VISIBLE);
                    centerStartMask.setVisibility(View.VISIBLE);
                } else {
                    centerStartIcon.setVisibility(View.GONE);
                    centerStartMask.setVisibility(View.GONE);
                }
                pausePlayback();
            }
        }
    }

    /**
     * Runs apiClient.syncStudy with dataManager, the token and the user id off the main thread.
     * The result is always null, and the pre and post hooks only call super.
     */
    private class ScormSyncTask extends AsyncTask<String, Integer, String> {
        String result = null;

        @Override
        protected String doInBackground(String... arg0) {
            apiClient.syncStudy(dataManager, userToken, userId);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
