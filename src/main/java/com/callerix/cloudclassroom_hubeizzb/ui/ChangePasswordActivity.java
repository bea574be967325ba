/*
 * Validates the three inputs on the UI thread, then encrypts both passwords and sends the form
 * from a worker thread. The loading dialog is shown before changePassword runs and is dismissed on
 * each way out of it: an encryption failure, a request failure, or a reply. On success the
 * encrypted new password replaces the stored one in prefs, and the screen closes.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.HttpUrls;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DesUtils;
import app.util.DialogUtils;

/**
 * 修改密码: posts user_id, old_password and new_password (DES, as login.do takes the password) with the
 * signature to change_password.do; the server replies {"status":1} on success, else status 0 with a message.
 */
public class ChangePasswordActivity extends BaseActivity {
	@ViewInject(R.id.old_password_input)
	EditText oldPasswordInput;
	@ViewInject(R.id.new_password_input)
	EditText newPasswordInput;
	@ViewInject(R.id.confirm_password_input)
	EditText confirmPasswordInput;

	@OnClick({ R.id.change_password_back, R.id.change_password_submit })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_password_back:
			finish();
			break;
		case R.id.change_password_submit:
			String oldPassword = oldPasswordInput.getText().toString();
			String newPassword = newPasswordInput.getText().toString();
			// Only the new password is compared with the confirmation. The confirmation needs no
			// emptiness check of its own, because it must equal a non-empty new password.
			if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
				DialogUtils.showTextToast(activity, "请输入密码!", Toast.LENGTH_SHORT);
			} else if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
				DialogUtils.showTextToast(activity, "两次输入的新密码不一致!", Toast.LENGTH_SHORT);
			} else if (apiClient.isNetworkAvailable()) {
				loadingDialog.show();
				changePassword(oldPassword, newPassword);
			} else {
				DialogUtils.showResToast(activity, R.string.map_error, Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	/**
	 * Both values are encrypted before any request, so an encryption failure stops here with
	 * nothing sent.
	 */
	private void changePassword(String oldPassword, String newPassword) {
		// Kept final so the callback can store the same ciphertext that was sent as new_password.
		final String encrypted;
		final RequestParams params = new RequestParams();
		try {
			params.addBodyParameter("old_password", DesUtils.encryptDes(oldPassword));
			encrypted = DesUtils.encryptDes(newPassword);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
			DialogUtils.showTextToast(activity, "修改失败，请重试!", Toast.LENGTH_SHORT);
			return;
		}
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("new_password", encrypted);
		// fetchServerTime runs on this worker thread rather than the UI thread, and its result is
		// added as the signature just before sending.
		new Thread(new Runnable() {
			@Override
			public void run() {
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpUrls.CHANGE_PASSWORD_URL, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException e, String s) {
								loadingDialog.dismiss();
								DialogUtils.showTextToast(activity, "修改失败，请重试!", Toast.LENGTH_SHORT);
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								loadingDialog.dismiss();
								JSONObject reply = null;
								// An unparseable reply leaves reply null and falls through to the
								// generic failure toast.
								try {
									reply = new JSONObject(info.result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (reply != null && reply.optInt("status") == 1) {
									onPasswordChanged(encrypted);
								} else {
									// The server's message is shown when the reply has one;
									// otherwise the generic text is shown.
									DialogUtils.showTextToast(activity, reply != null
											? reply.optString("message", "修改失败，请重试!") : "修改失败，请重试!", Toast.LENGTH_SHORT);
								}
							}
						});
			}
		}).start();
	}

	// After the forced change at login the user goes on to the main screen; from the settings back there.
	private void onPasswordChanged(String encryptedPassword) {
		// This must be read before the remove below; reading it afterwards would give 0, and the
		// forced path to MainActivity would be skipped.
		boolean forced = prefs.getInt("need_update_password", 0) == 1;
		// commit writes synchronously, so the stored password is updated before the next screen
		// starts.
		prefs.edit().remove("need_update_password").putString("password", encryptedPassword).commit();
		DialogUtils.showTextToast(activity, "密码修改成功!", Toast.LENGTH_SHORT);
		if (forced) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		ViewUtils.inject(this);
	}
}
