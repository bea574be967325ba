/*
 * Shows one class as a header grid of shortcut icons above a list of the class's courses. The grid
 * holds a classmates icon, plus a class chat icon unless the type is 0. onCreate reads the class
 * id, uuid and type from the launching Intent and builds the views in initViews. It then fills
 * courseItems, either by downloading the course list into a JSON cache file or, when offline, by
 * parsing the file an earlier download left. Both routes hand the parsed list to courseAdapter,
 * and message 301 on the shared uiHandler makes the adapter redraw.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.adapter.DownCourseAdapter;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDetailActivity extends BaseActivity implements View.OnClickListener{
	private String classId;//Class ID
	private int classType;//Class Type
	private ImageView backButton;
	private TextView titleText;
	private View headerView;
	private GridView gridView;
	private ListView courseListView;
	private String courseUuid;
	private String courseCachePath;
	/**
	 * Passed unchanged to the DownCourseAdapter constructor in initViews.
	 */
	private int pageSize = 9;
	private DownCourseAdapter courseAdapter;
	private List<DownCourse> courseItems = new ArrayList<DownCourse>();
	/**
	 * Static, so it can be reached without an instance; onCreate replaces it and onDestroy sets it
	 * to null, so it is null after the activity is destroyed.
	 */
	public static Handler uiHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail);
		classId = getIntent().getStringExtra("class_id");
		courseUuid = getIntent().getStringExtra("uuid");
		// Type defaults to 1 when the extra is absent, which gives the two-icon, two-column grid
		// in initViews.
		classType = getIntent().getIntExtra("type", 1);
		// Message 301 is the only one handled: it tells courseAdapter to redraw from the data it
		// currently holds.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 301) {
					courseAdapter.notifyDataSetChanged();
				}
			}
		};
		// initViews must run before either branch below, since both call courseAdapter.setCourses
		// and the adapter is created there.
		initViews();
		if (apiClient.isNetworkAvailable()) {//Network link
			this.loadCourseList();
		} else {//Local data
			// Same cache path that loadCourseList downloads into, so offline mode shows whatever
			// list the last successful download saved.
			courseCachePath = MyApplication.getCachePath()+ "/"
					+ courseUuid + "_class_course" + ".json";
			courseItems = dataParser.parseUserCourses(courseCachePath, dataManager);
			courseAdapter.setCourses(courseItems);
		}
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Queues a redraw every time the activity comes to the foreground, for example after
		// returning from a course detail screen.
		uiHandler.sendEmptyMessage(301);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uiHandler != null) {
			// Queued messages are dropped before the field is cleared, so a pending 301 cannot
			// reach the adapter after the activity is gone.
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
	}

	/**
	 * Load class course list
	 */
	private void loadCourseList() {
		// The dialog is dismissed in both download callbacks, whether the request succeeds or
		// fails.
		loadingDialog.show();
		courseCachePath = MyApplication.getCachePath()+ "/"
				+ courseUuid + "_class_course" + ".json";
		// The worker thread only builds the parameters and starts the download; the result arrives
		// later through the callback.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("class_id", classId);
				params.addBodyParameter("class_type",classType + "");
				params.addBodyParameter("signature", fetchServerTime());
				// The POST response body is written to courseCachePath, and onSuccess parses that
				// same file into courseItems.
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST, "http://www.elearning.example/tm/device/clazz!course.do" , courseCachePath, params , 
						new com.lidroid.xutils.http.callback.RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure the list keeps its earlier contents, and the cache
								// file is not read.
								loadingDialog.dismiss();
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								loadingDialog.dismiss();
								courseItems = dataParser.parseUserCourses(courseCachePath, dataManager);
								courseAdapter.setCourses(courseItems);
							}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void initViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.header_class_detail, null);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getIntent().getStringExtra("name"));
		gridView = (GridView) headerView.findViewById(R.id.class_detail_gridview); 
		backButton.setOnClickListener(this);
		courseListView = (ListView) findViewById(R.id.elv_class_courselist);
		int[] iconResIds = new int[]{R.drawable.user_classmates, R.drawable.conver_unread};
		// Type 0 drops the chat icon and leaves one column; any other type shows two columns, so
		// positions 0 and 1 match the cases in GridItemClickListener.
		if (classType == 0) {//Only the classmates entry for this class type
			gridView.setNumColumns(1);
			iconResIds = new int[]{R.drawable.user_classmates};
		} else {
			gridView.setNumColumns(2);
		}
		// Each grid cell is a map whose ItemImage drawable id SimpleAdapter binds to the item_ig
		// ImageView.
		ArrayList<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
		for(int i = 0 ; i < iconResIds.length ; i ++){
			HashMap<String, Object> listItemMap = new HashMap<String, Object>();
			listItemMap.put("ItemImage", iconResIds[i]);
			dataSourceList.add(listItemMap);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(
				this, dataSourceList,
				R.layout.item_classdetail_gridview,
				new String[] { "ItemImage" },
				new int[] {R.id.item_ig });
		gridView.setAdapter(simperAdapter);
		gridView.setOnItemClickListener(new  GridItemClickListener());
		// The header is added before setAdapter, and it moves every course row down by one list
		// position.
		courseListView.addHeaderView(headerView);
		courseAdapter = new DownCourseAdapter(activity,courseItems,pageSize,classType);
		courseListView.setAdapter(courseAdapter);
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the header row are ignored.
				if (position < courseListView.getHeaderViewsCount()) {
					return;
				}
				Intent detailIntent = new Intent(activity, CourseDetailOneActivity.class);
				// classId must hold a decimal integer here, or Integer.valueOf throws
				// NumberFormatException.
				detailIntent.putExtra("assign_id", Integer.valueOf(classId));
				// With the single header, list position 3 maps to courseItems.get(2).
				detailIntent.putExtra("course_id", courseItems.get(position -1).getId());
				activity.startActivity(detailIntent);
			}
		});
	}

	/**
	 * Grid menu click event listener
	 */
	class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HashMap<String, String> tempMap =(HashMap<String, String>) parent.getItemAtPosition(position);
			setTitle(tempMap.get("ItemText"));
			Intent intent = new Intent();
			// Position 0 opens the classmates list, with its arguments packed in a Bundle under
			// "bun". Position 1 opens the class chat with flat extras, including realname passed
			// on from this activity's Intent.
			switch (position) {
			case 0:
				Bundle bun = new Bundle();
				// parseInt also needs classId to be numeric.
				bun.putInt("group_id", Integer.parseInt(classId));
				bun.putString("uuid", getIntent().getStringExtra("uuid"));
				bun.putString("name", "同学名单");
				intent.putExtra("bun", bun);
				intent.setClass(ClassDetailActivity.this, GroupListActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent.putExtra("uuid", getIntent().getStringExtra("uuid"));
				intent.putExtra("name", "班级交流");
				intent.putExtra("realname", getIntent().getStringExtra("realname"));
				intent.setClass(ClassDetailActivity.this, ChatActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
