/*
 * Runs the app's main five-tab screen and keeps the local course data in step with the server. On
 * create, if the network is up, a worker thread downloads the login response to a cache file.
 * handleLogin parses that file, saves a user-info string on success, then starts the user-course
 * download. saveUserCourses rewrites the course tables from that second file. onStart asks the
 * server for the user status and returns to LoginActivity when it is not 1. onBackPressed stops
 * the network service and cancels running course downloads.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Login;
import com.callerix.cloudclassroom_hubeizzb.bean.User;
import com.callerix.cloudclassroom_hubeizzb.bean.UserCourseBean;
import com.callerix.cloudclassroom_hubeizzb.bean.UserCourseBean1;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.CategoryFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.LearnCenterFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.MyClassFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.MyTestFragment;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.RecommendFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.util.AesPrefsUtils;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity {

	private MainActivityCallback callback;// 回调接口对象
	/**
	 * Shared between downloadLoginInfo and handleLogin: it is set before the worker thread starts
	 * and read back when the download succeeds.
	 */
	private String loginFilePath;

	/**
	 * Tabs are matched by index: setupTabs walks this array and uses the same index into tabIcons
	 * and the titles array. All three must stay aligned, and the other two must be at least this
	 * long.
	 */
	private Class tabFragments[] = new Class[] { RecommendFragment.class, // tab，推荐
			CategoryFragment.class, // tab，分类
			LearnCenterFragment.class,// 学习中心
			MyClassFragment.class, // tab，班级活动
			MyTestFragment.class // tab，我的
	};

	private int tabIcons[] = new int[] { R.drawable.img_home, // tab，推荐
			R.drawable.img_class_unselect, // tab，分类
			R.drawable.img_study_unselect,// 学习
			R.drawable.img_activity_unselect, // tab，班级活动
			R.drawable.img_my_unselect // tab，我的
	};
	private String tabTitles[];

	@ViewInject(R.id.tabhost)
	private FragmentTabHost tabHost;

	/**
	 * 回调接口
	 * 
	 */
	public interface MainActivityCallback {

	}

	/**
	 * 登录
	 */
	private void downloadLoginInfo() {
		// 拼接文件路径
		loginFilePath = MyApplication.getCachePath() + "/" + "login.json";
		// The request is built on a worker thread, and its response body is written to
		// loginFilePath rather than returned as a string.
		new Thread(new Runnable() {
			// 验证登录信息
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				// If either credential key is missing from prefs, the literal "no" is posted in
				// its place.
				params.addBodyParameter("username", prefs.getString("username", "no"));
				params.addBodyParameter("password", prefs.getString("password", "no"));
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"http://www.training.example/tm/device/login.do", loginFilePath, params,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								// 验证成功 更新数据
								handleLogin();
							}

							// On failure nothing is saved, and no course download is started from
							// this path.
							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

						});
			}
		}).start();
	}

	/**
	 * Called from the login download's success callback, so the login file at loginFilePath is
	 * already written when it runs.
	 */
	private void handleLogin() {
		String loginValue = FileUtils.readFileToString(loginFilePath);
		String userInfo = null;
		if (FileUtils.isValidJson(loginValue)) {
			// 校验是否是正确的Json
			Gson gson = new Gson();
			Login login = gson.fromJson(loginValue, Login.class);
			// User info is stored only when the login status is 1; other statuses leave the saved
			// info untouched.
			if (login.getStatus() == 1) {
				// 用户信息存入本地
				User user = login.getUser();
				// 用户信息
				userInfo = login.getSystem_uuid() + ":" + user.getId() + ":" + user.getUuid() + ":"
						+ user.getStatus() + ":" + user.getRealname() + ":" + user.getAvatar() + ":"
						+ login.getIs_class_teacher();
				// Any exception from saveInfo is swallowed, so the info is simply not saved.
				try {
					AesPrefsUtils.saveInfo(context, userInfo);
				} catch (Exception e) {
				}
			}
		}
		// The course download depends only on the network being available, not on whether the
		// login was parsed or accepted.
		if (apiClient.isNetworkAvailable()) {
			// 下载用户课程
			downloadUserCourses();
		}
	}

	/**
	 * 创建选项卡的指示视图
	 * 
	 * @return
	 */
	private View createTabView(int position) {
		// Inflated with no parent, and only the icon is set; the tab title is used just as the
		// tab's tag.
		View v = layoutInflater.inflate(R.layout.tab_indicator, null);
		ImageView image = (ImageView) v.findViewById(R.id.icon_tab);
		image.setImageResource(tabIcons[position]);
		return v;
	}

	/**
	 * 解析并保存用户课程
	 * 
	 * @param txt
	 */
	private void saveUserCourses(String txt) {
		// 解析
		String uInfo = FileUtils.readFileToString(txt);
		if (FileUtils.isValidJson(uInfo)) {
			// 校验是否是正确的Json
			Gson gson = new Gson();
			// The same JSON is parsed into two bean shapes, giving Course rows and User_Course
			// rows for the same user_course array. The two lists are matched by position.
			UserCourseBean userCourse = gson.fromJson(uInfo, UserCourseBean.class);
			UserCourseBean1 userCourse_k = gson.fromJson(uInfo, UserCourseBean1.class);
			if (userCourse.getStatus() == 1) {
				List<Course> u_course = userCourse.getUser_course();
				List<User_Course> u_course_k = userCourse_k.getUser_course();
				// Precondition: entry k of both lists describes the same item, and u_course_k must
				// be at least as long as u_course, or get(k) throws.
				for (int k = 0; k < u_course.size(); k++) {
					// A courseware_type of 6 is stored as 1. For example, an entry with type 6 is
					// saved with type 1, and other types are kept as they are.
					if (u_course.get(k).getCourseware_type() == 6) {
						u_course.get(k).setCourseware_type(1);
					}
					// Each Course takes its id from the matching course_id, and any existing row
					// with that id is deleted before saveAll inserts the new data.
					u_course.get(k).setId(u_course_k.get(k).getCourse_id());
					dataManager.deleteCourse(u_course.get(k).getId());
				}
				// Every old user-course link is removed before the new lists are saved, so the
				// table holds only the latest server list.
				dataManager.clearUserCourses();
				try {
					db.configAllowTransaction(true);
					db.saveAll(u_course);
					db.saveAll(u_course_k);

					// Runs after both saves and receives the new user-course list to compare
					// downloads against.
					dataManager.cleanupOrphanDownloads(u_course_k);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 初始化选项卡
	private void setupTabs(String titles[]) {
		// setup must run before any addTab call; it binds the tab fragments to the
		// main_realtabcontent container.
		tabHost.setup(this, getSupportFragmentManager(), R.id.main_realtabcontent);
		tabHost.getTabWidget().setDividerDrawable(null);
		int fragments = tabFragments.length;
		for (int i = 0; i < fragments; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(titles[i]).setIndicator(createTabView(i));
			tabHost.addTab(spec, tabFragments[i], null);
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first, so the activity is already finishing when the downloads are stopped.
		super.onBackPressed();
		// 阻止程序在后台运行
		stopService(new Intent(this, NetworkStateService.class));
		// 下载未完成 中断
		if (dataManager.countUnfinishedCourses() > 0) {
			List<Download_Course> list = dataManager.findActiveDownloads();
			for (int b = 0; b < list.size(); b++) {
				String course_sco_id = list.get(b).getCourse_sco_id();
				// Handlers live in a static map keyed by course_sco_id. Only downloads with a live
				// handler are cancelled and set to status 4; the others keep their status.
				HttpHandler<File> handler = CourseDownloader.handlers.get(course_sco_id);
				if (handler != null) {
					handler.cancel();
					dataManager.updateCourseStatus(course_sco_id, 4);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		// 获取分类名
		tabTitles = new String[] { getResources().getString(R.string.tab_name_recommend),
				getResources().getString(R.string.tab_name_category),
				getResources().getString(R.string.lable_learn_center),
				getResources().getString(R.string.tab_name_lesson),
				getResources().getString(R.string.tab_name_mine) };
		// Only the login download needs the network; the tabs and the network service are set up
		// either way.
		if (apiClient.isNetworkAvailable()) {
			downloadLoginInfo();
		}
		// 视图加载
		setupTabs(tabTitles);
		// 开启后台监听网络状态
		startService(new Intent(context, NetworkStateService.class));
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The status check runs only when isAppInForeground2 returns false and a network is
		// available.
		if (!CourseDetailOneActivity.isAppInForeground2(this) && apiClient.isNetworkAvailable()) {
			// 校验用户状态
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", userId);
					params.addBodyParameter("signature", fetchServerTime());
					apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
							"http://www.training.example/tm/device/user_status.do", params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0, String arg1) {
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									try {
										// The response body must be a bare integer. A non-numeric
										// body throws, the exception is swallowed, and the user
										// stays on this screen.
										Integer status = Integer.parseInt(responseInfo.result);
										if (status != 1) {
										    Intent intent = new Intent(activity, LoginActivity.class);
										    // CLEAR_TOP plus finish leaves LoginActivity as the
										    // visible screen.
										    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									} catch (Exception ex) {
									}
								}
							});
				}
			}).start();
		}
	}

	// 下载用户课程
	public void downloadUserCourses() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId);
				// Final so the success callback can pass the same file to saveUserCourses.
				final String path = MyApplication.getCachePath() + "/user_course.json";
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"http://www.training.example/tm/device/user_course.do", path, params,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {
								// 保存用户课程内容
								saveUserCourses(path);
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

						});

			}
		}).start();
	}

	/**
	 * MainActivityCallback declares no methods, so the stored reference is only kept here.
	 */
	public void setCallback(MainActivityCallback cb) {
		callback = cb;
	}
}
