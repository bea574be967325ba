/*
 * Shows one course list whose data source, request and layout are chosen by the integer "type"
 * extra read in onCreate. For most types, loadInitialData sets the shared requestUrl and
 * cacheFilePath fields and starts a download of a JSON response into a cache file. Types 1 to 4
 * then display database rows, while the other types display the cached file. downloadCourses
 * stores the response through saveCourseResponse before calling refreshList, and the filter
 * controls use fetchCourses, which feeds the adapter directly. downCourses backs the adapter and
 * is replaced on most reloads, and edit mode, select-all and delete all work on its per-item
 * flags. Deletion goes through removeCourse, which cancels downloads for type 4 or starts an
 * UnelectiveTask for types 1 and 2.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Channel;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.UserCourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.UserCourseBean1;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.view.HorizontalListViewdate;
import com.callerix.cloudclassroom_hubeizzb.widget.DelSlideListView;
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

import app.adapter.DownCourseAdapter;
import app.adapter.ItemHolder;
import app.adapter.ItemSelectAdapter;
import app.adapter.SelectableStringAdapter;

import app.util.ConfirmDialog;
import app.util.ConfirmDialog.ChoiceListener;
import app.util.DateUtils;
import app.util.FileUtils;

import listener.DeleteConfirmListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as the slide-delete listener of both the list view and the adapter, and as the choice and
 * cancel listener of the confirm dialog opened in onDeleteRequest.
 */
