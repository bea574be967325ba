package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.util.DialogUtils;

/**
 * 发布通知
 */
public class FabuActivity extends BaseActivity {
	@ViewInject(R.id.input_edit)
	EditText contentEdit;
	@ViewInject(R.id.send_button)
	TextView sendButton;
	private String classId;
	private InputMethodManager inputMethodManager;

	/**
	 * The request is sent from a worker thread. Both callbacks dismiss the loading dialog that
	 * onClick showed before the call.
	 */
	private void sendNotice(final String content) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.addBodyParameter("class_id", classId);
				params.addBodyParameter("content", content);
				params.addBodyParameter("user_id", userId);
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.training-portal.example/tm/device/notice!send.do", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								loadingDialog.dismiss();
								DialogUtils.showBottomToast(activity,
										"\u53d1\u5e03\u5931\u8d25!");
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								loadingDialog.dismiss();
								// The server replies "1" for success. Any other body counts as
								// failure, and the screen stays open so the text can be resent.
								if (arg0.result.equals("1")) {
									DialogUtils.showBottomToast(activity,
											"\u53d1\u5e03\u6210\u529f!");
									inputMethodManager.hideSoftInputFromWindow(
											sendButton.getWindowToken(), 0);
									finish();
								} else {
									DialogUtils.showBottomToast(activity,
											"\u53d1\u5e03\u5931\u8d25!");
								}
							}
						});
			}
		}).start();
	}

	@OnClick({ R.id.topbar_back_img, R.id.send_button })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_back_img:
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			finish();
			break;
		case R.id.send_button:
			String content = contentEdit.getText().toString();
			// Empty text only raises an alert. No request is made and no dialog is shown.
			if (TextUtils.isEmpty(content))
				DialogUtils.showSimpleAlert(this, R.string.activity_null_alert);
			else {
				if (apiClient.isNetworkAvailable()) {
					// The dialog is shown only when a request is really sent, because only the
					// callbacks dismiss it.
					loadingDialog.show();
					sendNotice(content);
				} else {
					DialogUtils.showBottomToast(activity,
							getResources().getString(R.string.network_none));
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_activity);
		ViewUtils.inject(this);
		// class_id comes from the caller and is posted unchanged with every notice.
		classId = getIntent().getStringExtra("class_id");
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
