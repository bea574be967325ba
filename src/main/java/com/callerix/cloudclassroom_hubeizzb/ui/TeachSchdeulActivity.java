/*
 * Shows a day-by-day teaching schedule for the class given by the "class_id" extra. With network,
 * the schedule JSON is downloaded into a per-class cache file and then parsed whatever the
 * outcome; offline, the cached file is parsed directly. The parsed days are sorted and turned into
 * a row of date tabs, each a third of the screen wide, inside a horizontal scroll view. One tab is
 * selected by comparing the dates with today and scrolled to the middle, and tapping any tab loads
 * that day's courses into the list.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.MyCourseComparator;
import com.callerix.cloudclassroom_hubeizzb.bean.TCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.CourseScheduleAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 教学日程
 */
public class TeachSchdeulActivity extends BaseActivity implements View.OnClickListener {
	private ListView courseList;
	private List<TCourse> courses;
	private CourseScheduleAdapter courseAdapter;
	private HorizontalScrollView dateScrollView;
	private LinearLayout dateContainer;
	private ArrayList<TextView> dateViews;
	private int screenWidth;
	/**
	 * One third of the screen width, rounded; used as the scroll step so that a selected tab lands
	 * in the middle of three visible tabs.
	 */
	private int dateTabWidth;
	@SuppressWarnings("unused")
	private int screenHeight;
	/**
	 * Index into courses of the day shown on open; stays 0 when no tab meets the date rules in
	 * buildDateTabs.
	 */
	private int selectedIndex = 0;
	
	private String scheduleFilePath;
	private String classId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_schedule);
		
		// The path includes classId, so each class downloads into and reads from its own
		// schedule file.
		scheduleFilePath = MyApplication.getCachePath()+"/course_"+getIntent().getStringExtra("class_id")+".json";
		
		Intent intent = getIntent();
		classId = intent.getStringExtra("class_id");
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		dateTabWidth = (int) (screenWidth / 3.0 + 0.5);

		// initViews also starts the download or the offline load, so the file path and classId
		// must both be set before this call.
		initViews();
	}

	private void loadSchedule() {
		// A null or empty result leaves the list and the date tabs untouched.
		courses = dataParser.parseCourseSchedule(scheduleFilePath);

		if (courses != null && !courses.isEmpty()) {
			MyCourseComparator c = new MyCourseComparator();
			// Tabs are built in this sorted order, and buildDateTabs compares each date with the
			// one before it, so the order matters.
			Collections.sort(courses, c);
			// buildDateTabs compares dates as strings, so today's date is formatted with this
			// pattern before those comparisons.
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy年MM月dd日");
			String curDate = simpleDate.format(new Date(System.currentTimeMillis()));
			// The adapter must exist before buildDateTabs, which ends by calling setCourses on it.
			courseAdapter = new CourseScheduleAdapter(TeachSchdeulActivity.this,courses.get(0).getmCoursesList());
			courseList.setAdapter(courseAdapter);
			buildDateTabs(curDate);
		}
	}
	
	private void downloadSchedule() {
		new Thread(new Runnable() {

			public void run() {

				RequestParams params = new RequestParams();
				params.addBodyParameter("class_id", classId);
				params.addBodyParameter("signature", fetchServerTime());

				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"http://portal.example/tm/device/clazz!schedule.do",scheduleFilePath,params, new RequestCallBack<File>() {

							public void onFailure(HttpException arg0,
									String arg1) {
								loadingDialog.dismiss();
								// Even after a failed download, the cached file, possibly from an
								// earlier download, is parsed.
								loadSchedule();
							}

							public void onSuccess(ResponseInfo<File> arg0) {
								loadingDialog.dismiss();
								loadSchedule();
							}

						});
			}
		}).start();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title_text);
		ImageView back = (ImageView) findViewById(R.id.resource_back);

		back.setOnClickListener(this);
		title.setText("教学日程");

		dateScrollView = (HorizontalScrollView) findViewById(R.id.course_date_scroll);
		dateContainer = (LinearLayout) findViewById(R.id.course_date_container);

		courseList = (ListView) findViewById(R.id.listview);
		if (apiClient.isNetworkAvailable()) {
			loadingDialog.show();
			downloadSchedule();
		} else {
			loadSchedule();
		}
	}

	private void buildDateTabs(String currentDate) {
		dateViews = new ArrayList<TextView>();
				
		for (int i = 0; i < courses.size(); i++) {
			TextView dateView = new TextView(this);

			dateViews.add(dateView);

			// Copied into a final local so that each click listener remembers its own tab.
			final int position = i;
			String itemDate = courses.get(i).getCourse_date();
			// The tab label drops the first five characters of the date.
			dateView.setText(itemDate.substring(5));
			dateView.setGravity(Gravity.CENTER);
			dateContainer.addView(dateView, (int) (screenWidth / 3 + 0.5), ViewGroup.LayoutParams.MATCH_PARENT);

			dateView.setTextAppearance(TeachSchdeulActivity.this,R.style.c727272_sp12);
			// First tab: selected if its date is today or later. Middle tab: selected if it is
			// today or later and the previous one is before today. Last tab: selected if the
			// previous one is before today. With dates earlier, earlier, later, later for tabs 0
			// to 3, only tab 2 matches.
			if (i == 0) {
				if (itemDate.compareTo(currentDate) >= 0) {
					dateView.setTextAppearance(TeachSchdeulActivity.this,R.style.date_tab_selected);
					selectedIndex = i;
				}
			} else if (i == courses.size() - 1) {
				if (courses.get(i - 1).getCourse_date().compareTo(currentDate) < 0) {
					dateView.setTextAppearance(TeachSchdeulActivity.this,R.style.date_tab_selected);
					selectedIndex = courses.size() - 1;
				}
			} else {
				String preDate = courses.get(i - 1).getCourse_date();
				if (itemDate.compareTo(currentDate) >= 0 && preDate.compareTo(currentDate) < 0) {
					dateView.setTextAppearance(TeachSchdeulActivity.this,R.style.date_tab_selected);
					selectedIndex = i;
				}
			}

			dateView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Scrolls so the tapped tab sits one tab width from the left edge, which is
					// the middle of three visible tabs.
					dateScrollView.smoothScrollTo((position - 1) * dateTabWidth,
							0);
					// Every tab's style is reset first, so exactly one tab looks selected.
					for (TextView tv : dateViews) {
						tv.setTextAppearance(TeachSchdeulActivity.this,R.style.c727272_sp12);
					}
					dateView.setTextAppearance(TeachSchdeulActivity.this,
							R.style.date_tab_selected);

					Animation a = AnimationUtils.loadAnimation(
							TeachSchdeulActivity.this, R.anim.my_course_deteil_out_to_in);
					courseList.startAnimation(a);

					courseAdapter.setCourses(courses.get(position).getmCoursesList());
				}
			});
		}

		// Posted so the scroll runs after layout, when the new tabs have their widths. With
		// dateTabWidth 360 and selectedIndex 3, the view scrolls to 720 and shows tabs 2 to 4.
		dateScrollView.post(new Runnable() {
			@Override
			public void run() {
				dateScrollView.smoothScrollTo(
						(selectedIndex - 1) * dateTabWidth, 0);
				dateScrollView
						.scrollTo((selectedIndex - 1) * dateTabWidth, 0);
			}
		});

		// Replaces the first day's courses, set in loadSchedule, with those of the selected day.
		courseAdapter.setCourses(courses.get(selectedIndex).getmCoursesList());
	}

	public void onClick(View v) {
		if(v.getId()==R.id.resource_back){
			finish();
		}
	}
}
