/*
 * Handles sign-in. onCreate prefills both fields from the "config" preferences and decrypts the
 * stored DES password for display. A click hides the keyboard, checks that both fields are filled
 * and that the network is up, and then posts the username and DES-encrypted password. The reply is
 * downloaded to login.json, and handleLoginResponse reads it back. handleLoginResponse stores the
 * user info through AesPrefsUtils and the preferences, then opens ChangePasswordActivity or
 * MainActivity. The login button is disabled while a request is in flight, and each failure path
 * re-enables it.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Login;
import com.callerix.cloudclassroom_hubeizzb.bean.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.util.ActivityStack;
import app.util.ServerClient;
import app.util.DialogUtils;
import app.util.DesUtils;
import app.util.AesPrefsUtils;
import app.util.FileUtils;

import app.data.LearningDatabase;

import java.io.File;
import java.io.IOException;

import app.widget.MessageDialog;

@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity {

    /**
     * These are snapshots of the input fields taken at click time; validateInput and requestLogin
     * read them.
     */
    private String username;
    private String password;
    private InputMethodManager inputMethodManager;
    private ProgressDialog progressDialog;
    @ViewInject(R.id.username_input)
    EditText usernameInput;
    @ViewInject(R.id.password_input)
    EditText passwordInput;
    @ViewInject(R.id.login_tv)
    TextView loginButton;
    private String loginJsonPath;
    private SharedPreferences preferences;
    private ServerClient networkHelper;
    /**
     * This stays empty if DES encryption throws, and that empty value is then sent and saved as
     * the password.
     */
    private String encryptedPassword = "";
    private String decryptedPassword = "";

    /**
     * The username is checked first, so only one dialog shows at a time; both dialogs use the same
     * message, and their OK button moves focus to the empty field. The method returns true only
     * when both fields are non-empty.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(this.username)) {
            DialogUtils.showAlertDialog(this, R.string.server_error, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    usernameInput.requestFocus();
                }
            });
        } else {
            if (!TextUtils.isEmpty(this.password)) {
                return true;
            }

            DialogUtils.showAlertDialog(this, R.string.server_error, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    passwordInput.requestFocus();
                }
            });
        }

        return false;
    }


    private void attemptLogin() {
        this.username = this.usernameInput.getText().toString();
        this.password = this.passwordInput.getText().toString();
        if (this.validateInput()) {
            if (this.networkHelper.isNetworkAvailable()) {
                // Blocks repeated taps until a response callback makes the button clickable again.
                this.loginButton.setClickable(false);
                // The final true makes the progress dialog cancelable, but cancelling it does not
                // stop the request.
                this.progressDialog = ProgressDialog.show(this, "请等待...", "正在登录...", true, true);
                this.requestLogin();
            } else {
                DialogUtils.showResToast(this, R.string.map_error, 0);
            }
        }
    }

    @OnClick({R.id.login_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_tv:
                this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                this.attemptLogin();
            default:
        }
    }

    private void requestLogin() {
        RequestParams params = new RequestParams();
        try {
            this.encryptedPassword = DesUtils.encryptDes(this.password);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.addBodyParameter("username", this.username);
        params.addBodyParameter("password", this.encryptedPassword);
        // The reply is written to a file and read back in handleLoginResponse, rather than taken
        // as a string.
        this.loginJsonPath = MyApplication.getCachePath() + "/" + "login.json";
        this.networkHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "http://www.portal.example/tm/device/login.do", this.loginJsonPath, params, new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LoginActivity.this.progressDialog.dismiss();
                LoginActivity.this.loginButton.setClickable(true);
                DialogUtils.showTextToast(LoginActivity.this, "登录错误，请重试!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                // Success only means the file was written; handleLoginResponse decides whether the
                // login was accepted.
                handleLoginResponse();
            }
        });
    }

    private void handleLoginResponse() {
        String jsonString = FileUtils.readFileToString(LoginActivity.this.loginJsonPath);
        if (FileUtils.isValidJson(jsonString)) {
            Gson gson = new Gson();
            Login loginInfo = (Login) gson.fromJson(jsonString, Login.class);
            // A status other than 1 is reported as a wrong username or password.
            if (loginInfo.getStatus() == 1) {
                User user = loginInfo.getUser();
                String system_uuid = loginInfo.getSystem_uuid();
                // Seven fields joined with colons: system uuid, user id, user uuid, user status,
                // real name, avatar and the class-teacher flag. For example,
                // "s1:12:u9:1:Li:a.png:0".
                String ivParam = system_uuid + ":" + user.getId() + ":" + user.getUuid() + ":" + user.getStatus() + ":"
                        + user.getRealname() + ":" + user.getAvatar() + ":"
                        + loginInfo.getIs_class_teacher();
                try {
                    // A failure here shows init_error but does not stop the login.
                    AesPrefsUtils.saveInfo(LoginActivity.this, ivParam);
                } catch (Exception e) {
                    DialogUtils.showResToast(LoginActivity.this, R.string.init_error, Toast.LENGTH_SHORT);
                }

                String returnIvParam = AesPrefsUtils.getInfo(LoginActivity.this);
                if (!TextUtils.isEmpty(returnIvParam)) {
                    try {
                        AesPrefsUtils.aesDecrypt("AES_KEY_PLACEHOLDER", returnIvParam);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The encrypted password is saved so that onCreate can decrypt it to prefill the
                // field; user_id is stored as a string.
                SharedPreferences.Editor editor = LoginActivity.this.preferences.edit();
                editor.putString("username", LoginActivity.this.username);
                editor.putString("password", LoginActivity.this.encryptedPassword);
                editor.putString("user_id", "" + user.getId());
                // commit writes synchronously, so the values are in place before the next screen
                // opens.
                editor.commit();
                LoginActivity.this.progressDialog.dismiss();
                LoginActivity.this.loginButton.setClickable(true);
                // The account status is checked apart from the login status; a value other than 1
                // keeps the user on this screen with a "disabled account" toast.
                if (loginInfo.getUser().getStatus() == 1) {
                    if(user.need_update_password == 1) {
                        // Same "config" file as this.preferences, so the flag sits beside the
                        // saved credentials.
                        SharedPreferences sharedPreferences = getSharedPreferences("config", 0);
                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        editor1.putInt("need_update_password", 1);
                        editor1.commit();
                        Dialog dialog = new MessageDialog.MessageDialogBuilder(LoginActivity.this)
                                .setTitle("提示")
                                .setMessage(user.message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .create();
                        // The non-cancelable dialog means its OK button, which opens
                        // ChangePasswordActivity, is the only way forward.
                        dialog.setCancelable(false);
                        dialog.show( );
                    }else {
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        LoginActivity.this.finish();
                    }
                } else {
                    LoginActivity.this.loginButton.setClickable(true);
                    DialogUtils.showTextToast(LoginActivity.this, "该帐号已停用!", Toast.LENGTH_SHORT);
                }
            } else {
                LoginActivity.this.progressDialog.dismiss();
                LoginActivity.this.loginButton.setClickable(true);
                DialogUtils.showTextToast(LoginActivity.this, "用户名密码错误!", Toast.LENGTH_SHORT);
            }
        } else {
            LoginActivity.this.progressDialog.dismiss();
            LoginActivity.this.loginButton.setClickable(true);
            DialogUtils.showTextToast(LoginActivity.this, "登录错误，请重试!", Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, ActivityStack.exit is also called for this screen.
        ActivityStack.getInstance().exit(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        LearningDatabase.resetInstance();
        this.preferences = this.getSharedPreferences("config", 0);
        this.inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        this.networkHelper = ServerClient.getInstance(this);
        // "no" acts as the missing-value marker, so a stored value that is literally "no" is
        // treated as absent.
        String username = this.preferences.getString("username", "no");
        String password = this.preferences.getString("password", "no");
        if (!username.equals("no")) {
            this.usernameInput.setText(username);
        }

        if (!password.equals("no")) {
            try {
                // If decryption throws, decryptedPassword stays empty and the password field is
                // set to an empty string.
                this.decryptedPassword = DesUtils.decryptDes(password);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.passwordInput.setText(this.decryptedPassword);
        }
    }
}
