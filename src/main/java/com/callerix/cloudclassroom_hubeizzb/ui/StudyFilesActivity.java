/*
 * Shows the current user's study-period totals for a chosen year, with one tab per entry of
 * DateUtils.getYearArray and the first tab labelled as the current year. Choosing a year sets
 * recordPath to that year's JSON file in the download directory. With network, the server record
 * is downloaded into that file; without it, the existing file is read. Either way the JSON is
 * parsed with Gson into a UserRecord, and five text views are filled when its status is 1. The
 * shared recordPath marks the latest choice, so late replies for earlier choices are dropped.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.UserRecord;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class StudyFilesActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;

	private TextView planPeriodText;
	private TextView requiredPeriodText;
	private TextView electivePeriodText;
	private TextView classPeriodText;

	private TextView totalPeriodText;

	private ArrayList<View> yearTabs;

	/**
	 * Cache file for the most recent selection, named <year>_user_record.json; the download
	 * callbacks compare it with the path they captured.
	 */
	private String recordPath;
	private LinearLayout yearContainer;
	private HorizontalScrollView yearScroll;
	
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.title_back);
		backButton.setOnClickListener(this);
		planPeriodText = (TextView) findViewById(R.id.view_act_studyfiles_plan);
		requiredPeriodText = (TextView) findViewById(R.id.view_act_studyfiles_must_choose);
		electivePeriodText = (TextView) findViewById(R.id.view_act_studyfiles_choose_elective);
		classPeriodText = (TextView) findViewById(R.id.view_act_studyfiles_choose_class);
		totalPeriodText = (TextView) findViewById(R.id.view_act_studyfiles_already_study);
		yearContainer = (LinearLayout) findViewById(R.id.container_year);
		yearScroll=(HorizontalScrollView)findViewById(R.id.scroll_year);
	}

	
	
	private void initYearTabs() {
		yearTabs=new ArrayList<View>();
		final String[] yearArr = DateUtils.getYearArray();
		// The first array entry is loaded before any tab is built.
		recordPath=MyApplication.getDownloadDir()+"/"+yearArr[0]+"_user_record.json";
		if(apiClient.isNetworkAvailable()){
			downloadRecord(yearArr[0]);
		}else{
			loadLocalRecord(recordPath);
		}
		for (int i = 0; i < yearArr.length; i++) {
			final int position=i; 
			View yearTab = LayoutInflater.from(activity).inflate( R.layout.template_tab_with_red_line, null);
			final TextView yearText = (TextView) yearTab.findViewById(R.id.text_year_tab);
			final View yearLine = yearTab.findViewById(R.id.line_year_tab);		
			if (i == 0) {
				yearText.setText("本年度");
			} else {
				yearText.setText(yearArr[i] + "年");
			}
			yearText.setGravity(Gravity.CENTER);
			yearTabs.add(yearTab);
			// Each tab is a quarter of the screen width and fills the container height (-1), so
			// four tabs fit across the screen.
			yearContainer.addView(yearTab,
					MyApplication.getScreenWidth() / 4, -1);
			yearText.setTextAppearance(activity, R.style.smallTextPrimary);
			yearLine.setVisibility(View.GONE);
			if (i == 0) {
				yearText.setTextAppearance(activity, R.style.middleTextPrimary);
				yearLine.setVisibility(View.VISIBLE);
			}
			yearTab.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Scrolls so the tapped tab sits second from the left: on a 1080 px
							// screen each tab is 270 px, so tab 3 scrolls to 540. For tab 0 the
							// negative offset is clamped to 0 by the scroll view.
							yearScroll.smoothScrollTo((position - 1)*(int)(MyApplication.getScreenWidth() / 4+ 0.5f), 0);
							// Every tab is reset to the small style without an underline before
							// the tapped one is highlighted.
							for (View tab : yearTabs) {
								TextView tv = (TextView) tab
										.findViewById(R.id.text_year_tab);
								View line = tab.findViewById(R.id.line_year_tab);
								tv.setTextAppearance(activity,
										R.style.smallTextPrimary);
								line.setVisibility(View.GONE);
							}
							yearText.setTextAppearance(activity,
									R.style.middleTextPrimary);
							yearLine.setVisibility(View.VISIBLE);
							// recordPath is updated before the request, so earlier requests still
							// in flight see a different path and discard their result.
							recordPath=MyApplication.getDownloadDir()+"/"+yearArr[position]+"_user_record.json";
							// 有网络时请求数据,否则读取本地文件
							if(apiClient.isNetworkAvailable()){
								downloadRecord(yearArr[position]);
							}else{
								loadLocalRecord(recordPath);
							}
						}
					});
		}
	}
	
	/**
	 * Only valid JSON is passed on; an empty or broken file leaves the views unchanged.
	 */
	protected void loadLocalRecord(String path) {
		String data = FileUtils.readFileToString(path);	
		if(FileUtils.isValidJson(data)){
			parseAndShowRecord(path);
		}
	}

	protected void parseAndShowRecord(String path) {
		String recordAllString=FileUtils.readFileToString(path);
		Gson gson=new Gson();
		if(FileUtils.isValidJson(recordAllString)){
			UserRecord userRecord = gson.fromJson(recordAllString, UserRecord.class);
			// A status other than 1 leaves the previously shown figures in place.
			if(userRecord.getStatus() == 1){
				showPeriods( userRecord);				
			}
		}		
	}
	
	// 单独抽取学分的布局
	private void showPeriods(UserRecord userRecord) {
		planPeriodText.setText(userRecord.getPlan_period());
		requiredPeriodText.setText(userRecord.getRequired_period());
		electivePeriodText.setText(userRecord.getElective_period());
		classPeriodText.setText(userRecord.getClass_course_period());
		totalPeriodText.setText(userRecord.getTotal_period());

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private String recordUrl = "http://www.learning-portal.example/tm/device/user_record.do";	
	public void downloadRecord(final String year) {
		loadingDialog.show();
		// Captured at call time so the callbacks can tell whether this year is still the one
		// selected.
		final String path = recordPath;
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("user_id", userId);
				rp.addBodyParameter("year", year);
				String signature=fetchServerTime();			
				rp.addBodyParameter("signature",signature);
				// The POST response is written straight into the year's cache file, which later
				// serves offline reads.
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						recordUrl, path, rp,
						new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException arg0,
									String errorMsg) {
								loadingDialog.dismiss();
								// A failure for a year that is no longer selected is ignored once
								// the dialog closes. Otherwise the previously saved file is shown,
								// or a read-failure toast appears when no file exists.
								if (!path.equals(recordPath)) {
									return;
								}
								if (FileUtils.fileExists(path)) {
									loadLocalRecord(path);
								} else {
									DialogUtils.showResToast(activity,
											R.string.StrReadLocalFailed, 0);									
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								loadingDialog.dismiss();	
								if (path.equals(recordPath)) {
									parseAndShowRecord(path);
								}
							}
						});
			}
		}).start();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study_files);
		// initViews must run first, because initYearTabs and the record display use the views it
		// looks up.
		initViews();		
		initYearTabs();
	}
}
