/*
 * Learning-center screen whose buttons open course lists, the download manager or a web page
 * directly. The my-study button first asks the server for a login URL. Views and click handlers
 * are bound by xUtils annotations when the layout is inflated, and onStart hides the update hint
 * each time the fragment starts.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.JZwyUrlBean;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseListActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.LocalCelaWebActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.util.DialogUtils;
import app.util.JsonUtils;

/**
 * 学习中心
 */
public class LearnCenterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_learn_center, null);
		// Binds hintImage and routes the listed button ids to onclick. hintImage is null until
		// this runs, so onStart depends on onCreateView having come first.
		ViewUtils.inject(this, root);
		return root;
	}

	@ViewInject(R.id.hint_update)
	ImageView hintImage;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hidden on every start, so the hint never stays visible after returning to this screen.
		hintImage.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One handler for all seven buttons, chosen by view id.
	 */
	@OnClick({ R.id.btn_published, R.id.btn_elective_courses,
			R.id.btn_mandatory_courses, R.id.btn_my_download,
			R.id.btn_cadre_outsourcing, R.id.hint_update, R.id.btn_my_study })
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_study:
			// The request is sent from a new thread. The server's reply goes to the anonymous
			// callback, which either opens the returned URL or shows a toast.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", userId);
					params.addBodyParameter("signature", fetchServerTime());
					serverClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
							"http://www.elearning.example/tm/device/zwy_login.do",
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> info) {
									// A body that is not valid JSON is treated as a service error
									// rather than passed to Gson.
									if (JsonUtils.isValidJson(info.result)) {
										JZwyUrlBean bean = new Gson().fromJson(
												info.result, JZwyUrlBean.class);
										// Opens the page only when status is 1 and a non-empty url
										// came back; any other reply shows the server's message
										// text instead.
										if (bean.status == 1 && bean.url != null
												&& !bean.url.isEmpty()) {
											Intent intent = new Intent(context,
													LocalCelaWebActivity.class);
											intent.putExtra("url", bean.url);
											intent.putExtra("name", "中国干部网络学院");
											context.startActivity(intent);
										} else {
											DialogUtils
													.showTextToast(
															LearnCenterFragment.this.context,
															bean.message, 0);
										}
									} else
										DialogUtils.showResToast(
												LearnCenterFragment.this.context,
												R.string.service_error, 0);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									DialogUtils.showResToast(
											LearnCenterFragment.this.context,
											R.string.service_error, 0);
								}

							});
				}
			}).start();
			break;
		// The three course-list buttons differ only in the type extra (1, 2 or 3) and the title
		// string that CourseListActivity receives.
		case R.id.btn_published:
			Intent intentSpecialty = new Intent(context,
					CourseListActivity.class);
			intentSpecialty.putExtra("type", 1);
			intentSpecialty.putExtra("name", getResources().getString(
					R.string.specialty_training_name));
			startActivity(intentSpecialty);
			break;
		case R.id.btn_elective_courses:
			Intent intentPublished = new Intent(context,
					CourseListActivity.class);
			intentPublished.putExtra("type", 2);
			intentPublished.putExtra("name", getResources().getString(
					R.string.continuing_education_courses));
			startActivity(intentPublished);
			break;
		case R.id.btn_mandatory_courses:
			Intent intentHubei = new Intent(context, CourseListActivity.class);
			intentHubei.putExtra("type", 3);
			intentHubei.putExtra("name", getResources().getString(
					R.string.hubei_network_training));
			startActivity(intentHubei);
			break;
		case R.id.btn_cadre_outsourcing:
			// Unlike the my-study path, no url extra is set here, only the page name.
			Intent intent = new Intent(context, LocalCelaWebActivity.class);
			intent.putExtra("name", getString(R.string.less_around));
			startActivity(intent);
			break;
		case R.id.btn_my_download:
			startActivity(new Intent(context, DownloadManagerActivity.class));
			break;
		// The update hint is clickable, but this case does nothing.
		case R.id.hint_update:


			break;
		default:
			break;
		}
	}
}
