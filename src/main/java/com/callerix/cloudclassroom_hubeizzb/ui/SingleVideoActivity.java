/*
 * Plays a course's lessons (scorms) one at a time in a VideoView, with auto-hiding control bars, a
 * seek bar, a quality choice and a chapter directory popup. onCreate reads the course and starting
 * scorm from the Intent, fills the directory list and calls loadScorm, which builds a stream
 * address or takes a downloaded file path, restores the saved position and starts playback. Once
 * the player is prepared, a one-second timer task writes session time and lesson location through
 * dataManager and posts message 987 so the handler refreshes the seek bar on the UI thread. On
 * completion, playNext walks the directory tree and passes the next scorm to playScorm, which
 * checks network type and download state before loading. The static AudioService.noIndex flag, set
 * from the starting scorm id, picks between audio and video addresses and directory entries, and
 * onStop/onResume hand playback to AudioService and take it back as the app leaves and returns to
 * the foreground.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.MediaPlaySerializable;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.lidroid.xutils.http.HttpHandler;

import app.adapter.CourseDirectoryAdapter;

import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.DownloadDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.widget.MessageDialog;

/**
 * 播放-视频
 */

public class SingleVideoActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Directory popup, created anew on each directory-button click and checked by handler message
     * 789 and by playNext, so it stays null until the first click.
     */
    public PopupWindow popupWindow;
    private VideoView videoView;
    private RelativeLayout bottomControls;
    private RelativeLayout topControls;
    private LinearLayout loadingLayout;
    private LinearLayout definitionPanel;
    private ImageView backButton;
    private ImageView directoryButton;
    private ImageView playButton;
    private TextView titleText;
    private TextView timeText;
    private TextView definitionText;
    private SeekBar seekBar;
    private RadioGroup definitionGroup;
    private RadioButton lowRadio;
    private RadioButton standardRadio;
    private RadioButton highRadio;

    /**
     * Read from the Intent in onCreate; its course number forms every stream address, and a
     * definition value of 0 hides the quality choice.
     */
    private Course course;
    private CourseDirectoryAdapter directoryAdapter;
    /**
     * Filled once in onCreate by buildDirectories and walked by playNext; the directory popup
     * builds its own separate list on each opening.
     */
    private ArrayList<Directory> directories = new ArrayList<Directory>();
    /**
     * Lesson being played, set by loadScorm and by getPlayUrl; its sco id keys every session-time
     * and lesson-location write.
     */
    private Scorm currentScorm;
    private Scorm initialScorm;
    /**
     * Last address handed to the VideoView by loadScorm; messages 998 and confirmExit use a prefix
     * match on it to tell a remote stream from a local file.
     */
    private String videoUrl;
    /**
     * loadScorm sets both ids to the same value; playScorm's offline branch copies the old
     * currentScoId here first, and resumeVideo compares the two to decide between resuming and
     * advancing.
     */
    private String currentScoId;
    private String previousScoId;
    /**
     * Saved lesson location in seconds, read in loadScorm and multiplied by 1000 before seeking.
     */
    private int savedSeconds;
    /**
     * Player position in milliseconds, captured by pauseVideo and onResume; resumeVideo and
     * onRestart seek to it once and then set it to -1 to mark it used.
     */
    private int savedPosition;
    private int screenWidth;
    private int screenHeight;
    /**
     * Value written as the lesson location; kept in step with the player by updateProgress and the
     * timer task, and reset to 0 when a lesson completes.
     */
    private int playedSeconds = 0;// 需要存储的播放秒数
    private int durationSeconds = 0;// 视频时长（单位为秒）
    private int progressSeconds = 0;// 当前播放进度（秒）
    /**
     * Starts from the scorm's stored session time in loadScorm and grows by one per timer tick
     * while playing, so it counts roughly seconds of actual playback.
     */
    private int sessionTime;
    /**
     * Courseware type from the course; the value 7 combined with AudioService.noIndex == 1
     * switches on the audio address and the AudioService hand-off.
     */
    private int coursewareType;

    /**
     * Created in initPlayerListeners and cancelled and nulled in onDestroy; startProgressTimer
     * recreates it when it is null.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Recorded by onPause and read by onStop to decide whether AudioService should carry on
     * playback in the background.
     */
    private boolean wasPlayingOnPause;
    /**
     * Non-null only while this activity has started AudioService; stopAudioService stops the
     * service and clears it.
     */
    private Intent audioServiceIntent;
    private SharedPreferences.Editor prefsEditor;
    /**
     * True while the directory popup is shown; showControls then skips scheduling the auto-hide so
     * the bars stay visible under the popup.
     */
    private boolean popupOpen;

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity; timer
     * threads post message codes here so that every view change happens on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by loadScorm: starts a one-shot daemon timer that posts 789 after 5000 ms
                // and then cancels itself.
                case 500:
                    final Timer timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            messageHandler.sendEmptyMessage(789);
                            timer.cancel();
                        }
                    }, 5000);
                    break;
                case 789:
                    // Hides both control bars only when no directory popup is showing, so the bars
                    // stay up while the user browses chapters.
                    if (popupWindow == null || !popupWindow.isShowing()) {
                        if (topControls != null) {
                            topControls.setVisibility(View.GONE);
                            bottomControls.setVisibility(View.GONE);
                        }
                    }
                    break;
                // Sent once a second by the progress task while playing; milliseconds become whole
                // seconds, e.g. 95,400 ms gives 95.
                case 987:
                    updateProgress(videoView.getCurrentPosition() / 1000, videoView.getDuration() / 1000);
                    updatePlayButton();
                    break;
                case 998:
                    // Pauses only while a remote stream is playing; a downloaded local file keeps
                    // running.
                    if (videoView.isPlaying() && videoUrl.contains("http://www.course-media.example/tm/course/")) {
                        pauseVideo();
                    }
                    break;
                case 999:
                    confirmExit();
                    break;
            }
        }
    };


    /**
     * 初始化View控件
     */
    private void initViews() {
        // Every lookup here must succeed before initPlayerListeners and loadScorm run, because
        // both use these views without null checks.
        videoView = (VideoView) findViewById(R.id.videoView);
        bottomControls = (RelativeLayout) findViewById(R.id.bottomControls);
        topControls = (RelativeLayout) findViewById(R.id.topControls);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        definitionPanel = (LinearLayout) findViewById(R.id.definitionPanel);
        backButton = (ImageView) findViewById(R.id.backButton);
        directoryButton = (ImageView) findViewById(R.id.directoryButton);
        playButton = (ImageView) findViewById(R.id.playButton);
        titleText = (TextView) findViewById(R.id.titleText);
        timeText = (TextView) findViewById(R.id.timeText);
        definitionText = (TextView) findViewById(R.id.definitionText);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        definitionGroup = (RadioGroup) findViewById(R.id.definitionGroup);
        lowRadio = (RadioButton) findViewById(R.id.lowRadio);
        standardRadio = (RadioButton) findViewById(R.id.standardRadio);
        highRadio = (RadioButton) findViewById(R.id.highRadio);

        // Only these five views get click listeners here; the seek bar and the quality radio group
        // get theirs in initPlayerListeners and setDefinitionListener.
        backButton.setOnClickListener(this);
        definitionText.setOnClickListener(this);
        definitionPanel.setOnClickListener(this);
        directoryButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }


    /**
     * 初始化视频播放器监听
     */
    private void initPlayerListeners() {
        progressTimer = new Timer();
        seekBar.setOnSeekBarChangeListener(this);
        // Returning false leaves the touch unconsumed; each touch only shows the bars and restarts
        // their hide delay.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Fires after each setVideoURI, including quality switches, so the loading indicator
            // clears and the one-second progress task restarts for every new source.
            public void onPrepared(MediaPlayer mp) {
                loadingLayout.setVisibility(View.GONE);
                updatePlayButton();
                startProgressTimer(currentScorm);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Resetting to 0 before saving means the finished lesson reopens from the start;
                // playNext then moves on to the next one.
                playedSeconds = 0;

                //更新数据库中的播放时间
                dataManager.updateLessonLocation(playedSeconds, DateUtils.getCurrentDateTime(), currentScorm.getSco_id());

                playNext();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start shows the loading indicator; it is hidden at buffering end only
                // when the player is actually playing, and returning true marks the event as
                // handled.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingLayout.setVisibility(View.VISIBLE);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mp.isPlaying()) {
                    loadingLayout.setVisibility(View.GONE);
                }
                return true;
            }
        });
    }

    public static boolean isAppInForeground3(Context context) {
        // True when the top running task's activity belongs to this package; an empty task list
        // gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        return !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    private String getPlayUrl(Scorm scorm) {
        // Sets currentScorm as a side effect. A download record with status 5 gives its local
        // path; otherwise the remote audio address is built from the course number and the first
        // path segment of the sco url, e.g. "abc/index.html" gives "abc" and ".../abc/1.mp3".
        currentScorm = scorm;
        Download_Course download_course = dataManager.findDownloadCourse(scorm.getCourse_sco_id());
        if (download_course != null && download_course.getStatus() == 5) {
            return download_course.getPath();
        } else {
            String url = "http://www.course-media.example/tm/course/" + course.getCourse_no() + "/"
                    + scorm.getSco_url().split("/")[0] + "/1.mp3";
            return url;
        }
    }


    /**
     * @param scorm 播放视频时
     */
    private void playScorm(final Scorm scorm) {
        // Network type 1 loads at once and type 2 asks for confirmation first. With any other type
        // a downloaded scorm still plays, and an undownloaded one is skipped: currentScoId is set
        // to it so playNext continues past it, and this recursion repeats until a downloaded
        // lesson or the end is reached.
        if (apiClient.getNetworkType() == 1) {
            loadScorm(scorm);
            currentScoId = scorm.getCourse_sco_id();
        } else if (apiClient.getNetworkType() == 2) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
            builder.setTitle(R.string.dialog_title);
            builder.setMessage(R.string.dialog_message2);
            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadScorm(scorm);
                    currentScoId = scorm.getCourse_sco_id();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling leaves the previous lesson paused, so the button goes back to the
                    // play icon.
                    playButton.setImageResource(R.drawable.ic_play);
                }
            });
            builder.create().show();
        } else if (dataManager.isCourseDownloaded(scorm.getCourse_sco_id())) {
            previousScoId = currentScoId;
            loadScorm(scorm);
            currentScoId = scorm.getCourse_sco_id();

        } else {
            currentScoId = scorm.getCourse_sco_id();
            playNext();
        }
    }


    /**
     * 显示控制面板
     */
    private void showControls() {
        // Shows both bars and replaces any pending hide message with a fresh 5-second one, unless
        // the popup is open.
        topControls.setVisibility(View.VISIBLE);
        bottomControls.setVisibility(View.VISIBLE);
        if (messageHandler.hasMessages(789)) {
            messageHandler.removeMessages(789);
        }
        if (!popupOpen) {
            messageHandler.sendEmptyMessageDelayed(789, 5000);
        }
    }

    private void stopAudioService() {
        if (audioServiceIntent != null) {
            stopService(audioServiceIntent);
            audioServiceIntent = null;
        }
    }


    /**
     * 更新视频播放进度的方法，回调函数
     *
     * @param progressSeconds
     * @param durationSeconds
     */
    private void updateProgress(int progressSeconds, int durationSeconds) {

        // Stores both values and copies progress into playedSeconds, which is the value saved on
        // stop and on lesson switch.
        this.durationSeconds = durationSeconds;
        this.progressSeconds = progressSeconds;
        this.playedSeconds = progressSeconds;

        int seekBarProgress = seekBar.getMax();// 获取seekBar的Max值
        seekBar.setProgress(this.progressSeconds);// 更新seekBar的progress为正在播放到的位置
        if (seekBarProgress != this.durationSeconds) {
            seekBar.setMax(this.durationSeconds);// 设置seekBar的最大值为当前播放节目的持续时间
        }
        // Minutes are not wrapped into hours, e.g. 125 of 3725 seconds shows "02:05/62:05".
        int maxMinute = this.durationSeconds / 60;
        int maxSecond = this.durationSeconds % 60;
        int current_minute = this.progressSeconds / 60;
        int current_second = this.progressSeconds % 60;
        String current_time = String.format("%02d:%02d", current_minute, current_second) + "/"
                + String.format("%02d:%02d", maxMinute, maxSecond);
        timeText.setText(current_time);// 更新时间文本框
    }

    private void startProgressTimer(final Scorm scorm) {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // Cancelling the old task first keeps only one ticking task per timer, even when
        // onPrepared fires again after a quality switch.
        if (progressTask != null) {
            progressTask.cancel();
        }
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; nothing is counted or saved while paused, and view
                // updates go through message 987 rather than touching views here.
                if (videoView != null && videoView.isPlaying()) {
                    messageHandler.sendEmptyMessage(987);
                    sessionTime++;
                    dataManager.updateSessionTime(sessionTime, currentScorm.getSco_id());

                    // 当视频一直在播放时,继续更新当前播放的时间
                    playedSeconds = videoView.getCurrentPosition() / 1000;
                    //更新数据库中的播放时间
                    dataManager.updateLessonLocation(playedSeconds, DateUtils.getCurrentDateTime(), currentScorm.getSco_id());
                }
            }
        };
        // Fixed-rate scheduling with no initial delay: the first tick runs at once, then one every
        // 1000 ms.
        progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
    }

    /**
     * Fills the given list (or a new one if it is null) with directories
     * built from the course's scorms.
     *
     * @return The filled list of directories.
     */
    public List<Directory> buildDirectories(List<Directory> items) {
        // Only type-1 scorms become chapter heads, with their children from findScormsByGroup.
        // With noIndex 1 only ids ending in "_mp3" are kept, with 0 only the others, and any other
        // value (such as -1 after onDestroy) adds none. For example, heads "c1" and "c1_mp3" with
        // noIndex 0 give just "c1".
        List<Scorm> scormsAll = dataManager.findScormsByCourse(course.getId());
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        for (int i = 0; i < scormsAll.size(); i++) {
            Scorm scorm = scormsAll.get(i);
            Directory directory = new Directory();
            if (scorm.getType() == 1) {
                if (AudioService.noIndex == 1 && scorm.getCourse_sco_id().endsWith("_mp3")) {
                    directory.setmScorm(scorm);
                    directory.setmScorms(dataManager.findScormsByGroup(scorm.getCourse_sco_id()));
                    items.add(directory);
                } else if (AudioService.noIndex == 0 && !scorm.getCourse_sco_id().endsWith("_mp3")) {
                    directory.setmScorm(scorm);
                    directory.setmScorms(dataManager.findScormsByGroup(scorm.getCourse_sco_id()));
                    items.add(directory);
                }
            }
        }
        return items;
    }

    public void confirmExit() {
        // Applies only while a remote stream is playing: playback pauses and a dialog asks whether
        // to continue. Both answers record that the network tip was shown; confirming resumes and
        // restarts pending downloads, while cancelling stops every active download.
        if (videoView.isPlaying() && videoUrl.contains("http://www.course-media.example/tm/course/")) {
            pauseVideo();
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
            builder.setTitle(R.string.dialog_title);
            builder.setMessage(R.string.dialog_message2);
            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.setNetworkTipShown(1);
                    resumeVideo();
                    if (dataManager.hasUnfinishedDownloads()) {
                        downloadManager.resumeNextDownload();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MyApplication.setNetworkTipShown(1);
                    List<Download_Course> list = dataManager.findActiveDownloads();
                    HttpHandler<File> handler = null;
                    String courseScoId = null;
                    // Each active download gets status 4 whether or not a running handler was
                    // found for it.
                    for (int i = 0; i < list.size(); i++) {
                        courseScoId = list.get(i).getCourse_sco_id();
                        handler = CourseDownloader.handlers.get(courseScoId);
                        if (handler != null) {
                            handler.cancel();
                        }
                        dataManager.updateCourseStatus(courseScoId, 4);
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
     * 播放下一个视频
     */
    public void playNext() {
        // Closes the directory popup first so that its highlight does not go stale when the lesson
        // changes.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Looks for currentScoId as a chapter head or as a child. A head moves to the next
        // chapter's head; a child moves to the next child, or to the next chapter's first child
        // after the last one. For example, with chapters A[a1,a2] and B[b1], a2 goes to b1, and b1
        // stops with the play icon. An empty list or an unknown id does nothing.
        if (directories.size() > 0) {
            //在（一级目录）
            for (int i = 0; i < directories.size(); i++) {
                if (currentScoId.equals(directories.get(i).getmScorm().getCourse_sco_id())) {
                    //最末一节,无法进行
                    if (i == (directories.size() - 1)) {
                        playButton.setImageResource(R.drawable.ic_play);
                        return;
                    } else {
                        //第一级播放下一个事件
                        playScorm(directories.get(i + 1).getmScorm());
                        return;
                    }
                } else {
                    //在当前子级中
                    List<Scorm> scorms = directories.get(i).getmScorms();
                    for (int j = 0; j < scorms.size(); j++) {
                        if (currentScoId.equals(scorms.get(j).getCourse_sco_id())) {
                            //非最末一节,播放下一小节
                            if (j != (scorms.size() - 1)) {
                                playScorm(scorms.get(j + 1));
                                return;
                            }

                            //最末一节,无法进行
                            if ((j == (scorms.size() - 1)) && (i == (directories.size() - 1))) {
                                playButton.setImageResource(R.drawable.ic_play);
                                return;
                            }

                            //最末一节,播放下一目录的第一节
                            if ((j == (scorms.size() - 1)) && (i != (directories.size() - 1))) {
                                // Requires the next chapter to have at least one child, since its
                                // first child is taken directly.
                                playScorm(directories.get(i + 1).getmScorms().get(0));
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新播放、按钮状态
     */
    public void updatePlayButton() {
        // Shows the pause icon while playing and the play icon otherwise; setImageResource is
        // skipped when the current drawable compares equal to the target.
        if (videoView.isPlaying()) {
            if (!playButton.getDrawable().equals(getResources().getDrawable(R.drawable.ic_pause))) {
                playButton.setImageResource(R.drawable.ic_pause);
            }
        } else {
            if (!playButton.getDrawable().equals(getResources().getDrawable(R.drawable.ic_play))) {
                playButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * 暂停播放视频
     */
    public void pauseVideo() {
        // The position is captured in milliseconds before pausing so that resumeVideo, onRestart
        // and the AudioService hand-off in onStop can restart from it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
        updatePlayButton();
    }


    /**
     * 继续播放视频
     */
    public void resumeVideo() {
        // loadScorm sets both ids equal, which passes this suffix test, so the same lesson resumes
        // when it is downloaded or the network type is 1 or 2. Otherwise the previous id is
        // restored and playNext moves to the lesson after it. loadScorm runs from onCreate, so
        // previousScoId is set before the play button can reach this.
        if (previousScoId.endsWith(currentScoId)) {
            // 已缓存或有网络时继续播放
            if (dataManager.isCourseDownloaded(currentScoId) || apiClient.getNetworkType() == 1
                    || apiClient.getNetworkType() == 2) {
                videoView.start();

                // The -1 marker makes the stored pause position apply only once.
                if (savedPosition != -1) {
                    videoView.seekTo(savedPosition);
                    savedPosition = -1;
                }
                updatePlayButton();
            } else {
                DialogUtils.showResToast(activity, R.string.toast_need_wifi, Toast.LENGTH_SHORT);
            }
        } else {
            currentScoId = previousScoId;
            playNext();
            updatePlayButton();
        }
    }


    /**
     * 单个视频的播放——判断缓存课件&网络课件
     *
     * @param scorm 点击课程的内部数据类
     */
    public void loadScorm(Scorm scorm) {
        // On the first call from onCreate currentScoId is still empty, so the short-circuit skips
        // this block before currentScorm, then null, would be used. Later calls save the outgoing
        // lesson's position and learn count only when the lesson actually changes.
        loadingLayout.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(currentScoId) && !scorm.getCourse_sco_id().equals(currentScorm.getCourse_sco_id())) {
            //更新数据库中的播放时间
            dataManager.updateLessonLocation(playedSeconds, DateUtils.getCurrentDateTime(), currentScorm.getSco_id());
            //更新数据库中的观看标志
            dataManager.incrementLearnTimesBySco(currentScorm.getSco_id());
        }
        currentScorm = scorm;

        // Checking a radio here fires the group listener from setDefinitionListener whenever the
        // checked button changes; that listener writes the preference and sets a stream address,
        // which is replaced by the address set later in this method. prefs "key" defaults to 2,
        // the standard quality.
        if (dataManager.isCourseDownloaded(scorm.getCourse_sco_id())
                || course.getDefinition() == 0
                || (coursewareType == 7 && AudioService.noIndex == 1)) {
            definitionText.setVisibility(View.GONE);
        } else {
            definitionText.setVisibility(View.VISIBLE);
            if (course.getDefinition() == 1) {
                int definition = prefs.getInt("key", 2);
                if (definition == 1) {
                    definitionText.setText(lowRadio.getText().toString());
                    lowRadio.setChecked(true);
                } else if (definition == 2) {
                    definitionText.setText(standardRadio.getText().toString());
                    standardRadio.setChecked(true);
                } else if (definition == 3) {
                    definitionText.setText(highRadio.getText().toString());
                    highRadio.setChecked(true);
                }
            }
        }

        // Keeping both ids equal is what resumeVideo reads as "still the same lesson".
        currentScoId = scorm.getCourse_sco_id();
        previousScoId = scorm.getCourse_sco_id();

        savedSeconds = dataManager.getLessonLocation(currentScoId);
        dataManager.incrementLearnTimes(scorm);
        sessionTime = scorm.getSession_time();

        // Suffix rules: with definition 1, saved choice 1 gives "/1_L.mp4", 3 gives "/1_H.mp4",
        // and anything else, including the default 2, gives "/1.mp4". Type 7 with noIndex 1 gives
        // "/1.mp3", and type 7 with a noIndex other than 0 or 1 adds no suffix. The reassignments
        // of noIndex keep its value.
        String url = "http://www.course-media.example/tm/course/" + course.getCourse_no() + "/" + scorm.getSco_url().split("/")[0];
        int lastCheckedId = prefs.getInt("key", 2);

        if (coursewareType == 7) {
            if (AudioService.noIndex == 0) {
                if (course.getDefinition() == 1) {// 如果definition等于1
                    if (lastCheckedId == 1) {
                        url += "/1_L.mp4";
                    } else if (lastCheckedId == 3) {
                        url += "/1_H.mp4";
                    } else {
                        url += "/1.mp4";
                    }
                } else {
                    url += "/1.mp4";
                }
                AudioService.noIndex = 0;
            } else if (AudioService.noIndex == 1) {
                url += "/1.mp3";
                AudioService.noIndex = 1;
            }
        } else {
            if (course.getDefinition() == 1) {// 如果definition等于1
                if (lastCheckedId == 1) {
                    url += "/1_L.mp4";
                } else if (lastCheckedId == 3) {
                    url += "/1_H.mp4";
                } else {
                    url += "/1.mp4";
                }
            } else {
                url += "/1.mp4";
            }
        }

        // A downloaded lesson plays its local file path instead of the remote address built above.
        boolean downloaded = dataManager.isCourseDownloaded(scorm.getCourse_sco_id());
        if (downloaded) {
            Download_Course download_course = dataManager.findDownloadCourse(scorm.getCourse_sco_id());
            if (download_course != null) {
                url = download_course.getPath();
            }
        }
        videoUrl = url;
        titleText.setText(scorm.getSco_name());

        videoView.setVideoURI(Uri.parse(url));
        // The saved lesson location is in seconds, so it is converted to milliseconds; seeking is
        // requested before start so playback begins at the saved point.
        videoView.seekTo(savedSeconds * 1000); // milliseconds

        videoView.start();

        if (downloaded || course.getDefinition() == 0
                || (coursewareType == 7 && AudioService.noIndex == 1)) {
            definitionText.setVisibility(View.GONE);
        } else {
            definitionText.setVisibility(View.VISIBLE);
        }
        // Message 500 schedules the bars to hide after 5 seconds; the icon shows pause at once,
        // before the player is prepared.
        messageHandler.sendEmptyMessage(500);
        playButton.setImageResource(R.drawable.ic_pause);
    }


    /**
     * 监听视频view的弹窗关闭,发送消息使控制面板自动隐藏
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Clears popupOpen and posts 789 so the bars hide right away instead of waiting for a
         * delay that was never scheduled while the popup was open.
         */
        @Override
        public void onDismiss() {
            popupOpen = false;
            messageHandler.sendEmptyMessage(789);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
                // When not playing, network type 1 resumes directly, type 2 asks first, and any
                // other type falls through to resumeVideo, which checks for a download itself.
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    if (apiClient.getNetworkType() == 1) {
                        resumeVideo();
                    } else if (apiClient.getNetworkType() == 2) {
                        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
                        builder.setTitle(R.string.dialog_title);
                        builder.setMessage(R.string.dialog_message2);
                        builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resumeVideo();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                playButton.setImageResource(R.drawable.ic_play);
                            }
                        });
                        builder.create().show();
                    } else {
                        resumeVideo();
                    }
                }
                break;
            case R.id.backButton:
                finish();
                break;
            case R.id.directoryButton:
                // 一级目录窗口
                View popupView = LayoutInflater.from(this).inflate(R.layout.item_course_menu_expandable, null);
                // The width is computed with integer division first, e.g. 1920 / 5 * 2 = 384 * 2 =
                // 768 px; the height fills the screen between the two control bars.
                popupWindow = new PopupWindow(popupView, screenWidth / 5 * 2,
                        screenHeight - topControls.getHeight() - bottomControls.getHeight(), false);
                ExpandableListView dirListView = (ExpandableListView) popupView.findViewById(R.id.listView);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                popupWindow.setOnDismissListener(new PopupDismissListener());
                popupWindow.showAsDropDown(directoryButton);

                // Any touch on the popup content dismisses it; returning false lets the touch
                // still reach the list.
                popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                        return false;
                    }
                });
                // 目录适配器
                List<Directory> items = buildDirectories(null);
                directoryAdapter = new CourseDirectoryAdapter(this, activity, layoutInflater, items, currentScoId);
                dirListView.setAdapter(directoryAdapter);
                // 默认所有的group展开
                for (int i = 0, count = dirListView.getCount(); i < count; i++) {
                    dirListView.expandGroup(i);
                }

                // 若当前正在播放则进行高亮显示
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getmScorm().getCourse_sco_id().equals(currentScoId)) {
                        dirListView.setSelectedGroup(i);// 当前播放章节
                    }
                    List<Scorm> scormsSub = items.get(i).getmScorms();
                    for (int j = 0; j < scormsSub.size(); j++) {
                        if (scormsSub.get(j).getCourse_sco_id().equals(currentScoId)) {
                            dirListView.setSelectedChild(i, j, true);// 当前播放小节
                        }
                    }
                }

                // 禁止点击分组收起
                dirListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        return true;
                    }
                });
                if (popupWindow != null && popupWindow.isShowing()) {
                    // popupOpen is set before showControls so that no auto-hide is scheduled while
                    // the popup is up.
                    popupOpen = true;
                    showControls();
                }
                break;
            case R.id.definitionPanel:
                definitionPanel.setVisibility(View.GONE);
                break;
            case R.id.definitionText:
                definitionPanel.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views and listeners come first; prefsEditor must exist before
        // loadScorm, because checking a radio there fires the quality listener that commits
        // through it; noIndex must be set before buildDirectories and loadScorm read it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        initViews();
        initPlayerListeners();


        // The starting scorm arrives under the extra name "scrom" and the course under "course";
        // both are used without null checks.
        initialScorm = (Scorm) getIntent().getSerializableExtra("scrom");
        course = (Course) getIntent().getSerializableExtra("course");
        coursewareType = course.getCourseware_type();
        titleText.setText(initialScorm.getSco_name());
        setDefinitionListener();
        prefsEditor = prefs.edit();
        if (initialScorm.getCourse_sco_id().endsWith("_mp3")) {
            AudioService.noIndex = 1;
        } else {
            AudioService.noIndex = 0;
        }
        buildDirectories(directories);
        loadScorm(initialScorm);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled and nulled, and noIndex is reset to -1, a value that matches
        // neither branch in buildDirectories or loadScorm until the next onCreate sets it again.
        super.onDestroy();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
        }
        AudioService.noIndex = -1;
        stopAudioService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The assignment inside the condition records whether the player was playing, and
        // pauseVideo then captures the position that onStop passes to AudioService.
        if (wasPlayingOnPause = videoView.isPlaying()) {
            wasPlayingOnPause = true;
            pauseVideo();
        } else {
            wasPlayingOnPause = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The stored position is applied only if playback is already running, and it is then
        // marked used with -1.
        if (videoView.isPlaying()) {
            if (savedPosition != -1) {
                videoView.seekTo(savedPosition);
                savedPosition = -1;
            }
        }
        updatePlayButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In audio mode, when AudioService's player exists, this activity takes over: if the
        // service is playing it is paused, and its current scorm is loaded (getPlayUrl also sets
        // currentScorm), seeked and started; otherwise only the position is copied. The id, title,
        // directory highlight, progress and button are then synced to the service's state, and the
        // service is stopped in every foreground case.
        if (isAppInForeground3(this)) {
            if (coursewareType == 7 && AudioService.noIndex == 1) {
                if (AudioService.mediaPlayer != null) {
                    if (AudioService.mediaPlayer.isPlaying()) {
                        AudioService.mediaPlayer.pause();
                        videoView.setVideoURI(Uri.parse(getPlayUrl(AudioService.playbackData.mCurrentScorm)));
                        savedPosition = AudioService.mediaPlayer.getCurrentPosition();
                        videoView.seekTo(savedPosition);
                        videoView.start();
                    } else {
                        savedPosition = AudioService.mediaPlayer.getCurrentPosition();
                        videoView.seekTo(savedPosition);
                    }
                    currentScoId = AudioService.playbackData.mCurrentScorm.getCourse_sco_id();
                    titleText.setText(AudioService.playbackData.mCurrentScorm.getSco_name());
                    if (directoryAdapter != null) {
                        directoryAdapter.setSelectedScoId(currentScoId);
                    }
                    updateProgress(AudioService.mediaPlayer.getCurrentPosition() / 1000,
                            AudioService.mediaPlayer.getDuration() / 1000);
                    updatePlayButton();
                }
            }
            stopAudioService();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A non-zero durationSeconds means updateProgress has run at least once, so position and
        // learn count are saved only after real playback of courseware type 1 or 7.
        if (course != null && (course.getCourseware_type() == 1 || course.getCourseware_type() == 7)
                && durationSeconds != 0) {
            //更新数据库中的播放时间
            dataManager.updateLessonLocation(playedSeconds, DateUtils.getCurrentDateTime(), currentScorm.getSco_id());
            //更新数据库中的观看标志
            dataManager.incrementLearnTimesBySco(currentScorm.getSco_id());
        }
        // When the app leaves the foreground in audio mode while playing, any earlier service is
        // stopped and a new one is started with the position in milliseconds as a string, plus the
        // course, directory list and current scorm.
        if (!isAppInForeground3(this) && coursewareType == 7 && AudioService.noIndex == 1) {
            if (wasPlayingOnPause) {
                stopAudioService();
                audioServiceIntent = new Intent(this, AudioService.class);
                audioServiceIntent.putExtra("seekbar_video", String.valueOf(savedPosition));
                audioServiceIntent.putExtra("Serializable",
                        new MediaPlaySerializable(course, directories, currentScorm));
                startService(audioServiceIntent);
            }
        }
    }

    /**
     * 设置播放画质监听
     */
    public void setDefinitionListener() {
        // Captures the current position in seconds, saves the choice (1, 2 or 3) under "key",
        // builds the "/1_L.mp4", "/1.mp4" or "/1_H.mp4" address from currentScorm, then reloads
        // and seeks back to the captured second. An unmatched id leaves the address empty.
        definitionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                playedSeconds = videoView.getCurrentPosition() / 1000;
                String url = "";
                switch (checkedId) {
                    case R.id.lowRadio:
                        definitionText.setText(lowRadio.getText().toString());
                        definitionPanel.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 1);
                        prefsEditor.commit();
                        url = "http://www.course-media.example/tm/course/" + course.getCourse_no() + "/"
                                + currentScorm.getSco_url().split("/")[0] + "/1_L.mp4";
                        break;
                    case R.id.standardRadio:
                        definitionText.setText(standardRadio.getText().toString());
                        definitionPanel.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 2);
                        prefsEditor.commit();
                        url = "http://www.course-media.example/tm/course/" + course.getCourse_no() + "/"
                                + currentScorm.getSco_url().split("/")[0] + "/1.mp4";
                        break;
                    case R.id.highRadio:
                        definitionText.setText(highRadio.getText().toString());
                        definitionPanel.setVisibility(View.GONE);
                        prefsEditor.putInt("key", 3);
                        prefsEditor.commit();
                        url = "http://www.course-media.example/tm/course/" + course.getCourse_no() + "/"
                                + currentScorm.getSco_url().split("/")[0] + "/1_H.mp4";
                        break;
                    default:
                        break;
                }
                loadingLayout.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.parse(url));
                videoView.seekTo(playedSeconds * 1000);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek bar units are seconds because updateProgress sets the max to the duration in
        // seconds; the fromUser check keeps the once-a-second setProgress calls from causing
        // seeks.
        if (fromUser == true) {
            videoView.seekTo(progress * 1000);
        }
    }

    /**
     * Seeking happens continuously in onProgressChanged while dragging, so nothing is needed when
     * tracking starts or stops.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
