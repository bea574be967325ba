/*
 * Lists teachers in four categories under four tabs, opening on the tab given by the "teacherType"
 * extra, which defaults to 1. With network, the teacher JSON is downloaded into one shared cache
 * file and then read and parsed with Gson in both callbacks; offline, the cached file is read and
 * a toast notes the missing network. Each teacher goes into one of four lists by matching its type
 * string against four string resources, and selectTeacherType restyles the tabs and swaps the
 * grid's list. Tapping a teacher opens CourseListActivity with that teacher's id and name.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;
import com.callerix.cloudclassroom_hubeizzb.bean.TeacherMore;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.adapter.TeacherAdapter;

import app.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多教师列表
 */
public class TeacherMoreActivity extends BaseActivity implements View.OnClickListener {
	private GridView teacherGrid;
	private TeacherAdapter teacherAdapter;
	/**
	 * The numbers 1 to 4 in these list names match the tab numbers used by selectTeacherType and
	 * onClick.
	 */
	private List<Teacher> teachersType1;

	private List<Teacher> teachersType2;

	private List<Teacher> teachersType3;

	private List<Teacher> teachersType4;
	/**
	 * Set once from the intent extra; loadTeachers selects this tab again after parsing.
	 */
	private int teacherType;
	
	private String teacherFilePath;
	
