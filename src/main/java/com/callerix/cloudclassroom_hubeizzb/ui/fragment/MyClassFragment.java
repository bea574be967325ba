/*
 * Class home screen with up to three tabs (teacher, personal, class), each backed by a server
 * endpoint and a JSON cache file. Choosing a tab, or starting the fragment, clears the list. When
 * the network is available, a ClassDownloadTask writes the response to the cache file and
 * ClassDownloadCallback fills classes and the adapter. Offline, the same cache file is parsed
 * directly. The parser's dataType and the adapter's mode travel together with the URL and path.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Class;
import com.callerix.cloudclassroom_hubeizzb.ui.ClassDetailActivity;

import app.adapter.ClassListAdapter;

import java.util.ArrayList;

/**
 * 
 *班级主页
 *
 */
public class MyClassFragment extends BaseFragment  implements View.OnClickListener{
	
	private ListView listView; 
	private View rootView;
	private View indicatorTeacher, indicatorUser, indicatorClass;
	/**
	 * Package-visible so ClassDownloadCallback can replace it after a download. The item click
	 * handler indexes into it, so it must be the list the adapter shows.
	 */
	ArrayList<User_Class> classes;
	ClassListAdapter adapter;
	private RelativeLayout tabUser, tabClass, tabTeacher;
	

	/**
	 * Shows the loading dialog before the thread starts; ClassDownloadCallback dismisses it
	 * whether the download succeeds or fails.
	 */
	public void loadClassListRemote(String url, String path, int dataType,
			int mode) {
		loadingDialog.show();
		new Thread(new ClassDownloadTask(this, url, path, dataType, mode))
		.start();
	}

	public void initViews() {

		tabTeacher = (RelativeLayout) rootView.findViewById(R.id.btn_teacher);
		tabUser = (RelativeLayout) rootView.findViewById(R.id.btn_personal);
		tabClass = (RelativeLayout) rootView.findViewById(R.id.btn_class);
		indicatorTeacher = rootView.findViewById(R.id.iv_indicator_teacher);
		indicatorUser = rootView.findViewById(R.id.iv_indicator_user);
		indicatorClass = rootView.findViewById(R.id.iv_indicator_class);
		tabTeacher.setOnClickListener(this);
		tabUser.setOnClickListener(this);
		tabClass.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.lv_class_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The id becomes a string by concatenation with an empty string. name, uuid and
				// class_type come from the same tapped entry.
				intent.putExtra("class_id", ""
						+ classes.get(position).getId());
				intent.putExtra("name", classes.get(position)
						.getClass_name());
				intent.putExtra("uuid", classes.get(position)
						.getUuid());
				intent.putExtra("type", classes.get(position)
						.class_type);
				intent.setClass(getActivity(), ClassDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	
	
	

	@Override
	public void onClick(View view) {
		// Each tab follows the same steps: move the indicator, clear the list with mode 3, then
		// load remotely or from cache. Teacher uses dataType 1 and mode 1, personal uses dataType
		// 1 and mode 2, and class uses dataType 2 and mode 3.
		switch (view.getId()) {
		case R.id.btn_teacher:
			indicatorTeacher.setVisibility(View.VISIBLE);
			indicatorUser.setVisibility(View.GONE);
			indicatorClass.setVisibility(View.GONE);
			classes = new ArrayList<User_Class>();
			adapter.updateData(getActivity(), classes, 3);
			if(serverClient.isNetworkAvailable())
			{
				// The cache path doubles as the download target, so a later offline tap reads what
				// this download wrote.
				loadClassListRemote("http://www.elearning.example/tm/device/teacher_class.do", MyApplication.getCachePath() + "/ssuser_class.json",
						1, 1);	
			}
			else{
				String	path = MyApplication.getCachePath() + "/ssuser_class.json";
				classes = dataParser.parseUserClasses(path, 1);
				adapter.updateData(getActivity(), classes, 1);	
			}
			
			break;
		case R.id.btn_personal:
			indicatorUser.setVisibility(View.VISIBLE);
			indicatorTeacher.setVisibility(View.GONE);
			indicatorClass.setVisibility(View.GONE);
			classes = new ArrayList<User_Class>();
			adapter.updateData(getActivity(), classes, 3);
			if(serverClient.isNetworkAvailable())
			{
				loadClassListRemote("http://www.elearning.example/tm/device/user_class.do", MyApplication.getCachePath() + "/user_class.json",
						1, 2);
			}
			else
			{
				String path = MyApplication.getCachePath() + "/user_class.json";
				classes = dataParser.parseUserClasses(path, 1);
				adapter.updateData(getActivity(), classes, 2);
			}
			break;
		case R.id.btn_class:
			indicatorClass.setVisibility(View.VISIBLE);
			indicatorUser.setVisibility(View.GONE);
			indicatorTeacher.setVisibility(View.GONE);
			classes = new ArrayList<User_Class>();
			adapter.updateData(getActivity(), classes, 3);
			if(serverClient.isNetworkAvailable())
			{
				loadClassListRemote("http://www.elearning.example/tm/device/clazz.do", MyApplication.getCachePath() + "/class.json",
						2, 3);
			}
			else
			{
				String path = MyApplication.getCachePath() + "/class.json";
				classes = dataParser.parseUserClasses(path, 2);
				adapter.updateData(getActivity(), classes, 3);
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_classes, null);
		initViews();
		// Created after initViews, so onClick and onStart must not run before onCreateView has
		// built it.
		adapter = new ClassListAdapter(getActivity());
		listView.setAdapter(adapter);
		// Zero is a fully transparent colour, so tapped rows show no selector highlight.
		listView.setSelector(new ColorDrawable(0));
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		// A userType of 1 shows the teacher tab and loads teacher classes; any other value hides
		// that tab and loads the personal list. This runs on every start, so the list reloads
		// whenever the fragment starts again.
		if (this.userType.equals("1")) {
			tabTeacher.setVisibility(View.VISIBLE);
			indicatorTeacher.setVisibility(View.VISIBLE);
			indicatorUser.setVisibility(View.GONE);
			indicatorClass.setVisibility(View.GONE);
			if(serverClient.isNetworkAvailable())
			{
				loadClassListRemote("http://www.elearning.example/tm/device/teacher_class.do",MyApplication.getCachePath()+ "/ssuser_class.json", 1, 1);
			}
			else
			{
				String path = MyApplication.getCachePath() + "/ssuser_class.json";
				classes = dataParser.parseUserClasses(path, 1);
				adapter.updateData(getActivity(), classes, 1);
			}

		} else {
			tabTeacher.setVisibility(View.GONE);
			indicatorUser.setVisibility(View.VISIBLE);
			indicatorClass.setVisibility(View.GONE);
			if(serverClient.isNetworkAvailable())
			{
				loadClassListRemote("http://www.elearning.example/tm/device/user_class.do",MyApplication.getCachePath()  + "/user_class.json", 1, 2);
			}
			else
			{
				String path = MyApplication.getCachePath() + "/user_class.json";
				classes = dataParser.parseUserClasses(path, 1);
				adapter.updateData(getActivity(), classes, 2);
			}

		}
	}
	
}
