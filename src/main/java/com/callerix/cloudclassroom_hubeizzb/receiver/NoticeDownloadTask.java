/*
 * Fetches the notice list for the current user and saves it to a cache file. run first asks the
 * server for its time, because the request signature includes that time. It then starts an
 * asynchronous download to notice.json, and NoticeDownloadCallback finishes the work. run blocks
 * on the time request, so it must run off the main thread.
 */
package com.callerix.cloudclassroom_hubeizzb.receiver;

import android.content.Context;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import app.util.JsonUtils;
import app.util.ServerClient;
import app.util.SignatureUtil;

class NoticeDownloadTask implements Runnable {

	final Context context;
	final MessageReceiver receiver;
	final ServerClient serverClient;

	NoticeDownloadTask(MessageReceiver receiver, ServerClient client,
			Context context) {
		this.receiver = receiver;
		serverClient = client;
		this.context = context;
	}

	public void run() {
		RequestParams params = new RequestParams();
		// Every notice request carries class_id, set from MyApplication.currentUserId.
		params.addBodyParameter("class_id", MyApplication.currentUserId);
		String result = null;
		// 获取服务器时间
		try {
			// sendSync blocks until the response arrives. Any status other than 200 leaves result
			// null.
			HttpUtils httpUtils = ServerClient.getInstance(MyApplication.getInstance())
					.getHttpUtils();
			ResponseStream realTimeStream = httpUtils
					.sendSync(HttpMethod.POST, "http://www.classroom.example/tm/device/system_time.do");
			if (realTimeStream.getStatusCode() == 200) {
				result = realTimeStream.readString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The signature parameter is added only when the time response is valid JSON. Otherwise
		// the download still goes out with class_id alone.
		if (JsonUtils.isValidJson(result)) {
			BlendBean bean = new Gson().fromJson(result,
					BlendBean.class);
			String systemTime = bean.system_time;
			String uuidString = MyApplication.getUuid();
			// Signs the uuid, the sign key and the server time joined with no separator. The value
			// is sent as "time.signature", for example time "T" and signature "S" give "T.S", so
			// the receiver can separate the time from the signature.
			String signature = SignatureUtil.sign(uuidString + MyApplication.getSignKey()
					+ systemTime);
			params.addBodyParameter("signature", systemTime + "." + signature);
		}

		// The same path is used on every run, and the callback parses from this path.
		String filePath = MyApplication.getCachePath() + "/notice.json";
		String url = "http://www.classroom.example/tm/device/notice.do";
		// Returns at once. The callback gets this task for its context and receiver, and the file
		// path.
		serverClient.getHttpUtils().download(HttpMethod.POST, url, filePath,
				params, new NoticeDownloadCallback(this, filePath));

	}
}
