/*
 * Shows the subjects of one category, taken from the category_id extra, and caches the server
 * response in micro_<categoryId>.json. When online it shows a loading dialog and downloads into
 * that cache file. It then renders from the file after both success and failure, so a failed
 * download falls back to the last cached copy. When offline it renders the cache directly. Tapping
 * a subject opens CourseListActivity with type 8 and the subject id.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.SubjectAdapter;

import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题列表
 *
 */
public class MicroActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleView;
	private ImageView backButton;
	private ListView listView;
	private ArrayList<Subject> subjects;
	private SubjectAdapter adapter;
	private String title = "";
	private String userId;
	private String categoryId;
	private String microJsonPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject);
		userId = getIntent().getStringExtra("user_id");
		title = getIntent().getStringExtra("title");
		categoryId = getIntent().getStringExtra("category_id");
		// Because the cache file name includes the category id, each category keeps its own
		// offline copy.
		microJsonPath = MyApplication.getCachePath()+"/micro_"+categoryId+".json";
		
		// initViews must run after setContentView and after title is read, because it looks up the
		// views and sets the title text.
		initViews();
		subjects = new ArrayList<Subject>();
		// The adapter starts empty; showSubjects later replaces its data with a new list.
		adapter = new SubjectAdapter(MicroActivity.this, subjects);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Subject subject = (Subject) adapter.getItem(position);
				Intent intent = new Intent(activity, CourseListActivity.class);
				// Type 8 and subject_id tell CourseListActivity which list to load.
				intent.putExtra("type", 8);
				intent.putExtra("subject_id", subject.getId());
				intent.putExtra("name","课程列表");
				activity.startActivity(intent);
				
			}
		});
		// The loading dialog is only shown on the online path, which ends in showSubjects
		// dismissing it.
		if (apiClient.isNetworkAvailable()) {
			loadingDialog.show();
			downloadSubjects();
		}else {
			showSubjects(microJsonPath);
		}
	}

	// 下载专题列表
	public void downloadSubjects() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("category_id", categoryId);
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().download(
						HttpRequest.HttpMethod.POST,
						"http://www.training.example/tm/device/category!categoryChild.do",
						microJsonPath, params, new RequestCallBack<File>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
									// On failure the partly written or previous cache file is read
									// instead, so the user still sees data if an earlier download
									// succeeded.
									showSubjects(microJsonPath);
							}

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								showSubjects(microJsonPath);
							}
						});
			}
		}).start();
	}
	    
	/**
	 * 显示专题列表
	 */
	public void showSubjects(String path) {
	    // Dismissed first so the dialog closes even when parsing fails below; on the offline path
	    // it was never shown.
	    loadingDialog.dismiss();
		String subjectsStirng = FileUtils.readFileToString(path);
		ArrayList<Subject> subjects_ = new ArrayList<Subject>();
		try {
			JSONObject json = new JSONObject(subjectsStirng);
			// The list is replaced only when status is 1; any other status leaves the current list
			// on screen.
			if (json.getInt("status") == 1) {
				JSONArray categoryArray = json.getJSONArray("subject");
				for (int i = 0; i < categoryArray.length(); i++) {
					Subject s = new Subject();
					JSONObject o1 = categoryArray.getJSONObject(i);
					// optInt and optString give 0 and "" for missing fields, so one incomplete
					// entry does not abort the whole list.
					s.setId(o1.optInt("id"));
					s.setName(o1.optString("name"));
					s.setCreate_time(o1.optString("create_time"));
				    s.setTotal_period(o1.optInt("total_period"));
					s.setType(o1.optInt("type"));
					s.setLogo1(o1.optString("logo1"));
					s.setLogo2(o1.optString("logo2"));
				    s.setCourse_count(o1.optInt("course_count"));
					subjects_.add(s);
				}
				// Replaces the adapter's data with the newly built list instead of adding to the
				// list created in onCreate.
				adapter.setSubjects(subjects_);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.mold_title);
		backButton = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.subject_list_view);
	    // This activity is the click listener, and onClick handles only the back button id.
	    backButton.setOnClickListener(this);
		titleView.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		default:
			break;
		}
	}
	  
}