	// 四个切换选项卡的布局
	private RelativeLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout;
	// 切换选项卡的下划标识线
	private View indicator1, indicator2, indicator3, indicator4;
	// 切换选项卡的文字内容
	private TextView tab1Label, tab2Label, tab3Label, tab4Label;
	// 后退按钮
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_more);
		
		teacherFilePath = MyApplication.getCachePath()+"/teacher_more.json";
		
		// The lists are created before any parsing, so the appends in loadTeachers always have a
		// list to add to.
		teachersType3 = new ArrayList<Teacher>();
		teachersType2 = new ArrayList<Teacher>();
		teachersType1 = new ArrayList<Teacher>();
		teachersType4 = new ArrayList<Teacher>();
		initViews();

		teacherType = getIntent().getIntExtra("teacherType", 1);
		// Runs before the adapter exists, so here it only styles the tabs and the indicators.
		selectTeacherType(teacherType);
		
		// Starts on the type 1 list whatever tab is selected; the selectTeacherType call in
		// loadTeachers later swaps in the list for the selected tab.
		teacherAdapter = new TeacherAdapter(activity, teachersType1,2);
		teacherGrid.setAdapter(teacherAdapter);
		teacherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Teacher teacher = (Teacher) teacherAdapter.getItem(position);
				Intent intent = new Intent(activity, CourseListActivity.class);
				intent.putExtra("type", 11);
				intent.putExtra("teacher_id", teacher.getId());
				intent.putExtra("teacher_name", teacher.getTeacher_name());
				intent.putExtra("name", "课程列表");
				startActivity(intent);
			}
		});
		
		if (apiClient.isNetworkAvailable()) {
			loadingDialog.show();
			downloadTeachers();
		} else {
			loadTeachers();
			DialogUtils.showCenterToast(activity, R.string.net_unavailableNEW);
		}
	}

	private void selectTeacherType(int type) {
		// For types 1 to 4, exactly one indicator is visible and one label is highlighted; any
		// other value hides every indicator and dims every label.
		indicator4.setVisibility((type == 4) ? View.VISIBLE : View.GONE);
		indicator3.setVisibility((type == 3) ? View.VISIBLE : View.GONE);
		indicator2.setVisibility((type == 2) ? View.VISIBLE : View.GONE);
		indicator1.setVisibility((type == 1) ? View.VISIBLE : View.GONE);

		tab4Label.setTextAppearance(activity,
				(type == 4) ? (R.style.cf4783c_sp14) : R.style.c797979_sp14);
		tab1Label.setTextAppearance(activity,
				(type == 1) ? (R.style.cf4783c_sp14) : R.style.c797979_sp14);
		tab3Label.setTextAppearance(activity,
				(type == 3) ? (R.style.cf4783c_sp14) : R.style.c797979_sp14);
		tab2Label.setTextAppearance(activity,
				(type == 2) ? (R.style.cf4783c_sp14) : R.style.c797979_sp14);

		// Null only during the first call from onCreate, before the adapter is built.
		if (teacherAdapter != null) {
			switch (type) {
			case 1:
				teacherAdapter.setTeachers(teachersType1);
				break;
			case 2:
				teacherAdapter.setTeachers(teachersType2);
				break;
			case 3:
				teacherAdapter.setTeachers(teachersType3);
				break;
			case 4:
				teacherAdapter.setTeachers(teachersType4);
				break;
			default:
				break;
			}
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resource_back:
			finish();
			break;
		case R.id.teacher_type1:
			selectTeacherType(1);
			break;
		case R.id.teacher_type2:
			selectTeacherType(2);
			break;
		case R.id.teacher_type3:
			selectTeacherType(3);
			break;
		case R.id.teacher_type4:
			selectTeacherType(4);
			break;
		default:
			break;
		}
	}
	
	public void downloadTeachers(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("signature", fetchServerTime());
				
				// Uses the download overload with no method argument and sends only the signature;
				// all four categories are parsed from this single file.
				apiClient.getHttpUtils().download("http://portal.example/tm/device/teacher.do", teacherFilePath, params, new RequestCallBack<File>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingDialog.dismiss();
						// Both callbacks parse the file, so a failed download still shows the last
						// cached copy.
						loadTeachers();
					}
					
					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						loadingDialog.dismiss();
						loadTeachers();
					}
				});
			}
		}).start();
	}
	
	public void loadTeachers(){
		String json = dataParser.readFile(teacherFilePath);
		
		Gson gson = new Gson();
		// Gson returns null for a null or empty string, which leads to the load_error toast below.
		TeacherMore teacherMore = gson.fromJson(json, TeacherMore.class);
		
		if(teacherMore != null){
			
			// Only status 1 fills the lists; any other status still reselects the tab, which then
			// shows whatever the lists already hold.
			if(teacherMore.getStatus()==1){
				List<Teacher> teachers = teacherMore.getTeacher();
				// Each call appends to the four lists without clearing them first.
				for (int i = 0; i < teachers.size(); i++) {
					String teacherType = teachers.get(i).getTeacher_type();

					Teacher teacher = teachers.get(i);

					// Mapping: title_teacher goes to list 3, title_teach to list 2, title_warden
					// to list 1 and title_tutor to list 4. A type that matches none of them is
					// dropped.
					if (teacherType.equals(getResources().getString(R.string.title_teacher))) {
						teachersType3.add(teacher);
					} else if (teacherType.equals(getResources().getString(R.string.title_teach))) {
						teachersType2.add(teacher);
					} else if (teacherType.equals(activity.getResources().getString(R.string.title_warden))) {
						teachersType1.add(teacher);
					} else if (teacherType.equals(activity.getResources().getString(R.string.title_tutor))) {
						teachersType4.add(teacher);
					}
				}
			}
			
			// Reapplies the current tab so the adapter receives the newly filled list.
			selectTeacherType(teacherType);
		}else{
			DialogUtils.showResToast(activity, R.string.load_error, Toast.LENGTH_SHORT);
		}
	}

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.resource_back);

		tab1Layout = (RelativeLayout) findViewById(R.id.teacher_type1);
		tab2Layout = (RelativeLayout) findViewById(R.id.teacher_type2);
		tab3Layout = (RelativeLayout) findViewById(R.id.teacher_type3);
		tab4Layout = (RelativeLayout) findViewById(R.id.teacher_type4);

		indicator1 = findViewById(R.id.teacher_tab_indicator1);
		indicator2 = findViewById(R.id.teacher_tab_indicator2);
		indicator3 = findViewById(R.id.teacher_tab_indicator3);
		indicator4 = findViewById(R.id.teacher_tab_indicator4);

		tab3Label = (TextView) findViewById(R.id.teacher_type3_label);
		tab2Label = (TextView) findViewById(R.id.teacher_type2_label);
		tab1Label = (TextView) findViewById(R.id.teacher_type1_label);
		tab4Label = (TextView) findViewById(R.id.teacher_type4_label);
		
		teacherGrid = (GridView) findViewById(R.id.hometeacher);

		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);
		tab4Layout.setOnClickListener(this);

		backButton.setOnClickListener(this);
	}
}