public class CourseListActivity extends BaseActivity implements
		DeleteConfirmListener, ChoiceListener, OnCancelListener {

	/**
	 * Read once from the "type" extra in onCreate and never reassigned; nearly every method
	 * branches on it to pick the request, the cache file and the display path.
	 */
	private int courseType;
	/**
	 * Public and static, so code outside this activity can post 301 (reload the list) or 302
	 * (recompute storage). It is recreated in onCreate and set to null in onDestroy.
	 */
	public  static Handler uiHandler;

	@ViewInject(R.id.back_button) ImageView backButton;
	@ViewInject(R.id.header_bar) View headerBar;
	@ViewInject(R.id.title_text) TextView titleView;
	@ViewInject(R.id.edit_text) TextView editView;

	@ViewInject(R.id.course_list_view) DelSlideListView courseListView;
	@ViewInject(R.id.tabs) LinearLayout tabContainer;
	@ViewInject(R.id.tabs_scroll_view) HorizontalScrollView tabScrollView;

	/** 顶部过滤器 */
	@ViewInject(R.id.more_filters_button) ImageView filterToggle;
	@ViewInject(R.id.header_nav) HorizontalListViewdate durationList;
	@ViewInject(R.id.more_filters) HorizontalListViewdate yearList;
	@ViewInject(R.id.more_filters_dropdown) HorizontalListViewdate monthList;
	@ViewInject(R.id.more_filters_wrapper) RelativeLayout filterPanel;

	/** 底部存储空间 */
	@ViewInject(R.id.wireless_text) TextView storageText;
	@ViewInject(R.id.progress_bar) ProgressBar storageProgress;
	@ViewInject(R.id.bottom_bar) RelativeLayout bottomBar;

	/** 底部删除编辑 */
	@ViewInject(R.id.select_all_button) TextView selectAllButton;
	@ViewInject(R.id.action_bar) LinearLayout editBar;

	DownCourseAdapter courseAdapter;
	private int teacherId;
	private String teacherName;
	private String requestUrl;
	private String[] periodLabels;

	/**
	 * Target file of the current request. Click handlers assign it together with requestUrl before
	 * calling fetchCourses. The network callbacks read this field again when they run, so a newer
	 * request can change which file an older callback reads.
	 */
	private String cacheFilePath;

	/**
	 * Rows the adapter shows; their flags drive select-all and delete. Most reloads assign a new
	 * list here and hand it to setCourses instead of clearing the old one.
	 */
	List<DownCourse> downCourses = new ArrayList<DownCourse>();
	private ArrayList<View> tabViews;
	/**
	 * Labels for the duration strip. The request sends the day counts built in
	 * setupDurationFilter, matched by label position.
	 */
	String[] durationLabels = { "30天", "60天", "90天", "半年", "一年", };
	String[] durationValues = { "30", "60", "90", "半年", "一年"};
	private SelectableStringAdapter durationAdapter;

	private boolean filterExpanded = false;
	private boolean editMode = false;
	private boolean allSelected = false;
	/**
	 * Last parsed cache contents. The failure and offline paths of fetchCourses, and types 5 and 6
	 * in refreshList, keep this list when a cache file fails to parse or lacks status 1, so those
	 * earlier courses are shown again.
	 */
	private List<DownCourse> cachedCourses = new ArrayList<DownCourse>();

	/**
	 * Year position last tapped in the year strip. The month click handler combines it with the
	 * tapped month.
	 */
	protected int selectedYearIndex; // 日期选择存储
	/**
	 * Comes from the "subject_id" extra. It is sent as category_id or subject_id and used in cache
	 * file names; type 3 overwrites it with the current year in refreshList.
	 */
	private int categoryId;
	/**
	 * List position saved by onDeleteRequest until the confirm dialog answers in onChoice.
	 */
	private int pendingPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		ViewUtils.inject(this);

		// Created on the main thread in onCreate, so messages run on the main looper, the thread
		// that owns the views that refreshList and refreshStorageInfo update.
		uiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 301:
						refreshList();
						break;

					case 302:
						refreshStorageInfo();
						break;

					default:
						break;
				}
			}
		};

		backButton.setVisibility(View.VISIBLE);
		courseType = getIntent().getIntExtra("type", 0);
		categoryId = getIntent().getIntExtra("subject_id", 0);
		String title = getIntent().getStringExtra("name");
		teacherId = getIntent().getIntExtra("teacher_id", 0);
		teacherName = getIntent().getStringExtra("teacher_name");
		titleView.setText(title);

		// An UNSPECIFIED measure gives each header button its natural width before layout has run.
		// The title's minimum width is the screen width minus both, e.g. 1080 - 120 - 150 = 810
		// px, so the title fills the space between them.
		int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		backButton.measure(measureSpec, measureSpec);
		int backButtonWidth = backButton.getMeasuredWidth();
		editView.measure(measureSpec, measureSpec);
		int editViewWidth = editView.getMeasuredWidth();
		titleView.setMinWidth(MyApplication.getScreenWidth() - backButtonWidth - editViewWidth);

		downCourses = new ArrayList<>();
		courseAdapter = new DownCourseAdapter(activity, downCourses, courseType);
		courseListView.setAdapter(courseAdapter);
		courseListView.setDeleteListioner(this);
		courseAdapter.setDeleteListener(this);

		// Sets the request fields for this type and starts its first load.
		loadInitialData();

		courseListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// In edit mode a tap toggles the row's checkbox instead of opening the
						// course. The holder comes from the row view's tag, and the checked state
						// is copied into the course's flag.
						if (editMode) {
							ItemHolder holder = (ItemHolder) view.getTag();
							holder.selectBox.toggle();

							courseAdapter.courses.get(position).setFlag(
									holder.selectBox.isChecked());

							// Counts unchecked rows. Zero means every row is checked, so the
							// button switches to "取消"; e.g. 3 rows with 2 checked gives 1, and the
							// button stays "全选".
							int sum = 0;
							for (int i = 0; i < courseAdapter.courses.size(); i++) {
								if (!courseAdapter.courses.get(i).getFlag()) {
									sum += 1;
								}
							}

							if (sum > 0) {
								allSelected = false;
								selectAllButton.setText("全选");
							} else {
								allSelected = true;
								selectAllButton.setText("取消");
							}

						} else {

							// Outside edit mode the tapped course's id goes to the detail screen
							// as "course_id".
							DownCourse course = (DownCourse) courseAdapter.getItem(position);
							Intent intent = new Intent(activity, CourseDetailOneActivity.class);
							intent.putExtra("course_id", course.getId());

							activity.startActivity(intent);

						}

					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(uiHandler!=null){
			// Drops pending 301/302 messages so none reach the views after destruction, then
			// clears the static reference so it no longer holds this activity.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}

	/**
	 * Runs on every return to the activity, for example after the detail screen, so type 4
	 * recomputes storage and types 1 and 2 reload from the database. Posting through the handler
	 * runs the work after onStart returns.
	 */
	@Override protected void onStart() {
		super.onStart();

		if(courseType == 4){
			uiHandler.sendEmptyMessage(302);
		}

		if( courseType == 1 || courseType == 2 ){
			uiHandler.sendEmptyMessage(301);
		}
	}

	@OnClick({ R.id.back_button, R.id.more_filters_button, R.id.edit_text,
			R.id.select_all_button, R.id.delete_button })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_button:
			finish( );
			break;

		case R.id.more_filters_button:
			// Collapsing the year/month panel restores the duration strip at its first item and
			// reloads the 30-day list with the same parameters and cache file as type 5's first
			// load.
			if (filterExpanded) {
				filterExpanded = false;
				filterToggle.setImageResource(R.drawable.tm_course_btngetmore);
				filterPanel.setVisibility(View.GONE);
				durationList.setVisibility(View.VISIBLE);
				durationList.setSelection(0);
				durationAdapter.setSelectedPosition(0);

				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("user_id", userId);
				requestParams.addBodyParameter("type", "1");
				requestParams.addBodyParameter("date", "30");

				cacheFilePath = MyApplication.getCachePath() + "/" + "30"
						+ "_newcourse.json";
				requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";

				fetchCourses(requestParams);
			} else {
				// Expanding hides the duration strip, and setupFilters immediately requests the
				// first month label of the current year.
				filterExpanded = true;
				filterToggle.setImageResource(R.drawable.tm_course_btnhide);
				filterPanel.setVisibility(View.VISIBLE);
				durationList.setVisibility(View.GONE);

				setupFilters();
			}
			break;
		case R.id.edit_text:
			// Entering edit mode swaps the storage bar for the select/delete bar. Leaving it
			// clears every flag, so no selection carries into the next edit session.
			if (!editMode) {
				bottomBar.setVisibility(View.GONE);
				editBar.setVisibility(View.VISIBLE);
				refreshStorageInfo();
				courseAdapter.setEditMode(true);
				editMode = true;
				editView.setText("完成");

			} else {

				bottomBar.setVisibility(View.VISIBLE);
				editBar.setVisibility(View.GONE);
				refreshStorageInfo();
				courseAdapter.setEditMode(false);
				editMode = false;
				editView.setText("编辑");
				for (int i = 0; i < downCourses.size(); i++) {
					downCourses.get(i).setFlag(false);
				}
			}
			break;

		case R.id.select_all_button:
			// Sets every flag and then notifies the adapter so all checkboxes redraw in one pass.
			if (!allSelected) {

				selectAllButton.setText("取消");
				for (int i = 0; i < downCourses.size(); i++) {
					downCourses.get(i).setFlag(true);
				}

				courseAdapter.notifyDataSetChanged();
				allSelected = true;

			} else {

				selectAllButton.setText("全选");
				for (int i = 0; i < downCourses.size(); i++) {
					downCourses.get(i).setFlag(false);
				}
				allSelected = false;

				courseAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.delete_button:
			// Checked rows are gathered first, so the list is not modified while it is being
			// scanned. They are removed from the shown list before removeCourse runs for each one,
			// so the rows disappear at once.
			List<DownCourse> checkedCourses = new ArrayList<>();
			for (int i = 0; i < downCourses.size(); i++) {
				if (downCourses.get(i).getFlag()) {
					checkedCourses.add(downCourses.get(i));
				}
			}

			if (checkedCourses.size() > 0) {
				selectAllButton.setText("全选");
				allSelected = false;

				downCourses.removeAll(checkedCourses);
				courseAdapter.notifyDataSetChanged();

				for (int i = 0; i < checkedCourses.size(); i++) {
					removeCourse( checkedCourses.get(i).getId() , checkedCourses.get(i));
				}

				checkedCourses.clear();
			}

		}
	}
	/**
	 * For type 4 the first argument is a course id. For types 1 and 2 it is used as an index into
	 * downCourses; onChoice passes the list position saved by onDeleteRequest. Other types do
	 * nothing.
	 */
	private void removeCourse(int course_id, DownCourse course) {

		if (courseType == 4) {

			// Cancels every in-flight download of this course's SCO items before the database rows
			// are deleted. The downloader's handler map is keyed by course_sco_id.
			List<Scorm> downSucessScorm = dataManager.findScormsByCourse(course_id);
			for (int i = 0; i < downSucessScorm.size(); i++) {

				String key = downSucessScorm.get(i).getCourse_sco_id();
				HttpHandler<File> fileHttpHandler = CourseDownloader.handlers.get(key);

				if (fileHttpHandler != null) {
					fileHttpHandler.cancel();
				}
			}
			// Lets the download queue continue with its next item after the cancellations.
			downloadManager.resumeNextDownload( );

			dataManager.deleteDownloadedCourse(course_id, course.getCourse_no());
			courseListView.resetSlideState();
			courseAdapter.notifyDataSetChanged();
		} else if (courseType == 2 || courseType == 1) {

			DownCourse lastTimeCourse = downCourses.get(course_id);
			final int trueCourse = lastTimeCourse.getId();

			// Unenrolling needs the server. Offline, the list is only redrawn and nothing is
			// removed. Online, UnelectiveTask posts the request off the main thread, and its
			// callback removes the row.
			if (apiClient.isNetworkAvailable()) {
				loadingDialog.show();

				new Thread(new UnelectiveTask(this, trueCourse, lastTimeCourse, course_id)).start();
			} else {
				courseAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Stores the downloaded response in the database in a type-specific shape, then calls
	 * refreshList, which reads what was stored. A file that is not valid JSON skips storage and
	 * only refreshes. In every branch, courseware type 6 is stored as 1.
	 */
	private void saveCourseResponse() {

		String jsonString = FileUtils.readFileToString(cacheFilePath);

		if (!FileUtils.isValidJson(jsonString)) {
			refreshList();
			return;
		}

		Gson gson = new Gson();
		switch (courseType) {
		case 5:
			CourseBean myCourse = gson.fromJson(jsonString, CourseBean.class);

			if (myCourse.getStatus() == 1) {
				List<Course> courses = myCourse.getCourse();

				try {

					// Each returned course replaces any stored row with the same id: delete by id,
					// then save the whole batch. A DbException is only printed, and refreshList
					// still runs afterwards.
					db.configAllowTransaction(true);
					for (int i = 0; i < courses.size(); i++) {

						if (courses.get(i).getCourseware_type() == 6) {
							courses.get(i).setCourseware_type(1);
						}

						db.delete(Course.class, WhereBuilder.b("id", "=", Integer.valueOf(courses.get(i).getId())));
					}
					db.saveAll(courses);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
		case 2:
		case 3:

			// The same user_course array is parsed twice: once as Course rows carrying course
			// details, and once as User_Course rows carrying the enrolment link.
			UserCourseBean lastTimeCourse = gson.fromJson(jsonString, UserCourseBean.class);
			UserCourseBean1 myCourseList = gson.fromJson(jsonString, UserCourseBean1.class);

			if (lastTimeCourse.getStatus() == 1) {
				List<Course> mlCourselist = lastTimeCourse.getUser_course();
				List<User_Course> lastCourselist = myCourseList.getUser_course();

				for (int i = 0; i < mlCourselist.size(); i++) {

					if (mlCourselist.get(i).getCourseware_type() == 6) {
						mlCourselist.get(i).setCourseware_type(1);
					}

					// Both lists come from one array, so index i pairs them, and each Course takes
					// its id from the paired course_id.
					mlCourselist.get(i).setId(lastCourselist.get(i).getCourse_id());

					dataManager.deleteCourse(mlCourselist.get(i).getId());
				}

				// All earlier enrolment rows are cleared before the new ones are saved, so courses
				// missing from the response drop out of the user's list. cleanupOrphanDownloads
				// then receives the new enrolment list.
				dataManager.clearUserCourses();

				try {

					db.configAllowTransaction(true);

					db.saveAll(mlCourselist);
					db.saveAll(lastCourselist);

					dataManager.cleanupOrphanDownloads(lastCourselist);
				} catch (DbException e) {
					e.printStackTrace();
				}

			}

			break;
		case 6:
		case 7:
			CourseBean courseList = gson.fromJson(jsonString, CourseBean.class);

			if (courseList.getStatus() == 1) {
				List<Course> courseList1 = courseList.getCourse();
				List<Channel> channels = new ArrayList<>();

				for (int i = 0; i < courseList1.size(); i++) {

					Channel c = new Channel();
					// Channel id is the type minus 4: type 6 writes channel 2 and type 7 writes
					// channel 3. Each row keeps the course's sn.
					c.setChannel_id(courseType - 4);
					c.setCourse_id(courseList1.get(i).getId());
					c.setSn(courseList1.get(i).getSn());
					channels.add(c);

					if (courseList1.get(i).getCourseware_type() == 6) {
						courseList1.get(i).setCourseware_type(1);
					}

					dataManager.deleteCourse(courseList1.get(i).getId());

				}

				try {

					db.configAllowTransaction(true);
					// This channel's rows are deleted before the new ones are saved, so the
					// channel ends up with just the returned courses. saveOrUpdateAll updates
					// course rows that already exist.
					db.delete(Channel.class,
							WhereBuilder.b("channel_id", "=", courseType - 4));
					db.saveAll(channels);
					db.saveOrUpdateAll(courseList1);
				} catch (DbException e) {
					e.printStackTrace();
				}

			}

			break;

		case 8:
		case 10:
		case 12:

			CourseBean collectCourses = gson.fromJson(jsonString, CourseBean.class);

			if (collectCourses.getStatus() == 1) {

				List<Course> currentCourses = collectCourses.getCourse();

				for (int i = 0; i < currentCourses.size(); i++) {

					if (currentCourses.get(i).getCourseware_type() == 6) {
						currentCourses.get(i).setCourseware_type(1);
					}

				}

				// dataManager replaces the courses stored under categoryId with the returned list.
				dataManager.replaceCoursesByCategory(categoryId, currentCourses);
			}

			break;

		case 11:
			CourseBean teacherCourse = gson.fromJson(jsonString, CourseBean.class);

			if (teacherCourse.getStatus() == 1) {
				List<Course> courselist = teacherCourse.getCourse();

				try {

					// Same delete-by-id then save pattern as type 5.
					db.configAllowTransaction(true);
					for (int i = 0; i < courselist.size(); i++) {

						if (courselist.get(i).getCourseware_type() == 6) {
							courselist.get(i).setCourseware_type(1);
						}

						db.delete(Course.class, WhereBuilder.b("id", "=", Integer.valueOf(courselist.get(i).getId())));
					}

					db.saveAll(courselist);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}

		refreshList();
	}

	/**
	 * Builds one tab per entry of DateUtils.getYearArray, labelling the first "本年度". Each tab
	 * shows completed courses for its year, read from the database. Tabs are appended to
	 * tabContainer without removing earlier ones.
	 */
	private void setupYearTabs() {

		tabViews = new ArrayList<View>();
		final String[] yearArray = DateUtils.getYearArray();
		for (int yearIndex = 0; yearIndex < yearArray.length; yearIndex++) {
			View tabView = LayoutInflater.from(activity).inflate(R.layout.item_tab, null);
			final TextView tabItemName = (TextView) tabView.findViewById(R.id.tab_name);
			final View tabItemStripe = tabView.findViewById(R.id.tab_stripe);

			if (yearIndex == 0) {
				tabItemName.setText("本年度");
			} else {
				tabItemName.setText(yearArray[yearIndex] + "年");
			}
			tabItemName.setGravity(Gravity.CENTER);

			tabViews.add(tabView);
			// Each tab is a quarter of the screen wide, so four fit across.
			tabContainer.addView(tabView, MyApplication.getScreenWidth() / 4, LayoutParams.MATCH_PARENT);

			tabItemName.setTextAppearance(activity, R.style.TextAppearance_tab);
			tabItemStripe.setVisibility(View.GONE);

			// The first tab starts highlighted, and its year's courses load right away.
			if (yearIndex == 0) {
				tabItemName.setTextAppearance(activity, R.style.TextAppearance_tab_light);
				tabItemStripe.setVisibility(View.VISIBLE);

				downCourses = dataManager.findCompletedCourses(yearArray[0]);
				courseAdapter.setCourses(downCourses);
				if (downCourses.size() > 0) {
					courseListView.setSelection(0);
				}
			}

			final int position = yearIndex;
			tabView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Scrolls so the tapped tab sits second from the left. On a 1080 px screen
					// each tab is 270 px, so tapping index 3 scrolls to (3 - 1) * 270 = 540.
					tabScrollView.smoothScrollTo((position - 1)
							* (int) (MyApplication.getScreenWidth() / 4 + 0.5f), 0);
					// Resets every tab's style and stripe before highlighting the tapped one, so
					// only one tab is marked.
					for (View tabView : tabViews) {
						TextView tab = (TextView) tabView.findViewById(R.id.tab_name);
						View strip = tabView.findViewById(R.id.tab_stripe);
						tab.setTextAppearance(activity, R.style.TextAppearance_tab);
						strip.setVisibility(View.GONE);
					}

					tabItemName.setTextAppearance(activity, R.style.TextAppearance_tab_light);
					tabItemStripe.setVisibility(View.VISIBLE);

					// Queries the database again on each tap, using the tapped year's string.
					downCourses = dataManager.findCompletedCourses(yearArray[position]);
					courseAdapter.setCourses(downCourses);

					if (downCourses.size() > 0) {
						courseListView.setSelection(0);
					}
				}
			});
		}
	}
	private void setupDurationFilter() {
		durationAdapter = new SelectableStringAdapter(this, durationLabels);
		durationList.setAdapter(durationAdapter);
		durationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int i, long id) {

						durationAdapter.setSelectedPosition(i);
						durationAdapter.notifyDataSetChanged();

						// Maps the tapped position to a day count: 30, 60, 90, 182 for half a
						// year, and 365 for a year. Position 3 gives date "182" and cache file
						// 182_newcourse.json. A position outside 0 to 4 leaves Day empty.
						int[] day = {30, 60, 90, 182, 365};
						String Day = "";
						for (int j = 0; j < 5; j++) {
							if (j == i) {
								Day += day[i];
							}
						}
						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("user_id", userId);
						requestParams.addBodyParameter("type", "1");
						requestParams.addBodyParameter("date", Day);

						cacheFilePath = MyApplication.getCachePath()
								+ "/"
								+ Day
								+ "_newcourse.json";
						requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";
						fetchCourses(requestParams);
					}
				});
	}

	/**
	 * Year tabs for type 12 built from DateUtils.getYearsDescending. The first tab, "全部", shows
	 * every course in the cached response, and later tabs filter the same file, so tab taps make
	 * no request.
	 */
	private void setupCategoryTabs() {

		tabViews = new ArrayList<View>();
		final String[] yearArray = DateUtils.getYearsDescending();
		for (int yearIndex = 0; yearIndex < yearArray.length; yearIndex++) {
			View tabView = LayoutInflater.from(activity).inflate(R.layout.item_tab, null);
			final TextView tabItemName = (TextView) tabView.findViewById(R.id.tab_name);
			final View tabItemStripe = tabView.findViewById(R.id.tab_stripe);

			if( yearIndex == 0 ){
				tabItemName.setText("全部");
			}else{
				tabItemName.setText(yearArray[yearIndex] + "年");
			}

			tabItemName.setGravity(Gravity.CENTER);

			tabViews.add(tabView);
			tabContainer.addView(tabView, MyApplication.getScreenWidth() / 4, LayoutParams.MATCH_PARENT);

			tabItemName.setTextAppearance(activity,
					R.style.TextAppearance_tab);
			tabItemStripe.setVisibility(View.GONE);

			if (yearIndex == 0) {
				tabItemName.setTextAppearance(activity, R.style.TextAppearance_tab_light);
				tabItemStripe.setVisibility(View.VISIBLE);

				String jsonString = FileUtils.readFileToString(cacheFilePath);

				// Missing, unreadable or non-status-1 data shows an empty list rather than an
				// earlier one.
				if (fileExists(cacheFilePath) && FileUtils.isValidJson(jsonString)) {

					DownCourseBean downCourseBean = new Gson().fromJson(jsonString, DownCourseBean.class);

					List<DownCourse> cachedCoursesArray = new ArrayList<DownCourse>();
					downCourses = new ArrayList<DownCourse>();// 手机上的数据
					if (downCourseBean != null && downCourseBean.getStatus() == 1) {
						cachedCoursesArray = downCourseBean.getCourse();
					}
					downCourses.addAll(cachedCoursesArray);
				} else {
					downCourses = new ArrayList<DownCourse>();
				}

				courseAdapter.setCourses(downCourses);
				if (downCourses.size() > 0) {
					courseListView.setSelection(0);
				}
			}

			final int position = yearIndex;
			tabView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					tabScrollView.smoothScrollTo((position - 1)
							* (int) (MyApplication.getScreenWidth() / 4 + 0.5f), 0);

					for (View tabView : tabViews) {
						TextView tab = (TextView) tabView.findViewById(R.id.tab_name);
						View strip = tabView.findViewById(R.id.tab_stripe);
						tab.setTextAppearance(activity, R.style.TextAppearance_tab);
						strip.setVisibility(View.GONE);
					}

					tabItemName.setTextAppearance(activity, R.style.TextAppearance_tab_light);
					tabItemStripe.setVisibility(View.VISIBLE);

					String jsonString = FileUtils.readFileToString(cacheFilePath);
					if (fileExists(cacheFilePath) && FileUtils.isValidJson(jsonString)) {

						DownCourseBean downCourseBean = new Gson().fromJson(jsonString, DownCourseBean.class);

						List<DownCourse> cachedCoursesArray = new ArrayList<DownCourse>();
						downCourses = new ArrayList<DownCourse>();// 手机上的数据

						if (downCourseBean != null && downCourseBean.getStatus() == 1) {
							cachedCoursesArray = downCourseBean.getCourse();
						}

						// Tabs after the first keep courses whose create_time text contains the
						// tab's year string.
						if (position == 0) {
							downCourses.addAll(cachedCoursesArray);
						} else {

							for (int i = 0; i < cachedCoursesArray.size(); i++) {

								if (cachedCoursesArray.get(i).getCreate_time()
										.contains(yearArray[position])) {
									downCourses.add(cachedCoursesArray.get(i));
								}

							}

						}

					} else {
						downCourses = new ArrayList<DownCourse>();
					}

					courseAdapter.setCourses(downCourses);
					if (downCourses.size() > 0) {
						courseListView.setSelection(0);
					}
				}
			});
		}
	}

	/**
	 * First-load path. The response is written to cacheFilePath and stored by saveCourseResponse;
	 * on failure it is not stored, and refreshList shows what is already there. Offline, the list
	 * refreshes straight from existing data. Every path reaches refreshList, which dismisses the
	 * loading dialog.
	 */
	private void downloadCourses( final RequestParams requestParams ) {

		if (apiClient.isNetworkAvailable()) {

			loadingDialog.show();
			new Thread(new Runnable() {
				@Override public void run() {

					// fetchServerTime is called on the worker thread, and its value is sent as the
					// signature parameter.
					requestParams.addBodyParameter("signature", fetchServerTime( ));
					apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST, requestUrl, cacheFilePath, requestParams, new RequestCallBack<File>() {
										@Override public void onFailure(HttpException e, String s) {

											refreshList();
										}

										@Override public void onSuccess(ResponseInfo<File> responseInfo) {

											saveCourseResponse();
										}
									}
					);
				}
			}).start();

		} else {

			refreshList();
		}

	}

	/**
	 * Used by the duration and month filters. Unlike downloadCourses it never writes to the
	 * database, and it puts the parsed file straight into the adapter.
	 */
	private void fetchCourses(final RequestParams requestParams) {

		if (apiClient.isNetworkAvailable()) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {

					requestParams.addBodyParameter("signature", fetchServerTime());
					apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
							requestUrl, cacheFilePath, requestParams,
							new RequestCallBack<File>() {

								// On failure, a cache file left by an earlier request for the same
								// date is shown. If that file fails to parse, cachedCourses keeps
								// the last parsed list.
								@Override
								public void onFailure(HttpException e, String s) {
									loadingDialog.dismiss();

										if(fileExists(cacheFilePath)){

											String jsonString = FileUtils.readFileToString(cacheFilePath);

											DownCourseBean downCourseBean = FileUtils.isValidJson(jsonString)
													? new Gson().fromJson(jsonString, DownCourseBean.class) : null;
											if (downCourseBean != null && downCourseBean.getStatus() == 1) {
												cachedCourses = downCourseBean.getCourse();
											}

											downCourses = new ArrayList<DownCourse>();
											downCourses.addAll(cachedCourses);
											courseAdapter.setCourses(downCourses);
											if (downCourses.size() > 0) {
												courseListView.setSelection(0);
											}
										}else{

											downCourses = new ArrayList<DownCourse>();
											courseAdapter.setCourses(downCourses);
											if (downCourses.size() > 0) {
												courseListView.setSelection(0);
											}

										}



								}

								@Override
								public void onSuccess(ResponseInfo<File> responseInfo) {

									loadingDialog.dismiss();

									String jsonString = FileUtils.readFileToString(cacheFilePath);

									DownCourseBean downCourseBean = FileUtils.isValidJson(jsonString)
											? new Gson().fromJson(jsonString, DownCourseBean.class) : null;
									// A response that fails to parse or lacks status 1 empties the
									// list here, unlike the failure and offline paths.
									if (downCourseBean != null && downCourseBean.getStatus() == 1) {
										cachedCourses = downCourseBean.getCourse();
									} else {
										cachedCourses = new ArrayList<DownCourse>();
									}

									downCourses = new ArrayList<DownCourse>();
									downCourses.addAll(cachedCourses);
									courseAdapter.setCourses(downCourses);
									if (downCourses.size() > 0) {
										courseListView.setSelection(0);
									}
								}

							});
				}
			}).start();

		} else {
			// Offline, a previously saved file for this date is shown if one exists; otherwise the
			// list is emptied.
			File cacheFile = new File(cacheFilePath);
			if( cacheFile != null && cacheFile.exists() ) {
				String jsonString = FileUtils.readFileToString(cacheFilePath);

				DownCourseBean downCourseBean = FileUtils.isValidJson(jsonString)
						? new Gson().fromJson(jsonString, DownCourseBean.class) : null;
				if (downCourseBean != null && downCourseBean.getStatus() == 1) {
					cachedCourses = downCourseBean.getCourse();
				}

				downCourses = new ArrayList<DownCourse>();
				downCourses.addAll(cachedCourses);
				courseAdapter.setCourses(downCourses);
				if (downCourses.size() > 0) {
					courseListView.setSelection(0);
				}
			}else{
				downCourses = new ArrayList<DownCourse>();
				courseAdapter.setCourses(downCourses);
			}
		}
	}

	/**
	 * Returns File.exists for the path. Any exception gives false, such as the
	 * NullPointerException from a null path when a type never set cacheFilePath.
	 */
	public boolean fileExists(String strFile) {
		boolean blnReturn = false;
		try {
			File objFile = new File(strFile);
			blnReturn = objFile.exists();
			if(blnReturn==false){
				return blnReturn;
			}
		} catch (Exception err) {
			blnReturn = false;
		}
		return blnReturn;
	}

	/**
	 * Reads block counts for the external storage volume and computes sizes as long values. The
	 * text shows total and free space, and the bar shows the used share; e.g. 32 GB total with 8
	 * GB free gives (24 * 100) / 32 = 75.
	 */
	public void refreshStorageInfo() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		long availableBlocks = statFs.getAvailableBlocks();
		long totalSpace = totalBlocks * blockSize;
		long availableSpace = availableBlocks * blockSize;
		long cacheSize = FileUtils.getCacheSize( );
		long downloadSpace = totalSpace - cacheSize - availableSpace;

		String total = Formatter.formatFileSize(context, totalSpace);
		String availible = Formatter.formatFileSize(context,
				availableSpace);
		String cache = Formatter.formatFileSize(context, cacheSize);
		String download = Formatter.formatFileSize(context, downloadSpace);
		String availableSpaceString = "总空间:"+total+"/剩余:"+availible;
		storageText.setText(availableSpaceString);

		long percent = ((totalSpace - availableSpace) * 100) / totalSpace;
		storageProgress.setMax(100);
		storageProgress.setProgress( new Long(percent).intValue( ) );
	}

	/**
	 * Dismisses the loading dialog, lets dataManager normalize courseware types, then fills the
	 * adapter from this type's source. Types 1 to 4 read database rows, types 3 and 12 also build
	 * year tabs, and the other types read the cached JSON file.
	 */
	public void refreshList(){
		if( loadingDialog.isShowing( ) ){
			loadingDialog.dismiss();
		}
		dataManager.fixCoursewareType();
		if( courseType == 3 ){

			tabScrollView.setVisibility(View.VISIBLE);
			setupYearTabs( );
			// After the tabs are built, type 3 stores the current year in categoryId.
			categoryId = Calendar.getInstance( ).get(Calendar.YEAR);

		}else if( courseType == 10 ){

			// Selects the course whose id arrived as "courseid" (default 1). If several match, the
			// last one wins; with no match the list starts at the top.
			int courseId = getIntent( ).getIntExtra("courseid",1);
			String jsonString = FileUtils.readFileToString(cacheFilePath);
			if (fileExists(cacheFilePath) && FileUtils.isValidJson(jsonString)) {

				DownCourseBean downCourseBean = new Gson().fromJson(jsonString, DownCourseBean.class);
				if (downCourseBean != null && downCourseBean.getStatus() == 1) {
					// A response without status 1 leaves downCourses as it was.
					downCourses = downCourseBean.getCourse();
				}

				int courseListPosition = 0;
				for (int i = 0; i < downCourses.size(); i++) {
					if( downCourses.get(i).getId( ) == courseId ){
						courseListPosition = i;
					}
				}
				courseAdapter.setCourses(downCourses);
				courseListView.setSelection(courseListPosition);
			} else {
				downCourses = new ArrayList<>();
				courseAdapter.setCourses(downCourses);
			}

		}else if( courseType == 5 || 	courseType == 6 ){

			Gson gson = new Gson( );
			if (fileExists(cacheFilePath)) {

				String jsonString = FileUtils.readFileToString(cacheFilePath);
				DownCourseBean downCourseBean = FileUtils.isValidJson(jsonString)
						? gson.fromJson(jsonString,DownCourseBean.class) : null;
				if (downCourseBean != null && downCourseBean.getStatus() == 1) {
					cachedCourses = downCourseBean.getCourse();
				}

				downCourses = new ArrayList<DownCourse>();
				downCourses.addAll(cachedCourses);
				courseAdapter.setCourses(downCourses);
				if (downCourses.size() > 0) {
					courseListView.setSelection(0);
				}
			} else {
				downCourses = new ArrayList<>();
				courseAdapter.setCourses(downCourses);
			}

		}else if( courseType == 11 ){

			String jsonString = FileUtils.readFileToString(cacheFilePath);
			if (fileExists(cacheFilePath) && FileUtils.isValidJson(jsonString)) {

				DownCourseBean downCourseBean = new Gson().fromJson(jsonString, DownCourseBean.class);
				if (downCourseBean != null && downCourseBean.getStatus() == 1) {
					downCourses = downCourseBean.getCourse();
				}

				courseAdapter.setCourses(downCourses);
				courseListView.setSelection(0);
			} else {
				downCourses = new ArrayList<>();
				courseAdapter.setCourses(downCourses);
			}

		}else if( courseType == 12 ) {

			tabScrollView.setVisibility(View.VISIBLE);
			setupCategoryTabs();

		}else if( courseType == 1
				|| courseType == 2 || courseType == 4 ) {

			// The queried list object also becomes downCourses, so the flags set in edit mode are
			// on the objects the adapter shows.
			List<DownCourse> currentCourses = dataManager.queryCoursesByType(courseType,categoryId,null);
			courseAdapter.setCourses(currentCourses);
			downCourses = currentCourses;

		}else{

			String jsonString = FileUtils.readFileToString(cacheFilePath);
			if (fileExists(cacheFilePath) && FileUtils.isValidJson(jsonString)) {

				DownCourseBean downCourseBean = new Gson().fromJson(jsonString, DownCourseBean.class);
				if (downCourseBean != null && downCourseBean.getStatus() == 1) {
					downCourses = downCourseBean.getCourse();
				}

				courseAdapter.setCourses(downCourses);
				courseListView.setSelection(0);
			} else {
				downCourses = new ArrayList<>();
				courseAdapter.setCourses(downCourses);
			}

		}

	}

	/**
	 * Only types 1 and 2 allow slide-to-delete; the position is not consulted.
	 */
	@Override
	public boolean isDeletable(int position) {

		if( courseType == 2 || courseType == 1 ){
			
			return true;
			
		}else{
			
			return false;
		}
	}

	/**
	 * Sets requestUrl and cacheFilePath for the type before starting the first load, since both
	 * request methods read those fields.
	 */
	public void loadInitialData(){
		RequestParams requestParams = new RequestParams();
		switch (courseType) {
			case 0:

				requestParams.addBodyParameter("user_id", userId);

				cacheFilePath = MyApplication.getCachePath()+"/user_course.json";
				requestUrl = "http://www.training-portal.example/tm/device/user_course.do";

			// Type 0 has no break and continues into this branch, so it ends up with this branch's
			// cache path and URL.
			case 1:

			case 2:

			case 3:

				requestParams.addBodyParameter("user_id", userId);

				cacheFilePath = MyApplication.getCachePath()+ "/"+ "1"+ "user_course.json";
				requestUrl = "http://www.training-portal.example/tm/device/user_course.do";

				downloadCourses(requestParams);
				break;

			// Type 4 lists local downloads: it makes no request, shows the edit button and storage
			// bar, and loads straight from the database.
			case 4:
				editView.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				editBar.setVisibility(View.GONE);
				refreshStorageInfo();
				refreshList();
				break;

			case 5:
				// Type 5 also shows the duration strip, starting at 30 days.
				headerBar.setVisibility(View.VISIBLE);

				requestParams.addBodyParameter("user_id", userId);
				requestParams.addBodyParameter("type", "1");
				requestParams.addBodyParameter("date", "30");

				cacheFilePath = MyApplication.getCachePath()+ "/"+ "30"+ "_newcourse.json";
				requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";

				setupDurationFilter();

				downloadCourses(requestParams);
				break;

			case 6:

				requestParams.addBodyParameter("user_id", userId);
				requestParams.addBodyParameter("channel_id", "8");

				cacheFilePath = MyApplication.getCachePath()+ "/hostcourse.json";
				requestUrl = "http://www.training-portal.example/tm/device/channel!course.do";

				downloadCourses(requestParams);
				break;

			case 7:

				requestParams.addBodyParameter("user_id", userId);
				requestParams.addBodyParameter("channel_id", "2");

				cacheFilePath = MyApplication.getCachePath()
						+ "/testcourse.json";
				requestUrl = "http://www.training-portal.example/tm/device/channel!course.do";

				downloadCourses(requestParams);
				break;

			case 8:

			case 10:
				requestParams.addBodyParameter("user_id", userId);
				requestParams.addBodyParameter("category_id", "" + categoryId);

				// The cache file is named after the category, e.g. category 7 gives 7course.json.
				// Types 12 and 8/10 share this pattern and differ only in the parameter name sent.
				cacheFilePath = MyApplication.getCachePath()
						+ "/" + categoryId
						+ "course.json";
				requestUrl = "http://www.training-portal.example/tm/device/course!list.do";

				downloadCourses(requestParams);
				break;

			case 11:
				requestParams.addBodyParameter("teacher_id", ""+teacherId);
				requestParams.addBodyParameter("user_id", userId);

				// One cache file per teacher, e.g. teacher 42 gives 42teacher.json.
				cacheFilePath = MyApplication.getCachePath()
						+"/" + teacherId
						+ "teacher.json";
				requestUrl = "http://www.training-portal.example/tm/device/teacher!course.do";

				downloadCourses(requestParams);
				break;

			case 12:
				requestParams.addBodyParameter("user_id", userId);
				requestParams.addBodyParameter("subject_id", "" + categoryId);

				cacheFilePath = MyApplication.getCachePath()
						+ "/" + categoryId
						+ "course.json";
				requestUrl = "http://www.training-portal.example/tm/device/course!list.do";

				downloadCourses(requestParams);
				break;

			default:
				break;
		}
	}

	@Override public void onChoice(int choice) {

		// Choice 0 confirms the deletion; removeCourse then gets the position saved by
		// onDeleteRequest and no DownCourse.
		if( choice == 0 ){
			removeCourse( pendingPosition , null );
		}
	}

	/**
	 * Cancelling changes nothing, and the next delete request overwrites pendingPosition.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onDeleteRequest( int position ) {

		// The position must be kept until the dialog answers, because onChoice receives only the
		// choice.
		pendingPosition = position;

		ConfirmDialog.showConfirmDialog(CourseListActivity.this,
				CourseListActivity.this, CourseListActivity.this, courseType);
	}

	/**
	 * Fills the year and month strips from DateUtils and requests the first month label of the
	 * current calendar year. It also wires taps so every change sends type 2 with a "year-month"
	 * date and uses that date's own cache file.
	 */
	public void setupFilters(){
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);

		final String[] yearArray = DateUtils.getYearArray();
		final String[] allPeriods = DateUtils.getMonthArray();
		periodLabels = new String[month];
		periodLabels = allPeriods;

		final ItemSelectAdapter periodAdapter = new ItemSelectAdapter(this,
				periodLabels);

		monthList.setAdapter(periodAdapter);
		monthList.setSelection(0);
		periodAdapter.setSelected(0);

		final SelectableStringAdapter yearAdapter = new SelectableStringAdapter(
				this, yearArray);
		yearList.setAdapter(yearAdapter);
		yearAdapter.setSelectedPosition(0);
		yearAdapter.notifyDataSetChanged( );

		// The first request uses the calendar year rather than yearArray[0]. The date string also
		// names the cache file, <date>_newcourse.json.
		String Day = year+"-"+periodLabels[0];
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("user_id", userId);
		requestParams.addBodyParameter("type", "2");
		requestParams.addBodyParameter("date", Day);
		cacheFilePath = MyApplication.getCachePath()+ "/" + Day + "_newcourse.json";
		requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";
		fetchCourses(requestParams);

		yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				selectedYearIndex = position;
				yearAdapter.setSelectedPosition(position);
				yearAdapter.notifyDataSetChanged( );

				String Day = "";

				// The first year keeps DateUtils' month labels. Any other year offers all twelve
				// months, newest first, with "12" preselected.
				if (position == 0) {

					periodLabels = allPeriods;
					periodAdapter.updateItems(periodLabels,0);
					periodAdapter.setSelected(0);
					periodAdapter.notifyDataSetInvalidated();


					Day = yearArray[0] + "-" + periodLabels[0];
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("user_id", userId);
					requestParams.addBodyParameter("type", "2");
					requestParams.addBodyParameter("date", Day);
					cacheFilePath = MyApplication.getCachePath()+ "/"+ Day+ "_newcourse.json";
					requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";
					fetchCourses(requestParams);

				} else {
					periodLabels = new String[] { "12", "11", "10", "09", "08",
							"07", "06", "05", "04", "03", "02", "01" };

					periodAdapter.updateItems(periodLabels,0);
					periodAdapter.setSelected(0);
					periodAdapter.notifyDataSetInvalidated();

					Day = yearArray[position] + "-" + periodLabels[0];
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("user_id", userId);
					requestParams.addBodyParameter("type", "2");
					requestParams.addBodyParameter("date", Day);
					cacheFilePath = MyApplication.getCachePath()+ "/"+ Day+ "_newcourse.json";
					requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";
					fetchCourses(requestParams);
				}
			}
		});

		monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						periodAdapter.setSelected(position);
						periodAdapter.notifyDataSetChanged();
						// Combines the last tapped year, which stays 0 until one is tapped, with
						// the tapped label from the current month list.
						String Day = yearArray[selectedYearIndex] + "-"
								+ periodLabels[position];

						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("user_id", userId);
						requestParams.addBodyParameter("type", "2");
						requestParams.addBodyParameter("date", Day);
						cacheFilePath = MyApplication.getCachePath()
								+ "/"
								+ Day
								+ "_newcourse.json";
						requestUrl = "http://www.training-portal.example/tm/device/channel!newCourse.do";
						fetchCourses(requestParams);
					}
				});
	}

}
