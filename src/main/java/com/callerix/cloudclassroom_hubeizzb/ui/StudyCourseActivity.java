/*
 * Plays a course unit's audio through a VideoView and keeps a paged PDF, a timed outline menu and
 * a page indicator in step with it. onCreate reads the course and unit from the intent, parses the
 * unit's XML into menus, page timestamps and navigation entries, builds three popups and the
 * pager, and then starts playback. A once-a-second executor posts message 11 to uiHandler, which
 * moves the menu highlight and the pager to the audio position; user page turns and menu taps seek
 * the audio instead. Tasks on sessionTimer refresh the progress bar and count study seconds while
 * audio plays, and onPause stores the position for the next resume. Navigation entries other than
 * the playing one switch the screen to a plain PDF list through CourseNavClickListener.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseMenu;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseNav;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.adapter.CourseMenuAdapter;
import app.adapter.CourseNavAdapter;
import app.adapter.PdfPageAdapter;
import app.adapter.PdfPagerAdapter;

import util.DensityUtil;
import app.util.DialogFragmentHelper;
import app.util.DialogUtils;
import app.util.DownloadDialogs;
import app.util.FileUtils;

import app.widget.FlingDismissListener;
import app.widget.MessageDialog;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StudyCourseActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Last ViewPager scroll state; message 11 moves the menu highlight and the page only while
	 * this is SCROLL_STATE_IDLE.
	 */
	public int pageScrollState;
	@ViewInject(R.id.video_view)
	VideoView videoView;
	@ViewInject(R.id.control_panel)
	LinearLayout controlPanel;
	private AudioManager audioManager;
	@ViewInject(R.id.progress_bar)
	SeekBar progressBar;
	@ViewInject(R.id.current_time)
	TextView currentTimeText;
	@ViewInject(R.id.page_indicator)
	TextView pageIndicator;
	@ViewInject(android.support.v4.R.id.time)
	TextView totalTimeText;
	@ViewInject(R.id.play_button)
	ImageView playButton;
	private ScheduledExecutorService progressExecutor;
	@ViewInject(R.id.pager_view)
	ViewPager pagerView;
	public int pageCount;
	/**
	 * 1-based page number shown in pageIndicator; the thumb button scrolls the thumbnail list to
	 * row currentPage - 1.
	 */
	public int currentPage = 1;
	@ViewInject(R.id.pdf_container)
	RelativeLayout pdfContainer;
	ExpandableListView menuExpandList;
	ListView childMenuList;
	CourseMenuAdapter menuAdapter;
	/**
	 * Static, so the highlighted outline group and child outlive this activity instance; a child
	 * index of -1 means no child row is highlighted.
	 */
	public static int currentGroupIndex;
	public static int currentChildIndex = -1;
	@ViewInject(R.id.thumb_button)
	ImageView menuButton;
	private int maxVolume;
	private int currentVolume;
	private AudioManager volumeManager;
	/**
	 * onDown sets isDragging, and the next onScroll turns it into scrollState 1, which keeps the
	 * volume gesture active until onTouch sees ACTION_UP and resets it to 0.
	 */
	private boolean isDragging = false;
	private int scrollState = 0;
	/**
	 * The URI handed to the VideoView; message 998 and confirmPlayback test whether it holds the
	 * streamed course address to tell streaming from a local file.
	 */
	private String currentMediaUrl;
	private String pdfPath;
	private String videoUrl;
	private String scoFolder;
	private MuPDFCore pdfCore;
	private Course course;
	private Scorm scorm;
	private List<CourseMenu> menuItems;
	private ListView thumbList;
	private PopupWindow thumbPopup;
	private PopupWindow menuPopup;
	private PopupWindow navPopup;
	private GestureDetector gestureDetector;
	/**
	 * Navigation entries from course.xml with the "exit" entries removed, so indices match the nav
	 * popup rows, currentNavIndex and activeNavIndex.
	 */
	List<CourseNav> navItems;
	CourseNavAdapter navAdapter;
	private Timer sessionTimer;
	private TimerTask sessionTask;
	private TimerTask progressTask;
	private int sessionSeconds;

	@ViewInject(R.id.top_bar)
	RelativeLayout topBar;
	@ViewInject(R.id.bottom_bar)
	LinearLayout bottomBar;
	@ViewInject(R.id.side_bar)
	LinearLayout sideBar;
	/**
	 * Holds only the newest 5 s hide countdown started by message 4, so cancelling it stops the
	 * latest one.
	 */
	Timer hideControlsTimer;
	/**
	 * Set after a user-driven page change (drag, thumbnail tap, previous or next). While it is
	 * set, message 11 does not move the pager and onPageSelected seeks the audio to the page;
	 * message 7 clears it about 2 s after a playback tick sees it.
	 */
	private boolean userScrolling;
	/**
	 * 当前音频中的时间戳列表
	 */
	private List<String> timestampList;
	/**
	 * 最近一次跳转到的位置(秒)
	 */
	public int currentSeekSeconds = 0;
	public int selectedNavIndex = 0;//选中的导航对应的目录列表
	/**
	 * loadCourseData fixes currentNavIndex to the entry whose action is "play", while
	 * activeNavIndex follows taps in the nav popup; the two being equal means the audio player
	 * view is on screen.
	 */
	public int currentNavIndex;//正在播放的导航选项
	public int activeNavIndex;//实际被选中的导航索引

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.touch_area)
	RelativeLayout touchArea;
	/**
	 * Built while the activity is constructed on the main thread, so timer and executor threads
	 * only post codes here and every view update runs on that thread. The codes are 0 for the
	 * progress display, 4 to start the hide countdown, 5 to hide the bars, 11 for the sync tick, 7
	 * to end user scrolling, 999 for the playback confirmation and 998 to pause streamed audio.
	 */
	private Handler uiHandler = new Handler() {
		private Timer tickTimer;

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// Duration and position are whole seconds, and the bar's max is reset only
					// when the duration changes; for example 3725 s shows as 01:02:05 (3725 / 3600
					// = 1, 3725 / 60 % 60 = 2, 3725 % 60 = 5).
					int total = videoView.getDuration() / 1000;
					int pass = videoView.getCurrentPosition() / 1000;
					if (progressBar.getMax() != total) {
						progressBar.setMax(total);
						int seconds = total % 60;
						int minutes = total / 60 % 60;
						int hours = total / 60 / 60;
						totalTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
					}
					progressBar.setProgress(pass);
					int seconds = pass % 60;
					int minutes = pass / 60 % 60;
					int hours = pass / 60 / 60;
					currentTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
					break;
				case 4: {
					// The task checks visibility when it fires, so bars the user already hid are
					// not hidden twice.
					hideControlsTimer = new Timer();
					hideControlsTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (topBar.getVisibility() == View.VISIBLE) {
								sendEmptyMessage(5);
							}
						}
					}, 5000);
				}
				break;
				case 5:
					topBar.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);
					if (controlPanel != null)
						controlPanel.setVisibility(View.GONE);
					break;
				case 11:
					// Each tick during playback makes a new timer. It is cancelled at once unless
					// the user is paging, in which case it clears userScrolling after 2 s.
					if (videoView.isPlaying()) {
						tickTimer = new Timer(true);
						//播放
						final int currentSecond = videoView.getCurrentPosition() / 1000;
						if (pageScrollState == ViewPager.SCROLL_STATE_IDLE)
							updateMenuSelection(currentSecond);
						if (!userScrolling) {
							tickTimer.cancel();
							// Finds the page i whose interval (start, next start] holds the
							// current second and whose start is not before the last explicit seek.
							// For example, timestamps 00:00:00, 00:00:30 and 00:01:00 with second
							// 45 select page 1. The last timestamp never starts a match, since it
							// has no following entry.
							for (int i = 0; i < timestampList.size() - 1; i++) {
								int startTime = parseTimeToSeconds(timestampList.get(i));
								int endTime = parseTimeToSeconds(timestampList.get(i + 1));
								if (currentSecond > startTime && currentSecond <= endTime && startTime >= currentSeekSeconds) {
									switchToPage(i);
									break;
								}
							}
						}
						if (userScrolling) {
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									uiHandler.sendEmptyMessage(7);
								}
							};
							tickTimer.schedule(task, 2000);
						}
					}
					break;
				case 7://重置scroll状态
					userScrolling = false;
					break;
				case 999://确认播放
					confirmPlayback();
					break;
				case 998:
					// Pauses streamed playback only; a local file keeps playing.
					if (videoView.isPlaying() && currentMediaUrl.contains("http://www.lessons.example/tm/course/")) {
						videoView.pause();
						playButton.setImageResource(R.drawable.btn_play);
					}
					break;

			}
		}
	};

	/**
	 * Runs on the executor thread every second and only posts message 11, leaving all view work to
	 * uiHandler.
	 */
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			Message message = uiHandler.obtainMessage(11);
			uiHandler.sendMessage(message);
		}
	};

	@ViewInject(R.id.pdf_thumb_list)
	ListView pdfThumbList;
	private PdfPageAdapter thumbAdapter;
	public DialogFragmentHelper progressHelper;
	private PdfPageAdapter pdfPageAdapter;

	/**
	 * Returns null for a document with no pages; exceptions thrown by MuPDFCore reach the caller.
	 */
	private MuPDFCore openPdf(String path) throws Exception {
		int i = path.lastIndexOf('/');
		String s = i == -1 ? path : path.substring(i + 1);
		new String(s);
		MuPDFCore muPDFCore = new MuPDFCore(this, path);
		if (muPDFCore.countPages() == 0) {
			return null;
		}
		return muPDFCore;
	}

	/**
	 * Saves the position in milliseconds before switching to the child document list, so a later
	 * resumePlayback(1) seeks back to it.
	 */
	final void pauseAndShowMenu() {
		menuExpandList.setVisibility(View.GONE);
		videoView.pause();
		savedPosition = videoView.getCurrentPosition();
		childMenuList.setVisibility(View.VISIBLE);
	}

	@ViewInject(R.id.pdf_frame)
	FrameLayout pdfFrame;

	private void showPdfView() {
		pdfFrame.setVisibility(View.GONE);
		pdfContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 绑定目录列表，点击条目跳转到对应时间。
	 */
	private void setupMenuList() {
		// Needs menuItems from loadCourseData and the menuExpandList that createMenuPopup has just
		// looked up.
		menuAdapter = new CourseMenuAdapter(layoutInflater, menuItems);
		menuExpandList.setAdapter(menuAdapter);
		menuExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// A group tap clears the child highlight and seeks to the group's hh:mm:ss start;
				// currentSeekSeconds then keeps message 11 from picking pages that start before
				// it.
				currentGroupIndex = groupPosition;
				currentChildIndex = -1;
				int seconds = parseTimeToSeconds(menuItems.get(groupPosition).getPos());
				currentSeekSeconds = seconds;
				videoView.seekTo(seconds * 1000);
				menuAdapter.notifyDataSetChanged();
				// Returning false leaves the expand and collapse handling to ExpandableListView.
				return false;
			}
		});
		menuExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				currentGroupIndex = groupPosition;
				currentChildIndex = childPosition;
				List<CourseMenuChild> child = menuItems.get(groupPosition).getMenu();
				int seconds = parseTimeToSeconds(child.get(childPosition).getPos());
				currentSeekSeconds = seconds;
				videoView.seekTo(seconds * 1000);
				menuAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	private void createMenuPopup() {
		// Popup one third of the screen wide that holds both the timed outline list and the child
		// document list. Both list fields are assigned here, so this must run before anything that
		// uses them, such as the first message 11 tick.
		int width = screenWidth / 3;
		View view = layoutInflater.inflate(R.layout.pdf_menu_view, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		menuExpandList = (ExpandableListView) view.findViewById(R.id.menu_expand_list);
		childMenuList = (ListView) view.findViewById(R.id.child_menu_list);
		menuExpandList.setLayoutParams(params);
		menuPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		menuPopup.setFocusable(true);
		menuPopup.setTouchable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setAnimationStyle(R.style.panel_animation);
		// Touches go to a detector driven by FlingDismissListener first, and returning false still
		// delivers them to the popup's lists.
		final GestureDetector gestureDetector = new GestureDetector(context, new FlingDismissListener(menuPopup, width, 1));
		menuPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});
		setupMenuList();
	}


	private void setupVideoPlayer() {
		// A download status of 5 plays the copy in the local course folder; any other status
		// streams the file from the course server.
		if (dataManager.getDownloadStatus(scorm.getCourse_sco_id()) == 5) {
			String localFileUrl = MyApplication.getCourseDir(course.getCourse_no(), scoFolder);
			videoUrl = localFileUrl + "/1.mp3";

		} else {
			videoUrl = "http://www.lessons.example/tm/course/" + course.getCourse_no() + "/" + scoFolder + "/" + "1.mp3";
		}
		currentMediaUrl = videoUrl;
		videoView.setVideoURI(Uri.parse(currentMediaUrl));
		// Playback starts before preparation is complete; onPrepared below seeks to the right
		// place and dismisses the loading dialog shown next.
		videoView.start();
		progressHelper.showLoading();
		progressBar.setOnSeekBarChangeListener(this);
		videoView.requestFocus();
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the video toggles all the bars, and showing them sends message 4 so
				// they hide again after 5 s.
				if (topBar.getVisibility() == View.GONE) {
					topBar.setVisibility(View.VISIBLE);
					controlPanel.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					sideBar.setVisibility(View.VISIBLE);
					uiHandler.sendEmptyMessage(4);
				} else {
					if (hideControlsTimer != null)
						hideControlsTimer.cancel();
					topBar.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					sideBar.setVisibility(View.GONE);
					controlPanel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// savedPosition is in milliseconds; when it is 0 the stored SCORM lesson location,
				// in seconds, is used, so 90 becomes seekTo(90000).
				if (savedPosition != 0) {
					videoView.seekTo(savedPosition);
				} else {
					int scrom_lesson_location = scorm.getLesson_location();
					videoView.seekTo(scrom_lesson_location * 1000);
				}
				// Playback resumes only when the playing navigation entry is the one on screen.
				if (currentNavIndex == activeNavIndex)
					resumePlayback(1);
				progressHelper.dismissLoading();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onPlayError();
				return true;

			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				updatePlayButton();
			}
		});
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Ticks start at once and repeat until onDestroy shuts the executor down.
		progressExecutor = Executors.newSingleThreadScheduledExecutor();
		// 每秒检查一次播放进度
		progressExecutor.scheduleAtFixedRate(progressRunnable, 0, 1, TimeUnit.SECONDS);
	}

	private void createNavPopup() {
		// Quarter-width popup that opens from the right; it needs navItems and currentNavIndex
		// from loadCourseData.
		int width = screenWidth / 4;
		View view = layoutInflater.inflate(R.layout.pdf_nav_view, null);
		navPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		navPopup.setFocusable(true);
		navPopup.setAnimationStyle(R.style.panel_animation_right);
		navPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final GestureDetector detector = new GestureDetector(context, new FlingDismissListener(navPopup, width, 0));
		navPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		ListView navList = (ListView) view.findViewById(R.id.nav_list);
		navAdapter = new CourseNavAdapter(activity, navItems, currentNavIndex);
		navList.setAdapter(navAdapter);
		navList.setOnItemClickListener(new CourseNavClickListener(this));
	}

	private void setupPdfPager() throws Exception {
		// Uses the pdfPath set by loadCourseData. The frame keeps the first page's aspect ratio at
		// full screen height, so a 595 x 842 page on a 1080 px tall screen gives a width of 763.
		// Exceptions here reach the catch in onCreate.
		MuPDFCore muPDFCore = openPdf(pdfPath);
		int height = MyApplication.getScreenHeight();
		PointF pageSize = muPDFCore.getPageSize(0);
		int pdfWidth = (int) (pageSize.x * height / pageSize.y);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pdfWidth, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		pdfFrame.setLayoutParams(params);
		PdfPagerAdapter pdfAdapter = new PdfPagerAdapter(this, layoutInflater, muPDFCore);
		pageCount = muPDFCore.countPages();
		pageIndicator.setText("1/" + pageCount);
		pagerView.setAdapter(pdfAdapter);
		pagerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				//用户主动翻页时，把音频跳到该页对应的时间
				if (userScrolling) {
					// Only user-driven page changes move the audio: page arg0 seeks to
					// timestampList[arg0], and savedPosition is updated so resumePlayback(1) seeks
					// to the same place.
					if (timestampList.size() > arg0) {
						int startSeconds = parseTimeToSeconds(timestampList.get(arg0));
						currentSeekSeconds = startSeconds;
						videoView.seekTo(startSeconds * 1000);
						savedPosition = startSeconds * 1000;
						resumePlayback(1);
					} else {
						// Pages past the last timestamp use that timestamp, but seek only while
						// the audio has not yet passed it; getCurrentPosition is in milliseconds,
						// hence the times 1000.
						int startSeconds = parseTimeToSeconds(timestampList.get(timestampList.size() - 1));
						int passSeconds = videoView.getCurrentPosition();
						if (startSeconds * 1000 >= passSeconds) {
							currentSeekSeconds = startSeconds;
							savedPosition = startSeconds * 1000;
							videoView.seekTo(startSeconds * 1000);
							resumePlayback(1);
						}
					}
				}
				// arg0 is 0-based and currentPage is 1-based.
				currentPage = arg0 + 1;
				pageIndicator.setText(currentPage + "/" + pageCount);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				pageScrollState = arg0;
				// Only a finger drag sets userScrolling here; settling or idle states leave it for
				// message 7 to clear.
				if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
					userScrolling = true;
				}
			}
		});
		pageCount = muPDFCore.countPages();
		// Counts a touch as a tap when neither axis moved more than 50 px between down and up, as
		// for down (100,100) and up (130,140), and a tap toggles the bars. Every event is then
		// passed to the activity's onTouch, so the gesture detector still sees drags for the
		// volume gesture.
		pagerView.setOnTouchListener(new View.OnTouchListener() {
			boolean moved = true;
			private float downY;
			private float downX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float upX = event.getX();
					float upY = event.getY();
					float absX = upX - downX;
					float absY = upY - downY;
					if (Math.abs(absX) > 50 || Math.abs(absY) > 50) {
						moved = true;
					} else {
						moved = false;
					}
					if (!moved) {
						if (topBar.getVisibility() == View.GONE) {
							topBar.setVisibility(View.VISIBLE);
							controlPanel.setVisibility(View.VISIBLE);
							bottomBar.setVisibility(View.VISIBLE);
							sideBar.setVisibility(View.VISIBLE);
							uiHandler.sendEmptyMessage(4);
						} else {
							if (hideControlsTimer != null)
								hideControlsTimer.cancel();
							topBar.setVisibility(View.GONE);
							controlPanel.setVisibility(View.GONE);
							bottomBar.setVisibility(View.GONE);
							sideBar.setVisibility(View.GONE);
						}
						moved = false;
					}
				} else {
					event.getAction();
				}
				return StudyCourseActivity.this.onTouch(v, event);
			}
		});
	}

	private void recordLearnStart() {
		// Creates the sessionTimer that startTimers schedules on and seeds sessionSeconds from the
		// stored session time so counting continues. The stored learn count goes up by one on each
		// entry.
		sessionTimer = new Timer();
		sessionSeconds = scorm.getSession_time();
		int learn_times = scorm.getLearn_times();
		learn_times++;
		dataManager.setLearnTimes(scorm.getCourse_sco_id(), learn_times);
	}

	private void createThumbPopup() throws Exception {
		// Thumbnail popup one third of the screen wide on the left, dismissed by a fling like the
		// menu popup.
		int width = screenWidth / 3;
		View view = layoutInflater.inflate(R.layout.pdf_thumb_view, null);
		thumbList = (ListView) view.findViewById(R.id.thumb_list);
		thumbPopup = new PopupWindow(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
		thumbPopup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		thumbPopup.setFocusable(true);
		thumbPopup.setTouchable(true);
		thumbPopup.setOutsideTouchable(true);
		thumbPopup.setAnimationStyle(R.style.panel_animation);
		final GestureDetector detector = new GestureDetector(context, new FlingDismissListener(thumbPopup, width, 1));
		thumbPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		// Opens its own MuPDFCore for the thumbnails, separate from the pager's.
		MuPDFCore mupdf = openPdf(pdfPath);
		thumbAdapter = new PdfPageAdapter(layoutInflater, mupdf, width);
		thumbList.setAdapter(thumbAdapter);
		thumbList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Marked as a user page change, so onPageSelected moves the audio to the chosen
				// page.
				userScrolling = true;
				pagerView.setCurrentItem(arg2, true);
			}
		});
	}

	final void loadPdfPage(String src) {
		// Documents of non-playing navigation entries are read only from the local course folder.
		// showPdfView runs after success and after the null-core error, but not after an
		// exception.
		String localFileUrl = MyApplication.getCourseDir(course.getCourse_no(), scoFolder);
		String pdfPath = localFileUrl + "/" + src;
		try {
			pdfCore = openPdf(pdfPath);
			if (pdfCore == null) {
				progressHelper.showError(0, "解析文件错误" + 1 + "!");
			} else {
				pdfPageAdapter = new PdfPageAdapter(layoutInflater, pdfCore, MyApplication.getScreenWidth());
				pdfThumbList.setAdapter(pdfPageAdapter);
				// Uses the same 50 px tap test as the pager, but controlPanel stays hidden because
				// this view has no audio to control; returning false lets the list scroll.
				pdfThumbList.setOnTouchListener(new View.OnTouchListener() {
					boolean moved = true;
					private float downY;
					private float downX;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							downX = event.getX();
							downY = event.getY();
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							float upX = event.getX();
							float upY = event.getY();
							float absX = upX - downX;
							float absY = upY - downY;
							if (Math.abs(absX) > 50 || Math.abs(absY) > 50) {
								moved = true;
							} else {
								moved = false;
							}
							if (!moved) {
								if (topBar.getVisibility() == View.GONE) {
									topBar.setVisibility(View.VISIBLE);
									controlPanel.setVisibility(View.GONE);
									bottomBar.setVisibility(View.VISIBLE);
									sideBar.setVisibility(View.VISIBLE);
									uiHandler.sendEmptyMessage(4);
								} else {
									if (hideControlsTimer != null)
										hideControlsTimer.cancel();
									topBar.setVisibility(View.GONE);
									controlPanel.setVisibility(View.GONE);
									bottomBar.setVisibility(View.GONE);
									sideBar.setVisibility(View.GONE);
								}
								moved = false;
							}
						} else {
							event.getAction();
						}
						return false;
					}
				});
			}
			showPdfView();
		} catch (Exception e) {
			progressHelper.showError(0, "解析文件错误" + 2 + "!");
		}
	}

	private void updateMenuSelection(int currentSecond) {
		// Scans consecutive group starts for the interval [start, next start) that holds
		// currentSecond, then does the same within that group's children; past the last boundary
		// the last group or child is chosen. For example, groups at 0, 60 and 120 s with second
		// 130 select group 2.
		for (int i = 0; i < menuItems.size() - 1; i++) {
			int startTime = parseTimeToSeconds(menuItems.get(i).getPos());
			int endTime = parseTimeToSeconds(menuItems.get(i + 1).getPos());
			if (currentSecond >= startTime && currentSecond < endTime) {
				if (currentGroupIndex != i)
					currentGroupIndex = i;
				List<CourseMenuChild> child = menuItems.get(currentGroupIndex).getMenu();
				// A group without children clears the child highlight.
				if (child == null || child.size() <= 0) {
					currentChildIndex = -1;
					break;
				}
				for (int o = 0; o < child.size() - 1; o++) {
					int startChildTime = parseTimeToSeconds(child.get(o).getPos());
					int endChildTime = parseTimeToSeconds(child.get(o + 1).getPos());
					if (currentSecond >= startChildTime && currentSecond < endChildTime) {
						currentChildIndex = o;
						break;
					} else if (o == child.size() - 2 && currentSecond >= endChildTime) {
						// On the last pair, a second at or past the final child's start selects
						// that final child; children at 60, 75 and 90 s with second 95 give index
						// 2.
						currentChildIndex = child.size() - 1;
					}
				}
				break;
			} else if (i == menuItems.size() - 2 && currentSecond >= endTime) {
				if (currentGroupIndex != (i + 1))
					currentGroupIndex = i + 1;
				break;
			}
		}
		// The current group is expanded on every tick, so its highlight stays visible even after
		// the user collapses it.
		menuExpandList.expandGroup(currentGroupIndex, true);
		menuAdapter.notifyDataSetChanged();

	}

	private void switchToPage(int index) {
		// Skips the move while the pager is settling or the user is paging, so audio sync does not
		// override a manual page turn.
		if (index != pagerView.getCurrentItem() && pageScrollState == ViewPager.SCROLL_STATE_IDLE && !userScrolling)
			pagerView.setCurrentItem(index, true);
	}

	final void showMenuList() {
		menuExpandList.setVisibility(View.VISIBLE);
		childMenuList.setVisibility(View.GONE);
		resumePlayback(1);
	}

	private void onPlayError() {
		// Stops playback and closes the activity once the error dialog is confirmed.
		progressHelper.dismissLoading();
		sessionTask.cancel();
		sessionTask.cancel();
		videoView.stopPlayback();
		DialogUtils.showAlertDialog(StudyCourseActivity.this, R.string.error_media, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

	private void startTimers() {
		// Builds new TimerTasks on each call because onPause cancels the old ones and
		// java.util.Timer refuses a cancelled task. This needs the sessionTimer from
		// recordLearnStart. Both tasks run on the timer thread and act only while audio plays: one
		// posts message 0, the other adds a second to sessionSeconds and stores it.
		progressTask = new TimerTask() {
			@Override
			public void run() {
				if (videoView != null && videoView.isPlaying()) {
					uiHandler.sendEmptyMessage(0);
				}
			}
		};
		sessionTask = new TimerTask() {
			@Override
			public void run() {
				if (videoView != null && videoView.isPlaying()) {
					sessionSeconds++;
					dataManager.updateSessionTimeBySco(scorm.getCourse_sco_id(), sessionSeconds);
				}
			}
		};
		sessionTimer.schedule(sessionTask, 1000, 1000);
		sessionTimer.scheduleAtFixedRate(progressTask, 0, 1000);
	}

	private void saveLearnProgress() {
		// Stores the position in whole seconds, together with the current time, against the unit's
		// sco id.
		int pos = videoView.getCurrentPosition() / 1000;
		String time = FileUtils.getCurrentTime();
		dataManager.updateLessonLocation(pos, time, scorm.getSco_id());
	}

	public int parseTimeToSeconds(String time) {
		// Expects "hh:mm:ss", so "01:02:03" gives 3723. Fewer than three fields throws
		// ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
		String[] datas = time.split(":");
		return Integer.valueOf(datas[0]) * 3600 + Integer.valueOf(datas[1]) * 60 + Integer.valueOf(datas[2]);
	}

	/**
	 * 确认播放对话框
	 */
	public void confirmPlayback() {
		// Only while streamed audio plays: it pauses and asks whether to continue. Continuing
		// restarts playback and resumes queued downloads; cancelling cancels each known download
		// handler and stores status 4 for every download. Otherwise the download cancel dialog is
		// shown.
		if (videoView.isPlaying() && currentMediaUrl.contains("http://www.lessons.example/tm/course/")) {
			videoView.pause();
			playButton.setImageResource(R.drawable.btn_pause);
			MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
			builder.setTitle(R.string.title_notice);
			builder.setMessage(R.string.is_wifi_play);
			builder.setPositiveButton(R.string.resume_play, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setNetworkTipShown(0);
					videoView.start();
					playButton.setImageResource(R.drawable.btn_play);
					if (dataManager.hasResumableDownloads())
						downloadManager.resumeNextDownload();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel_play, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.setNetworkTipShown(0);
					List<Download_Course> downloadList = dataManager.findAllDownloads();
					for(int i=0;i<downloadList.size();i++){
						String course_sco_id = downloadList.get(i).getCourse_sco_id();
						HttpHandler<File> httpHandler = CourseDownloader.handlers.get(course_sco_id);
						if (httpHandler!=null){
							httpHandler.cancel();
						}
						dataManager.updateCourseStatus(course_sco_id, 4);
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			DownloadDialogs.showCancelDownloadDialog(context, dataManager, downloadManager);
		}
	}

	public void loadCourseData(){
		// Reads data.xml for the outline menu and page timestamps and course.xml for the
		// navigation entries, all from the unit's local folder. The entry with action "play"
		// becomes both current and active, and its src gives pdfPath. Entries whose src is "exit"
		// are removed and i steps back, so the next entry is not skipped and currentNavIndex
		// points into the filtered list.
		menuItems = dataParser.parseCourseMenus(MyApplication.getCourseDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
		timestampList = dataParser.parsePageList(MyApplication.getCourseDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
		navItems = dataParser.parseCourseNavs(MyApplication.getCourseDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/course.xml");
		for (int i=0;i<navItems.size();i++){
			if (navItems.get(i).getAction().equals("play")){
				currentNavIndex = i;
				activeNavIndex = i;
				String src = navItems.get(i).getSrc();
				pdfPath = MyApplication.getCourseDir(course.getCourse_no(), scoFolder) + "/" +src;
			}
			if(navItems.get(i).getSrc().equals("exit")){
				navItems.remove(i);
				i--;
			}
		}
	}

	public void resumePlayback(int playState) {
		// Pauses first, then branches on apiClient.getNetworkType(). For type 1, playState 0 seeks
		// to savedPosition as it is, while other values seek to savedPosition or, when it is 0, to
		// the stored lesson location in seconds. Type 2 asks first, and either button starts
		// playback. Other types play only when the unit is downloaded and show a toast otherwise.
		// With playState 1, those two paths start from wherever the player stands.
		videoView.pause();
		playButton.setImageResource(R.drawable.btn_pause);
		if (apiClient.getNetworkType() == 1) {
			if (playState == 0) {
				videoView.seekTo(savedPosition);
			} else {
				if (savedPosition != 0) {
					videoView.seekTo(savedPosition);
				} else {
					int pos = dataManager.getLessonLocation(scorm.getCourse_sco_id());
					videoView.seekTo(pos * 1000);
				}
			}
			videoView.start();
			playButton.setImageResource(R.drawable.btn_play);
		} else if (apiClient.getNetworkType() == 2) {
			MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
			builder.setTitle(R.string.title_notice);
			builder.setMessage(R.string.is_wifi_play);
			builder.setPositiveButton(R.string.resume_play, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (playState == 0)
						videoView.seekTo(savedPosition);
					videoView.start();
					playButton.setImageResource(R.drawable.btn_play);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel_play, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (playState == 0)
						videoView.seekTo(savedPosition);
					videoView.start();
					playButton.setImageResource(R.drawable.btn_play);
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			if (dataManager.isCourseDownloaded(scorm.getCourse_sco_id())) {
				if (playState == 0)
					videoView.seekTo(savedPosition);
				videoView.start();
				playButton.setImageResource(R.drawable.btn_play);
			} else
				DialogUtils.showResToast(
						activity, R.string.is_mobile_play, Toast.LENGTH_SHORT);
		}
	}

	public void updatePlayButton() {
		// btn_play is shown while playing and btn_pause while paused; onCompletion and onResume
		// call this to match the icon to the player.
		if (videoView.isPlaying())
			playButton.setImageResource(R.drawable.btn_play);
		else
			playButton.setImageResource(R.drawable.btn_pause);
	}

	public void toggleControls() {
		// In the player view the bars and controlPanel toggle together; in a document view showing
		// leaves controlPanel hidden. Hiding changes only topBar and controlPanel.
		if (currentNavIndex == activeNavIndex) {
			if (topBar.getVisibility() == View.GONE) {
				topBar.setVisibility(View.VISIBLE);
				controlPanel.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				uiHandler.sendEmptyMessage(4);
			} else {
				if (hideControlsTimer != null)
					hideControlsTimer.cancel();
				topBar.setVisibility(View.GONE);
				controlPanel.setVisibility(View.GONE);
			}
		} else {
			if (topBar.getVisibility() == View.GONE) {
				topBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				sideBar.setVisibility(View.VISIBLE);
				uiHandler.sendEmptyMessage(4);
			} else {
				if (hideControlsTimer != null)
					hideControlsTimer.cancel();
				topBar.setVisibility(View.GONE);
				controlPanel.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}

	/**
	 * Bound by ViewUtils.inject in onCreate for the listed ids.
	 */
	@OnClick({R.id.back_button, R.id.menu_button, R.id.thumb_button,
			R.id.nav_button, R.id.touch_area, R.id.pager_view,R.id.pdf_thumb_list,
			R.id.pager_previous, R.id.play_button, R.id.pager_next})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.nav_button:
				// Opening any popup hides every bar so the popup is not covered.
				if (navPopup != null) {
					if (navPopup.isShowing()) {
						navPopup.dismiss();
					} else {
						navPopup.showAtLocation(touchArea, Gravity.RIGHT, 0, 0);
						topBar.setVisibility(View.GONE);
						controlPanel.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.thumb_button://缩略图
				if (thumbPopup != null) {
					if (thumbPopup.isShowing()) {
						thumbPopup.dismiss();
					} else {
						thumbPopup.showAtLocation(touchArea, Gravity.LEFT, 0, 0);
						topBar.setVisibility(View.GONE);
						controlPanel.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
						// Scrolls the thumbnail list to the current page, converting the 1-based
						// currentPage to a row index.
						thumbList.setSelection(currentPage - 1);
						thumbAdapter.notifyDataSetInvalidated();
					}
				}
				break;
			case R.id.menu_button:
				if (menuPopup != null) {
					if (menuPopup.isShowing()) {
						menuPopup.dismiss();
					} else {
						menuPopup.showAtLocation(touchArea, Gravity.LEFT, 0, 0);
						topBar.setVisibility(View.GONE);
						controlPanel.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
						sideBar.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.touch_area:
				// Same rules as toggleControls.
				if (currentNavIndex == activeNavIndex) {
					if (topBar.getVisibility() == View.GONE) {
						topBar.setVisibility(View.VISIBLE);
						controlPanel.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);
						uiHandler.sendEmptyMessage(4);
					} else {
						if (hideControlsTimer != null)
							hideControlsTimer.cancel();
						topBar.setVisibility(View.GONE);
						controlPanel.setVisibility(View.GONE);
					}
				} else {
					if (topBar.getVisibility() == View.GONE) {
						topBar.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
						sideBar.setVisibility(View.VISIBLE);
						uiHandler.sendEmptyMessage(4);
					} else {
						if (hideControlsTimer != null)
							hideControlsTimer.cancel();
						topBar.setVisibility(View.GONE);
						controlPanel.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.play_button://播放、暂停
				if (videoView.isPlaying()) {
					videoView.pause();
					// Pausing stores the position, so the next resumePlayback(1) continues from
					// it.
					savedPosition = videoView.getCurrentPosition();
					playButton.setImageResource(R.drawable.btn_pause);
				} else {
					resumePlayback(1);
				}
				// Any play or pause restarts the 5 s hide countdown.
				if (hideControlsTimer != null)
					hideControlsTimer.cancel();
				uiHandler.sendEmptyMessage(4);
				break;
			case R.id.pager_previous:
				if (pagerView.getCurrentItem() > 0) {
					userScrolling = true;
					pagerView.setCurrentItem(pagerView.getCurrentItem() - 1, true);
				}
				break;
			case R.id.pager_next:
				if (pagerView.getCurrentItem() < pageCount) {
					userScrolling = true;
					pagerView.setCurrentItem(pagerView.getCurrentItem() + 1, true);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: loadCourseData fills the menus, timestamps, navigation entries and
		// pdfPath that the popups and pager need. recordLearnStart creates sessionTimer before
		// onResume calls startTimers, and progressHelper exists before setupVideoPlayer shows the
		// loading dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_course);
		ViewUtils.inject(this);
		course = (Course) getIntent().getSerializableExtra("course");
		scorm = (Scorm) getIntent().getSerializableExtra("scrom");
		// The first path segment of the SCO url names the unit's folder in the course directory.
		scoFolder = scorm.getSco_url().split("/")[0];
		titleText.setText(scorm.getSco_name());
		progressHelper = new DialogFragmentHelper(context, fragmentManager);
		loadCourseData();
		recordLearnStart();
		createNavPopup();
		createMenuPopup();
		// An exception in createThumbPopup also skips setupPdfPager, and either failure is only
		// logged.
		try {
			createThumbPopup();
			setupPdfPager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		gestureDetector = new GestureDetector(this, this);//创建手势
		pagerView.setLongClickable(true);
		touchArea.setLongClickable(true);
		// The activity is its own gesture listener; touchArea and the pager pass their events
		// through onTouch for the volume gesture.
		gestureDetector.setIsLongpressEnabled(true);
		touchArea.setOnTouchListener(this);
		volumeManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// maxVolume caps the volume gesture in onScroll.
		currentVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setupVideoPlayer();
		initAudioManager();
		uiHandler.sendEmptyMessage(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops session counting and shuts down the executor, so no more message 11 ticks are
		// posted.
		videoView.pause();
		sessionTask.cancel();
		if (progressExecutor != null)
			progressExecutor.shutdownNow();
		savedPosition = 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the position in milliseconds for onResume, stops both timer tasks and writes the
		// lesson location before pausing.
		savedPosition = videoView.getCurrentPosition();
		sessionTask.cancel();
		progressTask.cancel();
		saveLearnProgress();
		videoView.pause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// Progress is in seconds because message 0 sets the bar's max to the duration in seconds;
		// only user drags seek, so updates from message 0 do not feed back into the player.
		if (fromUser) {
			int seconds = progress % 60;
			int minutes = progress / 60 % 60;
			int hours = progress / 60 / 60;
			currentTimeText.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
			videoView.seekTo(progress * 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes with playState 0 (exact savedPosition) only when the player view is active and a
		// position was saved; otherwise the audio stays paused. The timers restart on every
		// resume.
		if (currentNavIndex == activeNavIndex && savedPosition != 0) {
			resumePlayback(0);
		} else {
			videoView.pause();
		}
		startTimers();
		updatePlayButton();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceY is the previous y minus the current y, so a finger moving up gives a positive
		// value and raises the volume one step per scroll event of at least 2 dp, while moving
		// down lowers it. currentVolume stays within 0..maxVolume and is then written back.
		if (isDragging) {
			scrollState = 1;
		}
		if (scrollState == 1) {
			currentVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				if (distanceY >= DensityUtil.dip2px(this, 2.0F)) {
					if (currentVolume < maxVolume) {
						currentVolume++;
						volumeManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE,
								AudioManager.FLAG_SHOW_UI);
					}
				} else if (distanceY <= -DensityUtil.dip2px(this, 2.0F)) {
					if (currentVolume > 0) {
						currentVolume--;
						volumeManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_SHOW_UI);
					}
				}
				volumeManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
		}
		isDragging = false;
		return false;
	}

	/**
	 * Playback position in milliseconds; 0 means none, and resumePlayback and onPrepared then fall
	 * back to the stored lesson location.
	 */
	private int savedPosition = 0;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Cancels the hide countdown while the seek thumb is dragged; onStopTrackingTouch starts a
		// new one.
		if (hideControlsTimer != null)
			hideControlsTimer.cancel();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_UP ends a volume gesture, and the event still goes to the detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			scrollState = 0;
		}
		return gestureDetector.onTouchEvent(event);
	}

	private AudioManager playbackAudioManager;

	private void initAudioManager() {
		playbackAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Lets the next onScroll start a volume gesture.
		isDragging = true;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
						   float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the seek thumb restarts the 5 s hide countdown.
		uiHandler.sendEmptyMessage(4);
	}
}
