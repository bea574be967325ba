/*
 * Base for the app's fragments. When attached to an activity, it fills public fields that
 * subclasses can use from onAttach onward: the context, screen size, the server client, the
 * learning database and its DbUtils, the bitmap loader, the "config" preferences, the stored user
 * identity and a cancelable loading dialog. It also restarts a queued course download when the
 * network is up and the database reports resumable ones. fetchServerTime makes a blocking request
 * that yields a signed server timestamp.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import app.data.LearningDatabase;

import app.util.ActivityHolder;
import app.util.AesPrefsUtils;
import app.util.BitmapLoader;
import app.util.CourseDataParser;
import app.util.JsonUtils;
import app.util.ServerClient;
import app.util.SignatureUtil;

public class BaseFragment extends Fragment {
	public MyApplication app;
	public Context context, appContext;
	public Activity activity;
	public int screenWidth, screenHeight;
	public LayoutInflater layoutInflater;

	public ServerClient serverClient;
	public SharedPreferences prefs;
	public CourseDataParser dataParser;
	public ActivityHolder activityHolder;
	public LearningDatabase learningDatabase;
	public DbUtils db;
	public BitmapUtils bitmapUtils;
	public String userId, userNo, userToken, userName, userType, userAvatar, appKey;
	public Dialog loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		this.activity = activity;
		appContext = activity.getApplicationContext();
		app = (MyApplication) activity.getApplication();
		screenWidth = MyApplication.getScreenWidth();
		screenHeight = MyApplication.getScreenHeight();
		layoutInflater = activity.getLayoutInflater();

		// prepare services and utilities
		serverClient = ServerClient.getInstance(context);
		learningDatabase = LearningDatabase.getInstance(context);
		// db stays null when no database instance is returned; the download resume at the end of
		// onAttach checks the same condition.
		if (learningDatabase != null)
			db = learningDatabase.getDb();
		bitmapUtils = BitmapLoader.getBitmapUtils(context);
		prefs = this.activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The default "no" stays only until loadUserInfo runs below, which overwrites userId
		// whenever stored info exists and decrypts.
		userId = prefs.getString("user_id", "no");

		dataParser = new CourseDataParser(this.activity);

		activityHolder = new ActivityHolder(this.activity);

		// load stored user info
		loadUserInfo();

		// prepare a loading dialog
		loadingDialog = new Dialog(context, R.style.Dialog);
		loadingDialog.setContentView(R.layout.loading_spinner_only);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// resume pending course downloads when the network is available
		courseDownloader = DownloadCourseService.getDownloader(this.activity);
		// All three conditions must hold: network, a database, and at least one resumable
		// download. Otherwise nothing is started here.
		if (serverClient.isNetworkAvailable() && learningDatabase != null && learningDatabase.hasResumableDownloads()) {
			courseDownloader.resumeNextDownload();
		}
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
	}

	public CourseDownloader courseDownloader;

	/**
	 * Stored info is seven colon-separated fields as LoginActivity writes them: system_uuid, id,
	 * uuid, status, realname, avatar, is_class_teacher. No field can contain ':'. With empty stored info nothing is assigned.
	 * The login writes the class-teacher flag (1 = class teacher) last, so the type is read from there;
	 * the real name (shown and compared with one's own comment) is the fifth field.
	 */
	private void loadUserInfo() {
		String userinfo = AesPrefsUtils.getInfo(context);
		if (!TextUtils.isEmpty(userinfo)) {
			try {
				// A decrypt failure returns early, leaving every user field as it was, including
				// the preferences-based userId.
				userinfo = AesPrefsUtils.aesDecrypt("AES_KEY_PLACEHOLDER", userinfo);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Fields map by position: index 0 goes to userNo, 1 to userId, 2 to userToken, 4 to
			// userName, 5 to userAvatar, and 6 to both userType and appKey. Index 3 is not read.
			String[] str = userinfo.split(":");
			userNo = str[0];
			userId = str[1];
			userToken = str[2];
			userName = str[4];
			userType = str[6];
			userAvatar = str[5];
			appKey = str[6];
		}
	}

	/**
	 * Blocks on a synchronous POST, so it has to run off the main thread. It returns
	 * "<system_time>.<signature>" when the server answers 200 with valid JSON, where the signature
	 * covers sign key, sign secret and system_time concatenated. Any other status, invalid JSON or
	 * thrown error yields the empty string.
	 */
	String fetchServerTime() {
		String serverTime = "";
		ResponseStream stream = null;
		try {
			HttpUtils http = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils();
			stream = http.sendSync(HttpRequest.HttpMethod.POST, "http://training.example/tm/device/system_time.do");
			if (stream.getStatusCode() == 200) {
				String result = stream.readString();
				if (JsonUtils.isValidJson(result)) {
					Gson gson = new Gson();
					BlendBean blend = gson.fromJson(result, BlendBean.class);
					// server time followed by a signature over the client keys and that time
					serverTime = blend.system_time + "."
							+ SignatureUtil.sign(MyApplication.getSignKey() + MyApplication.getSignSecret() + blend.system_time);

				}
			}
		} catch (Throwable tr) {
			tr.printStackTrace();
		} finally {
			// The stream is closed on every path that opened it, including after a parse error; a
			// failure while closing is only logged.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return serverTime;
	}

}
