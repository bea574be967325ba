/*
 * Starts one resource download with xUtils and records it: the database status is set to 1 first,
 * and the running handler is kept in ResourceListAdapter.downloadHandlers under the resource id so
 * it can be cancelled elsewhere.
 */
package com.callerix.cloudclassroom_hubeizzb.download;

import android.content.Context;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.ResourceListAdapter;

import java.io.File;

public class DownloadManager {

	private MyDbHelper dbHelper;

	DownloadManager(Context appContext) {
		dbHelper = MyDbHelper.getInstance(appContext);
	}

	public void downloadResource(final Resource downloadResource,
			RequestCallBack<File> dataCallback) {
		HttpUtils http = new HttpUtils();
		// 更新课程状态为1 等待下载
		dbHelper.updateDownloadStatus(downloadResource.getId(), 1);
		HttpHandler<File> handler;
		String id = downloadResource.getId();
		String[] split = downloadResource.getUrl().split("/");

		// The local name is the URL's last path segment, so a URL ending in /video/a.mp4 is saved
		// in the resource directory as a.mp4.
		String target = MyApplication.getResourceDir() + "/"
				+ split[split.length - 1];
		String url = "http://www.classroom.example/tm"+ downloadResource.getUrl();
		handler = http.download(HttpRequest.HttpMethod.GET, url,
				target, null, true, dataCallback);
		ResourceListAdapter.downloadHandlers.put(id, handler);

	}

}
