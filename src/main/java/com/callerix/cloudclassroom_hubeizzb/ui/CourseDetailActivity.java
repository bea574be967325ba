/*
 * Shows one course's detail screen and plays its video lessons (SCOs). With a network, onCreate
 * starts loadCourseInfo, which fetches and stores the course, then downloadManifest, then
 * bindCourseInfo; offline, it reads the stored course and goes straight to downloadManifest.
 * bindCourseInfo fills the header, builds the four tab pages and sizes the tab indicator. Playback
 * runs through playSco, a once-a-second TimerTask and the shared handler, which all read and write
 * currentScoId, savedPosition and sessionTime. onStop saves the lesson position and starts a
 * background study sync.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.EvaluateFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.IntroFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.NotesFragment;
import com.callerix.cloudclassroom_hubeizzb.view.MyViewPager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.adapter.FragmentListAdapter;

import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 课程详细，网络、视频、scorm播放
public class CourseDetailActivity extends BaseActivity implements OnSeekBarChangeListener {

	/**
	 * Label switches between join and withdraw text; onClick asks for confirmation only before
	 * withdrawing.
	 */
	@ViewInject(R.id.electButton) // 参加、参加课程
	TextView electButton;
	@ViewInject(R.id.viewPager) // 选项卡子容器
	MyViewPager viewPager;
	@ViewInject(R.id.headerTitle) // 课程信息标题
	TextView headerTitle;
	@ViewInject(R.id.titleBar) // 标头标题条
	RelativeLayout titleBar;
	@ViewInject(R.id.infoLayout) // 课程信息条
	LinearLayout infoLayout;
	@ViewInject(R.id.detailLayout) // 子容器课程标题等容器
	LinearLayout detailLayout;
	@ViewInject(R.id.introTab) // 课程介绍
	TextView introTab;
	@ViewInject(R.id.directoryTab) // 课程目录
	TextView directoryTab;
	@ViewInject(R.id.evaluateTab) // 课程评价
	TextView evaluateTab;
	@ViewInject(R.id.notesTab) // 课程笔记
	TextView notesTab;
	@ViewInject(R.id.tabIndicator) // 标签指示器
	ImageView tabIndicator;
	@ViewInject(R.id.headerLayout) // 课程播放头
	LinearLayout headerLayout;
	@ViewInject(R.id.scrollView) // 课程视频滚动容器
	ScrollView scrollView;
	@ViewInject(R.id.contentLayout) // 课程视频内容容器
	LinearLayout contentLayout;

	private IntroFragment introFragment;
	private DirectoryFragment directoryFragment;
	private EvaluateFragment evaluateFragment;
	private NotesFragment notesFragment;
	/**
	 * Page order is fixed: 0 intro, 1 directory, 2 evaluate, 3 notes; the tab clicks and the
	 * onPageSelected switch rely on these indexes.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Last selected page; onPageScrolled uses it as the base slot when moving the indicator.
	 */
	private int currentPage;
	private FragmentListAdapter pagerAdapter;
	private int displayWidth; // 屏幕分辨率宽度
	/**
	 * Both widths are set to the display width in updateIndicatorWidth and stay 0 before that; a
	 * quarter of it is one tab's width.
	 */
	private int screenWidth; // 加载分辨率宽度
	private InputMethodManager inputMethodManager;
	/**
	 * String form of the int extra, so Integer.parseInt on it cannot fail; a missing extra gives
	 * "0".
	 */
	public String courseId; // 课程id
	/**
	 * Names the course's directory and manifest location, and is part of every video URL.
	 */
	public String courseNo; // 课程调度id
	public Course course; // 课程信息实体；
	/**
	 * Set once in onCreate and not updated after an elect/unelect; it picks the first tab shown
	 * and the indicator's starting margin.
	 */
	private boolean isElected; // 是否参加课程

	// 首页课程信息标题
	@ViewInject(R.id.courseNameText)
	TextView courseNameText;
	// 首页课程信息标题评分
	@ViewInject(R.id.ratingBar)
	RatingBar ratingBar;
	// 首页课程信息标题评级
	@ViewInject(R.id.commentCountText)
	TextView commentCountText;
	// 首页课程信息标题学习人数
	@ViewInject(R.id.studyCountText)
	TextView studyCountText;
	// 标头课程信息
	@ViewInject(R.id.infoBar)
	LinearLayout infoBar;
	@ViewInject(R.id.titleText)
	// 标头课程名
	TextView titleText;
	@ViewInject(R.id.toolbarRatingBar)
	RatingBar toolbarRatingBar;
	@ViewInject(R.id.toolbarCommentCount)
	TextView toolbarCommentCount;
	@ViewInject(R.id.toolbarStudyCount)
	TextView toolbarStudyCount;

	// -------视频
	@ViewInject(R.id.videoControlLayout)
	LinearLayout videoControlLayout;
	@ViewInject(R.id.bottomLayout)
	LinearLayout bottomLayout;
	@ViewInject(R.id.videoContainer)
	FrameLayout videoContainer;
	@ViewInject(R.id.scoNameText)
	TextView scoNameText;
	@ViewInject(R.id.playerOverlay)
	RelativeLayout playerOverlay;
	@ViewInject(R.id.coverPauseIcon)
	ImageView coverPauseIcon;
	@ViewInject(R.id.coverPlayIcon)
	ImageView coverPlayIcon;
	@ViewInject(R.id.videoView)
	VideoView videoView;
	@ViewInject(R.id.touchBar)
	RelativeLayout touchBar;
	@ViewInject(R.id.playIcon)
	ImageView playIcon;
	@ViewInject(R.id.progressTimeText)
	TextView progressTimeText;
	@ViewInject(R.id.timeText)
	TextView timeText;
	@ViewInject(R.id.seekBar)
	SeekBar seekBar;
	@ViewInject(R.id.fullscreenButton)
	ImageView fullscreenButton;
	@ViewInject(R.id.examButton)
	ImageView examButton;

	/**
	 * Flipped by the fullscreen and exit buttons; showControls shows the overlay only when true,
	 * and the scroll listener hides the controls only when false.
	 */
	private boolean isFullscreen = false; // 是否为全屏播放状态
	/**
	 * Created in initVideoListeners, cancelled and nulled in onStop, and recreated on demand by
	 * startProgressTimer.
	 */
	private Timer scheduleTimer;
	/**
	 * -1 means no pending seek; otherwise a position in seconds that the play button applies once
	 * before starting.
	 */
	private int resumePosition = -1;
	/**
	 * Null until the first playSco, so next/previous navigation does nothing before something has
	 * played.
	 */
	private String currentScoId;
	private TimerTask progressTask;
	/**
	 * Filled once, on the header's first layout pass after bindCourseInfo.
	 */
	public int headerHeight = 0;
	/**
	 * 1 means video courseware with the inline player; any other value hides the video controls.
	 * Type 6 is rewritten to 1 when loaded.
	 */
	public int coursewareType = 0; // 课件类型
	private int videoDuration = 0; // 视频总时长（秒）
	private int playPosition = 0; // 当前播放位置（秒）
	/**
	 * Copied from playPosition on each progress tick and written to the database when leaving a
	 * SCO or in onStop.
	 */
	private int savedPosition = 0; // 待保存的播放位置（秒）
	private int startPosition; // 开始播放位置（秒）
	/**
	 * Starts from the SCO's stored session time and grows by 1 on each timer tick while the video
	 * plays.
	 */
	private int sessionTime; // 本节学习时长（秒）

	/**
	 * Runs on a worker thread. The POST response is written to a cache file and read back in
	 * onSuccess. Status 1 replaces the stored rows for the returned courses, then continues with
	 * downloadManifest. A network failure, invalid JSON or any other status dismisses the dialog
	 * and shows the IO error toast, and bindCourseInfo is never reached.
	 */
	private void loadCourseInfo(int cid) {
		// Fixed file name, so each load overwrites the previous response.
		final String fileName = "/oneCourse" + ".json";
		final String path = MyApplication.getCachePath() + fileName;

		// 返回单个课程信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("course_id", courseId);
				params.addBodyParameter("signature", fetchServerTime());

				String url = "http://www.training-portal.example/tm/device/course.do";
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST, url,
						path, params, new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								loadingDialog.dismiss();
								DialogUtils.showCenterToast(activity,
										R.string.ioexception);
							}

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								// The body is taken from the file the download wrote, not from
								// responseInfo.
								String json = FileUtils.readFileToString(path);
								if (FileUtils.isValidJson(json)) {
									Gson gson = new Gson();
									CourseBean courseBean = gson.fromJson(json,
											CourseBean.class);
									if (courseBean.getStatus() == 1) {
										List<Course> courses = courseBean
												.getCourse();
										// Each course is normalised before saving: type 6 becomes
										// 1 so it follows every coursewareType == 1 video path.
										// Its old row is deleted by id so saveAll does not leave a
										// duplicate.
										for (int i = 0; i < courses.size(); i++) {
											if (courses.get(i)
													.getCourseware_type() == 6) {
												courses.get(i)
														.setCourseware_type(1);
											}
											dataManager
													.deleteCourse(courses
															.get(i)
															.getId());
										}
										// A failed save is only logged; the screen still continues
										// with the in-memory list.
										try {
											db.configAllowTransaction(true);
											db.saveAll(courses);
										} catch (DbException e) {
											e.printStackTrace();
										}
										// The first returned course becomes the screen's course;
										// its course_no and courseware type drive the manifest
										// download and player setup.
										course = courses.get(0);
										courseNo = course.getCourse_no();
										coursewareType = course
												.getCourseware_type();
										downloadManifest();
									} else {
										loadingDialog.dismiss();
										DialogUtils.showCenterToast(activity,
												R.string.ioexception);
									}
								} else {
									loadingDialog.dismiss();
									DialogUtils.showCenterToast(activity,
											R.string.ioexception);
								}
							}
						});
			}
		}).start();
	}

	// 初始化课程详细选项卡（介绍、目录、评价、笔记）
	private void initFragments() {
		// The four pages must be added in tab order, because page index and tab are matched by
		// position.
		introFragment = new IntroFragment();
		directoryFragment = new DirectoryFragment(0);
		evaluateFragment = new EvaluateFragment();
		notesFragment = new NotesFragment();

		fragments.add(introFragment);
		fragments.add(directoryFragment);
		fragments.add(evaluateFragment);
		fragments.add(notesFragment);

		pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(pagerAdapter);
		// Elected users open on the directory page (1), others on the intro page (0). Colours are
		// reset first so only the chosen tab is highlighted.
		if (isElected) {
			resetTabColors();
			directoryTab.setTextColor(getResources().getColor(R.color.theme_color));
			viewPager.setCurrentItem(1);
		} else {
			resetTabColors();
			introTab.setTextColor(getResources().getColor(R.color.theme_color));
			viewPager.setCurrentItem(0);
		}

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Indicator margin = currentPage × quarter width, plus or minus the swipe fraction
				// of one quarter. With width 1080 (quarter 270): from page 0 with position 0 and
				// offset 0.5, the margin is 0.5×270 + 0 = 135. Swiping back from page 1 with
				// position 0 and offset 0.5 gives -(0.5)×270 + 270 = 135. Pairs not listed leave
				// the margin unchanged.
				LinearLayout.LayoutParams params = (LayoutParams) tabIndicator
						.getLayoutParams();
				if (currentPage == 0 && position == 0) {
					params.leftMargin = (int) (positionOffset
							* ((1.0 * screenWidth / 4)) + ((currentPage) * (screenWidth / 4)));
				} else if (currentPage == 1 && position == 0) {
													// tab的滑动

					params.leftMargin = (int) (-(1 - positionOffset)
							* ((1.0 * screenWidth / 4)) + ((currentPage) * (screenWidth / 4)));

				} else if (currentPage == 1 && position == 1) {
					params.leftMargin = (int) (positionOffset
							* ((1.0 * screenWidth / 4)) + ((currentPage) * (screenWidth / 4)));
				} else if (currentPage == 2 && position == 1) {
					params.leftMargin = (int) (-(1 - positionOffset)
							* ((1.0 * screenWidth / 4)) + ((currentPage) * (screenWidth / 4)));
				} else if (currentPage == 2 && position == 2) {
					params.leftMargin = (int) (positionOffset
							* ((1.0 * screenWidth / 4)) + ((currentPage) * (screenWidth / 4)));
				} else if (currentPage == 3 && position == 2) {
					params.leftMargin = (int) (-(1 - positionOffset)
							* ((1.0 * screenWidth / 4)) + ((currentPage) * (screenWidth / 4)));
				}
				tabIndicator.setLayoutParams(params);
			}

			@Override
			public void onPageSelected(int position) {
				// Opening the notes page of video courseware brings back controls that the scroll
				// listener hid. The cover icons match the play state, and the scroll to the bottom
				// is posted so it runs after the layout change. Other pages close the soft
				// keyboard instead.
				if (position == 3
						&& videoControlLayout.getVisibility() == View.GONE
						&& coursewareType == 1) {
					videoControlLayout.setVisibility(View.VISIBLE);
					if (videoView.isPlaying()) {
						coverPlayIcon.setVisibility(View.GONE);
						coverPauseIcon.setVisibility(View.GONE);
					} else {
						coverPlayIcon.setVisibility(View.VISIBLE);
						coverPauseIcon.setVisibility(View.VISIBLE);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				} else {
					inputMethodManager.hideSoftInputFromWindow(
							viewPager.getWindowToken(), 0);
				}
				resetTabColors();
				switch (position) {
				case 0:
					introTab.setTextColor(getResources().getColor(
							R.color.theme_color));
					break;
				case 1:
					directoryTab.setTextColor(getResources().getColor(
							R.color.theme_color));
					break;
				case 2:
					evaluateTab.setTextColor(getResources().getColor(
							R.color.theme_color));
					break;
				case 3:
					notesTab.setTextColor(getResources().getColor(
							R.color.theme_color));
				default:
					break;
				}
				// Stored last so the next onPageScrolled measures from the newly selected page.
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Called at the end of bindCourseInfo. It makes the indicator one quarter of the display width
	 * and, for elected users, starts it at the second slot to match page 1. A 1080 px width gives
	 * width 270 and margin 270.
	 */
	private void updateIndicatorWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = displayWidth = dm.widthPixels;
		// 加载后更新指示器位置
		LinearLayout.LayoutParams params = (LayoutParams) tabIndicator
				.getLayoutParams();
		params.width = screenWidth / 4;
		if (isElected) {
			params.leftMargin = screenWidth / 4;
			tabIndicator.setLayoutParams(params);
		} else {
			tabIndicator.setLayoutParams(params);
		}
	}

	/**
	 * Registered once in onCreate. Touch returns false so the VideoView still receives the event
	 * after the controls are shown.
	 */
	private void initVideoListeners() {
		scheduleTimer = new Timer();
		seekBar.setOnSeekBarChangeListener(this);
		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showControls();
				return false;
			}
		});
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				playIcon.setImageResource(R.drawable.btn_pause);
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Zeroing first means playNextSco → playSco stores position 0 for the finished
				// SCO, so it restarts from the beginning next time.
				savedPosition = 0;
				playNextSco();
			}
		});
	}

	private void resetTabColors() {
		introTab.setTextColor(Color.DKGRAY);
		directoryTab.setTextColor(Color.DKGRAY);
		evaluateTab.setTextColor(Color.DKGRAY);
		notesTab.setTextColor(Color.DKGRAY);
	}

	/**
	 * Removing any pending hide message before posting a new 5 s one makes each touch extend the
	 * visible time instead of hiding at the older deadline.
	 */
	private void showControls() {
		touchBar.setVisibility(View.VISIBLE);
		if (isFullscreen) {
			playerOverlay.setVisibility(View.VISIBLE);
		}
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		handler.sendEmptyMessageDelayed(789, 5000);
	}

	/**
	 * Only one task is kept at a time: the previous SCO's task is cancelled so seconds are not
	 * counted twice. The new task runs on the timer thread every 1000 ms, starting at once. Only
	 * while the video plays, it posts 987 to the UI handler and increments and persists
	 * sessionTime for currentScoId.
	 */
	@SuppressWarnings("static-access")
	private void startProgressTimer(final Scorm scorm) {
		// 取消上一节的计时任务，避免重复计时
		if (progressTask != null) {
			progressTask.cancel();
		}
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if (videoView != null ) {
					if (videoView.isPlaying()) {
						handler.sendEmptyMessage(987);
						sessionTime += 1;
						dataManager.updateSessionTime(sessionTime, currentScoId);
					}
				}
			}
		};
		if (scheduleTimer == null) {
			scheduleTimer = new Timer();
		}
		scheduleTimer.scheduleAtFixedRate(progressTask, 0, 1000);
	}

	/**
	 * The bar works in seconds (its max is the duration in seconds), so progress × 1000 gives
	 * milliseconds. Only user drags seek; the handler's own setProgress arrives with fromUser
	 * false and causes no seek.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			videoView.seekTo(progress * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * UI-thread message hub. 500 (sent by playSco) schedules a hide in 5 s, 789 hides the touch
	 * bar and overlay, and 987 (sent by the progress task) refreshes the seek bar and time labels.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500: // 5秒后隐藏播放控制条
				// Unlike showControls, this does not clear earlier pending hides.
				handler.sendEmptyMessageDelayed(789, 5000);
				break;
			case 789: // 隐藏播放控制条
				if (touchBar != null) {
					touchBar.setVisibility(View.GONE);
					playerOverlay.setVisibility(View.GONE);
				}
				break;
			case 987: // 刷新播放进度
				// Duration and position come in milliseconds and are truncated to whole seconds
				// for the bar and labels.
				videoDuration = videoView.getDuration() / 1000;
				playPosition = videoView.getCurrentPosition() / 1000;
				savedPosition = playPosition;
				int old = seekBar.getMax();
				seekBar.setProgress(playPosition);
				// The max is updated only when the duration changed, which keeps the bar's scale
				// in seconds.
				if (old != videoDuration) {
					seekBar.setMax(videoDuration);
				}

				// Formatted as mm:ss with minutes not capped at 60: position 125 s of 3725 s shows
				// "02:05/62:05". Both labels get the same text; fullscreen decides which one is
				// visible.
				int duration = videoDuration;
				int progMins = duration / 60;
				int progSecs = duration % 60;
				duration = playPosition;
				int ptimeMins = duration / 60;
				int ptimeSecs = duration % 60;
				timeText.setText(String.format("%02d:%02d", ptimeMins, ptimeSecs) + "/" + String.format("%02d:%02d", progMins, progSecs));
				progressTimeText.setText(String.format("%02d:%02d", ptimeMins, ptimeSecs) + "/" + String.format("%02d:%02d", progMins, progSecs));
				break;
			default:
				break;
			}
		}
	};

	/** 下载当前课程的imsmanifest文件 */
	public void downloadManifest() {
		// Runs on a worker thread and saves the manifest under the course's directory. Success
		// parses it into courseware records with saveCourseware and then binds. Failure still
		// binds, so the offline path from onCreate shows the stored course.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://www.training-portal.example/tm/course/" + courseNo
						+ "/imsmanifest.xml";
				final String path = MyApplication.getCourseDir(courseNo)
						+ "/imsmanifest.xml";
				RequestParams params = new RequestParams();
				params.addBodyParameter("signature", fetchServerTime());

				apiClient.getHttpUtils().download(url, path, params,
						new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								loadingDialog.dismiss();
								bindCourseInfo();
							}

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								loadingDialog.dismiss();
								dataParser.saveCourseware(course, path,
												0);
								bindCourseInfo();
							}
						});
			}
		}).start();
	}

	/**
	 * Requires course to be set, since it is dereferenced at once. It reveals the elect button and
	 * info bar that onCreate made invisible.
	 */
	public void bindCourseInfo() {
		// Any nonzero is_test shows the exam entry.
		if (course.getIs_test() != 0) {
			examButton.setVisibility(View.VISIBLE);
		}
		if (coursewareType != 1) {
			videoControlLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
		}

		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					// The listener stays registered, but the flag makes it sum header, title bar
					// and button heights only on the first layout pass.
					boolean first = true;

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (first) {
							first = false;
							headerHeight = headerLayout.getHeight()
									+ titleBar.getHeight()
									+ electButton.getHeight();
						}
					}
				});
		// 存储当前课程
		MyApplication.setCurrentCourse(course);
		// 刷新标头 ，更新指标
		electButton.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.VISIBLE);
		courseNameText.setText(course.getCourse_name());
		titleText.setText(course.getCourse_name());
		// The score is rounded half-up to a whole star: 3.5 becomes 4 and 3.49 becomes 3.
		BigDecimal score = new BigDecimal(course.getComment_score()).setScale(0,
				BigDecimal.ROUND_HALF_UP);
		ratingBar.setRating(score.intValue());
		toolbarRatingBar.setRating(score.intValue());
		commentCountText.setText("(" + course.getComment_count() + ")");
		toolbarCommentCount.setText("(" + course.getComment_count() + ")");
		studyCountText.setText(course.getElective_count() + "人在学");
		toolbarStudyCount.setText(course.getElective_count() + "人在学");
		// 底部情况参照
		infoLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						infoLayout.getHeight());
				detailLayout.setLayoutParams(params);
			}
		}, 300);
		// On finger up, for video courseware scrolled exactly to the bottom (scrollY equals
		// content height minus viewport height), the inline controls are hidden unless fullscreen.
		// Returning false lets the scroll itself proceed.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (coursewareType == 1) {
						if (scrollView.getScrollY() == contentLayout
								.getHeight() - scrollView.getHeight()) {
							if (!isFullscreen) {
								videoControlLayout.setVisibility(View.GONE);
							}
						}
					}
				}
				return false;
			}
		});
		// 载入子视图
		initFragments();
		updateIndicatorWidth();
	}

	// 参加或者退选课程
	public void electOrUnelect(final boolean unelect) {
		// The request runs off the UI thread; ElectCallBack applies the outcome. true picks the
		// withdraw endpoint.
		Thread thread = new Thread(new ElectRunnable(this, unelect));
		thread.start();
	}

	// 播放下一节Scorm
	public void playNextSco() {
		// Rebuilds a two-level directory from the database on every call: type-1 SCOs are groups,
		// each with the children found by its id. If the current SCO is a group, the next group is
		// played. If it is a child, the next sibling is played, or the first child of the next
		// group. After the last child of the last group only the play icon is reset. Each move
		// reports (groupIndex, itemIndex) to scormListener, with -1 for a group itself.
		int index;
		if (currentScoId == null) {
			return;
		}
		ArrayList<Directory> mDirectories = new ArrayList<Directory>();
		List<Scorm> scorms = dataManager.findScormsByCourse(course.getId());

		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> items = dataManager.findScormsByGroup(scorm
						.getCourse_sco_id());
				directory.setmScorms(items);
				mDirectories.add(directory);
			}
		}

		if (mDirectories.size() > 0) {
			for (int i = 0; i < mDirectories.size(); i++) {
				// A match on a group id wins over looking inside that group's children.
				if (currentScoId.equals(mDirectories.get(i).getmScorm()
						.getCourse_sco_id())) {
					index = i;
					if (index == mDirectories.size() - 1) {
						return;
					} else {
						playSco(mDirectories.get(index + 1).getmScorm());
						currentScoId = mDirectories.get(index + 1).getmScorm()
								.getCourse_sco_id();
						scormListener.onScormChanged(true, index + 1, -1);
						break;
					}
				} else {
					List<Scorm> children = mDirectories.get(i).getmScorms();
					for (int j = 0; j < children.size(); j++) {
						Scorm positionScorm = children.get(j);
						if (currentScoId.equals(positionScorm.getCourse_sco_id())) {
							if (j != children.size() - 1) {
								playSco(children.get(j + 1));
								currentScoId = children.get(j + 1)
										.getCourse_sco_id();
								scormListener.onScormChanged(true, i, j + 1);
								break;
							} else if (j == children.size() - 1
									&& i == mDirectories.size() - 1) {
								playIcon.setImageResource(R.drawable.btn_play);
								break;
							} else if (j == children.size() - 1
									&& i != mDirectories.size() - 1) {
								playSco(mDirectories.get(i + 1).getmScorms()
										.get(0));
								currentScoId = mDirectories.get(i + 1)
										.getmScorms().get(0).getCourse_sco_id();
								scormListener.onScormChanged(true, i + 1, 0);
								return;
							}
						}
					}
				}
			}
		}
	}

	// 播放上一节Scorm
	public void playPreviousSco() {
		// Mirror of playNextSco with the same directory build. A group steps to the previous
		// group. A child steps to the previous sibling, or to the last child of the previous
		// group. The first child of the first group only resets the play icon.
		int index;
		if (currentScoId == null) {
			return;
		}
		ArrayList<Directory> mDirectories = new ArrayList<Directory>();
		List<Scorm> scorms = dataManager.findScormsByCourse(course.getId());

		for (int i = 0; i < scorms.size(); i++) {
			Scorm scorm = scorms.get(i);
			Directory directory = new Directory();
			if (scorm.getType() == 1) {
				directory.setmScorm(scorm);
				List<Scorm> items = dataManager.findScormsByGroup(scorm
						.getCourse_sco_id());
				directory.setmScorms(items);
				mDirectories.add(directory);
			}
		}

		if (mDirectories.size() > 0) {
			label: for (int i = 0; i < mDirectories.size(); i++) {
				if (currentScoId.equals(mDirectories.get(i).getmScorm()
						.getCourse_sco_id())) {
					index = i;
					if (index == 0) {
						return;
					} else {
						playSco(mDirectories.get(index - 1).getmScorm());
						currentScoId = mDirectories.get(index - 1).getmScorm()
								.getCourse_sco_id();
						scormListener.onScormChanged(true, index - 1, -1);
						break;
					}
				} else {
					List<Scorm> children = mDirectories.get(i).getmScorms();
					for (int j = 0; j < children.size(); j++) {
						Scorm positionScorm = children.get(j);
						if (currentScoId.equals(positionScorm.getCourse_sco_id())) {
							if (j != 0) {
								playSco(children.get(j - 1));
								currentScoId = children.get(j - 1)
										.getCourse_sco_id();
								scormListener.onScormChanged(true, i, j - 1);
								break;
							} else if (j == 0 && i == 0) {
								playIcon.setImageResource(R.drawable.btn_play);
								break;
							} else if (j == 0 && i != 0) {
								playSco(mDirectories.get(i - 1).getmScorms()
										.get(mDirectories.get(i - 1).getmScorms().size() - 1));
								currentScoId = mDirectories
										.get(i - 1)
										.getmScorms()
										.get(mDirectories.get(i - 1).getmScorms().size() - 1)
										.getCourse_sco_id();
								scormListener.onScormChanged(true, i - 1,
										mDirectories.get(i - 1).getmScorms().size() - 1);
								// The labelled break leaves both loops, so the outer loop cannot
								// match the newly set currentScoId again.
								break label;
							}
						}
					}
				}
			}
		}
	}

	// 按播放状态切换播放按钮图标
	public void updatePlayIcon() {
		// Pause icon while playing and play icon otherwise, so the icon shows the action the
		// button will take.
		if (videoView.isPlaying()) {
			playIcon.setImageResource(R.drawable.btn_pause);
		} else {
			playIcon.setImageResource(R.drawable.btn_play);
		}
	}

	/**
	 * 点击显示效果
	 * 
	 * @param v
	 */
	@OnClick({ R.id.introTab, R.id.directoryTab, R.id.evaluateTab,
			R.id.notesTab, R.id.backButton, R.id.electButton, R.id.examButton,
			R.id.fullscreenButton, R.id.playIcon, R.id.coverPlayIcon,
			R.id.scoConPlayer, R.id.scoNextPlayer, R.id.exitFullscreenButton })
	public void onClick(View v) {
		// One handler for every view id in the @OnClick list; tab clicks only move the pager, and
		// onPageSelected does the highlighting.
		switch (v.getId()) {
		case R.id.coverPlayIcon:
			// Only elected users can start playback. The first child of the first group plays, or
			// the group itself when it has no children.
			if (dataManager.isUserCourse(Integer.parseInt(courseId))) {
				ArrayList<Directory> mDirectories = new ArrayList<Directory>();
				List<Scorm> scorms = dataManager.findScormsByCourse(course
						.getId());

				for (int i = 0; i < scorms.size(); i++) {
					Scorm scorm = scorms.get(i);
					Directory directory = new Directory();
					if (scorm.getType() == 1) {
						directory.setmScorm(scorm);
						List<Scorm> items = dataManager
								.findScormsByGroup(scorm.getCourse_sco_id());
						directory.setmScorms(items);
						mDirectories.add(directory);
					}
				}

				if (mDirectories.size() > 0) {
					if (mDirectories.get(0).getmScorms().size() > 0) {
						playSco(mDirectories.get(0).getmScorms().get(0));
						currentScoId = mDirectories.get(0).getmScorms().get(0)
								.getCourse_sco_id();
					} else {
						playSco(mDirectories.get(0).getmScorm());
						currentScoId = mDirectories.get(0).getmScorm()
								.getCourse_sco_id();
					}
				}
			}
			break;
		case R.id.introTab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.directoryTab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.evaluateTab:
			viewPager.setCurrentItem(2);
			break;
		case R.id.notesTab:
			viewPager.setCurrentItem(3);
			break;
		case R.id.backButton:
			finish();
			break;
		case R.id.electButton:
			// Withdrawing needs confirmation and shows the loading dialog; joining sends at once.
			// ElectCallBack dismisses the dialog either way.
			if (dataManager.isUserCourse(Integer.parseInt(courseId))) {
				new AlertDialog.Builder(activity)
						.setMessage("是否退选该课程").setCancelable(false)
						.setPositiveButton(activity.getResources().getString(R.string.epl_confirm), new DialogInterface.OnClickListener() {
									    	public void onClick(DialogInterface dialog, int id) {
									            loadingDialog.show();
									            electOrUnelect(true);
									    	}
										})
						.setNegativeButton(activity.getResources().getString(R.string.epl_cancel), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
															dialog.cancel();
														}
													})
						.show();
			} else {
				electOrUnelect(false);
			}
			break;
		case R.id.examButton:
			Intent intent;
			// Opens the exam page for this course, passing the course id as a string extra.
			intent = new Intent(this, LocalCelaWebActivity.class);
			intent.putExtra("name", "课程考试");
			intent.putExtra("course_id", courseId);
			startActivity(intent);
			break;
		case R.id.fullscreenButton:
			// Entering fullscreen forces landscape and passes screen height as width and screen
			// width as height. A 1080×1920 portrait pair becomes a 1920×1080 container. The
			// header, info bar and detail pages are hidden, and the overlay time label replaces
			// the inline one.
			if (!isFullscreen) {
				titleBar.setVisibility(View.GONE);
				electButton.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				videoContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						MyApplication.getScreenHeight(),
						MyApplication.getScreenWidth()));
				fullscreenButton.setImageResource(R.drawable.img_normalscreen);
				playerOverlay.setVisibility(View.VISIBLE);
				touchBar.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);
				progressTimeText.setVisibility(View.GONE);
				infoBar.setVisibility(View.GONE);
				detailLayout.setVisibility(View.GONE);
				isFullscreen = true;
			} else {
				titleBar.setVisibility(View.VISIBLE);
				electButton.setVisibility(View.VISIBLE);
				// Leaving fullscreen restores portrait and a 16:9 container; width × 9 / 16 uses
				// integer division, so a width of 1080 gives 607.
				int videoWidth = MyApplication.getScreenHeight();
				playerOverlay.setVisibility(View.GONE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				videoContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						videoWidth, videoWidth * 9 / 16));
				fullscreenButton.setImageResource(R.drawable.img_fullscreen);
				isFullscreen = false;
				timeText.setVisibility(View.GONE);
				progressTimeText.setVisibility(View.VISIBLE);
				infoBar.setVisibility(View.VISIBLE);
				detailLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.playIcon:
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				// A pending resume position in seconds is applied once and then cleared before
				// starting.
				if (resumePosition != -1) {
					videoView.seekTo(resumePosition * 1000);
					resumePosition = -1;
				}
				videoView.start();
			}
			updatePlayIcon();
			break;
		case R.id.scoNextPlayer:
			playNextSco();
			break;
		case R.id.scoConPlayer:
			playPreviousSco();
			break;
		case R.id.exitFullscreenButton:
			// Same restore as leaving fullscreen through fullscreenButton.
			titleBar.setVisibility(View.VISIBLE);
			electButton.setVisibility(View.VISIBLE);
			int width = MyApplication.getScreenHeight();
			playerOverlay.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			videoContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					width, width * 9 / 16));
			fullscreenButton.setImageResource(R.drawable.img_fullscreen);
			isFullscreen = false;
			timeText.setVisibility(View.GONE);
			progressTimeText.setVisibility(View.VISIBLE);
			infoBar.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be injected before any field is touched. The elect button and info bar stay
		// invisible until bindCourseInfo fills them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_course_detail2);
		ViewUtils.inject(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		electButton.setVisibility(View.INVISIBLE);
		infoLayout.setVisibility(View.INVISIBLE);
		int videoWidth = MyApplication.getScreenWidth();
		// The inline player starts at full screen width with 16:9 height.
		videoContainer.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				videoWidth,
				videoWidth * 9 / 16));
		int cid = this.getIntent().getIntExtra("course_id", 0);
		courseId = cid + "";
		headerTitle.setText("课程信息");
		isElected = dataManager.isUserCourse(cid);
		if (isElected) {
			electButton.setText("退选该课程");
		} else {
			electButton.setText("参加该课程");
		}
		// Online, the loading dialog shows and the course is fetched. Offline, the stored active
		// course is used; if none exists, nothing is bound and the hidden header stays hidden.
		if (apiClient.isNetworkAvailable()) {
			loadingDialog.show();
			loadCourseInfo(cid);
		} else {
			course = dataManager.getActiveCourse(cid);
			if (course != null) {
				MyApplication.setCurrentCourse(course);
				coursewareType = course.getCourseware_type();
				courseNo = course.getCourse_no();
				downloadManifest();
			}
		}
		// Listeners are set last and independently of whether a course loaded.
		initVideoListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is paused after the base class finishes destroying.
		videoView.pause();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onStop() {
		super.onStop();
		// The whole timer is cancelled and nulled; startProgressTimer creates a new one if
		// playback resumes.
		if (scheduleTimer != null) {
			scheduleTimer.cancel();
			scheduleTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
		}
		if (course != null) {
			if (course.getCourseware_type() == 1) {
				// A nonzero duration means at least one progress tick ran. Only then are
				// savedPosition, the current time and one more learn count stored for
				// currentScoId.
				if (videoDuration != 0) {
					dataManager.updateLessonLocation(savedPosition,
									DateUtils.getCurrentDateTime(),
									currentScoId);
					dataManager.incrementLearnTimesBySco(currentScoId);
				}
			}
		}
		// Sync runs off the UI thread and only with a network connection.
		if (apiClient.isNetworkAvailable()) {
			new DataSyncTask().execute();
		}
	}

	/**
	 * Pushes local study records through apiClient.syncStudy on a background thread; the result is
	 * always null and the pre/post hooks add nothing.
	 */
	private class DataSyncTask extends AsyncTask<String, Integer, String> {
		String result = null;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			apiClient.syncStudy(
					dataManager, userToken, userId);
			return result;
		}
	}

	/**
	 * 本地视频状态管理
	 * 
	 * @param scorm
	 */
	public void playSco(final Scorm scorm) {
		// Choosing the SCO that is already playing returns at once instead of restarting it.
		if (!TextUtils.isEmpty(currentScoId)) {
			if (scorm.getCourse_sco_id().equals(currentScoId)) {
				if (videoView.isPlaying()) {
					return;
				}
			}
		}
		// Switching to another SCO first stores the old one's position and learn count. This must
		// happen before currentScoId is replaced below.
		if (!TextUtils.isEmpty(currentScoId)) {
			if (!scorm.getCourse_sco_id().equals(currentScoId)) {
				dataManager.updateLessonLocation(savedPosition,
								DateUtils.getCurrentDateTime(), currentScoId);
				dataManager.incrementLearnTimesBySco(currentScoId);
			}
		}
		currentScoId = scorm.getCourse_sco_id();
		// The stored location is in seconds; playback seeks to startPosition × 1000 ms.
		startPosition = dataManager.getLessonLocation(currentScoId);
		dataManager.incrementLearnTimes(scorm);

		sessionTime = scorm.getSession_time();
		String videoUrl = null;
		String sdcardUrl = null;
		String serUrl = null;
		coverPlayIcon.setVisibility(View.GONE);
		coverPauseIcon.setVisibility(View.GONE);

		// Server and local paths both use the first segment of sco_url plus "/1.mp4"; a sco_url of
		// "lesson1/index.html" uses "lesson1". The local file is chosen only when the SCO is
		// marked downloaded.
		serUrl = "http://www.training-portal.example/tm/course/" + course.getCourse_no()
				+ "/" + scorm.getSco_url().split("/")[0] + "/1.mp4"; // 组装服务器资源url
		boolean isLocal = dataManager
				.isCourseDownloaded(scorm.getCourse_sco_id());
		if (isLocal) {
			sdcardUrl = MyApplication.getCourseDir(course
					.getCourse_no(), scorm.getSco_url().split("/")[0])
					+ "/1.mp4";
		}
		videoUrl = isLocal ? sdcardUrl : serUrl;
		scoNameText.setText(scorm.getSco_name());
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.seekTo(startPosition * 1000);
		videoView.start();
		// Shows the controls for 5 s after playback starts.
		handler.sendEmptyMessage(500);
		playIcon.setImageResource(R.drawable.btn_pause);

		// Replaces the previous SCO's progress task.
		startProgressTimer(scorm);
	}

	/**
	 * groupIndex and itemIndex locate the SCO in the directory, with itemIndex -1 meaning a group
	 * itself. ElectCallBack sends -1, -1 with force set to the withdraw flag.
	 */
	public interface ScormListener {
		public void onScormChanged(boolean force, int groupIndex, int itemIndex);
	}

	/**
	 * Next/previous navigation and ElectCallBack call it without a null check, so it has to be
	 * assigned before those paths run.
	 */
	ScormListener scormListener;

}
