/*
 * Shows a course's micro-reading outline as an expandable list inside a CourseDetailOneActivity.
 * Creating the view downloads the course's microreading XML into a cache file, and on success the
 * parser saves it with the course. loadDirectories then reads the rows back from learningDatabase,
 * groups them and wires clicks that open MiniReadActivity. A failed download that leaves a cached
 * file falls back to the same load. onStart reports the content height to the host so its outer
 * scroll view can fit the panel.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.MiniRead;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.MiniReadActivity;
import com.callerix.cloudclassroom_hubeizzb.view.CustomExpandableListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.adapter.DirectoryAdapter2;

import app.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MiniReadFragment extends BaseFragment{
	
	private CustomExpandableListView listView;
	public ViewGroup rootView;
	private Course course;
	/**
	 * Groups built by loadDirectories. The click listeners index into it by group and child
	 * position, so it must match the adapter's data.
	 */
	private List<Directory> directories;
	private List<MiniRead> miniReads;
	private CourseDetailOneActivity hostActivity;
	private String courseNo;
	private int mode;
	private LinearLayout contentLayout;
	
	private void downloadMicroReading() {
		// Shows the dialog only if it is not already up; both download outcomes and
		// loadDirectories dismiss it.
		if(!loadingDialog.isShowing())
			loadingDialog.show();
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Both the URL and the cache file name are keyed by courseNo, so each course keeps
				// its own cached copy.
				String microreadingUrl = "http://www.elearning.example/tm/course/"+courseNo+"/microreading.xml";
				final String path = MyApplication
						.getCachePath("miniread") + "/microreading_" + courseNo + ".xml";
				RequestParams params = new RequestParams();
				params.addBodyParameter("signature", fetchServerTime());
				serverClient.getHttpUtils().download(microreadingUrl, 
						path, params, new RequestCallBack<File>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								// fall back to a previously downloaded copy
								if(fileExists(path)){
									loadDirectories();
								}else{
									if(loadingDialog.isShowing())
										loadingDialog.dismiss();
									DialogUtils.showCenterToast(context, R.string.no_microreading);
								}
							}

							@Override
							public void onSuccess(ResponseInfo<File> info) {
								// Saving must come before loadDirectories, which reads only from
								// learningDatabase and not from the file.
								dataParser.saveCourseware(course, path , 1);
								loadDirectories();
							}

						});
			}	
		}).start();
	}
	
	
	/**
	 * Returns false when no file is at the path, or when building or checking the File throws;
	 * returns true otherwise.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails if any other activity hosts this fragment. course, courseNo and
		// coursewareType are read from the host once, here.
		hostActivity=(CourseDetailOneActivity) getActivity();
		course = hostActivity.course;
		courseNo=hostActivity.courseNo;
		mode=hostActivity.coursewareType;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=(ViewGroup)inflater.inflate(R.layout.fragment_miniread, null);
		rootView.findViewById(R.id.progress).setVisibility(View.GONE);
		contentLayout=(LinearLayout)rootView.findViewById(R.id.content_layout);
		listView=(CustomExpandableListView)rootView.findViewById(R.id.lv_visible_window);
		// While a finger is down, the outer sv_detail scroll view is told not to intercept, so the
		// nested list can scroll. On ACTION_UP it may intercept again. Returning false leaves the
		// event to the list itself.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keep the outer scroll view from taking the gesture until release
				ScrollView svDetail = (ScrollView) hostActivity
						.findViewById(R.id.sv_detail);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					svDetail.requestDisallowInterceptTouchEvent(false);
				} else {
					svDetail.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		// Runs every time the view is created, so each recreation downloads again.
		downloadMicroReading();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		adjustParentScroll();
	}
	
	private void adjustParentScroll() {
		// Posted on the content layout with a 300 ms delay, then reports the layout's current
		// height to the host as panel 1.
		contentLayout.postDelayed(new Runnable(){
			@Override
			public void run() {
				hostActivity.onPanelHeightChanged(1,
						contentLayout.getHeight());
			}		
		}, 300);
	}
	
	
	/**
	 * Builds one Directory for each type-1 row of the course, with its children fetched by that
	 * row's sco_id. Rows of any other type appear only as children. For example, rows of type 1, 2
	 * and 1 yield two groups.
	 */
	protected void loadDirectories(){
		if(loadingDialog.isShowing())
			loadingDialog.dismiss();
		directories=new ArrayList<Directory>();
		miniReads = learningDatabase.findMiniReadsByCourse(course.getId());
		for(int i =0 ; i<miniReads.size();i++){
			MiniRead miniRead=miniReads.get(i);
			Directory di= new Directory();
			if(miniRead.getType()==1){
				di.setmMiniRead(miniRead);
				di.setmMiniReads(learningDatabase.findMiniReadsByGroup(miniRead.getSco_id()));
				directories.add(di);
			}
		}	
		DirectoryAdapter2 adapter = new DirectoryAdapter2(hostActivity,
				directories);
		listView.setAdapter(adapter);
		// Every group starts expanded.
		int groupCount = listView.getCount();
		for (int i = 0; i < groupCount; i++) {
			listView.expandGroup(i);
		}
		// A group opens its own URL only when it has no children and the URL is non-empty.
		// Returning true means a tap never collapses or expands the group.
		listView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition,
					   long id){
				 int size=directories.get(groupPosition).getmMiniReads().size();
				 String url= directories.get(groupPosition).getmMiniRead().getSco_url();
					if(size==0&& !TextUtils.isEmpty(url))
					{
						Intent intent=new Intent(hostActivity,MiniReadActivity.class);
						intent.putExtra("read_url", url);
						intent.putExtra("name", directories.get(groupPosition).getmMiniRead().getSco_name());
						intent.putExtra("isShare", true);
						startActivity(intent);
					}
				return true;
			}
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
						String url=directories.get(groupPosition).getmMiniReads().get(childPosition).getSco_url();
					if (!TextUtils.isEmpty(url)) {	
						Intent intent = new Intent(hostActivity, MiniReadActivity.class);
						intent.putExtra("read_url", url);
						intent.putExtra("title", "微阅读");
						intent.putExtra("name", directories.get(groupPosition).getmMiniReads().get(childPosition).getSco_name());
						intent.putExtra("isShare", true);
						startActivity(intent);
					}
					return false;
				}
		});
            loadingDialog.dismiss();

	}
}
