/*
 * Runs on a background thread to build the photo-list POST for one album, then downloads the reply
 * to a cache file handled by PhotoLoadCallback. id is the anchor photo id and count is the
 * activity's pageSize. Mode 3 sends type "1", while modes 1 and 2 send type "2".
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class PhotoLoader implements Runnable {

	final PhotoActivity activity;

	final int id;

	final int mode;

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id + "");
		params.addBodyParameter("count", activity.pageSize + "");
		if (mode == 3) {
			params.addBodyParameter("type", "1");
		} else {
			params.addBodyParameter("type", "2");
		}
		params.addBodyParameter("user_id", activity.userId);
		params.addBodyParameter("relation_id", activity.relationId + "");
		// There is one file per relationId, and each load for that album overwrites it.
		String path = MyApplication.getCachePath() + "/" + activity.relationId
				+ "_photo.json";

		params.addBodyParameter("signature", activity.fetchServerTime());
		// The callback gets this loader so it can read mode and the activity when the reply
		// arrives.
		activity.apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
				"http://www.classroom-server.example/tm/device/photo.do", path, params, new PhotoLoadCallback(this,
						path));

	}

	PhotoLoader(PhotoActivity activity, int id, int mode) {
		this.activity = activity;
		this.id = id;
		this.mode = mode;
	}
}
