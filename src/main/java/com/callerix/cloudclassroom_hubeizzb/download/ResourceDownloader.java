/*
 * Starts a GET download of one Resource into the resource directory and records its handle for the
 * list adapter. The row is marked 1 before the request. The local name is the last segment of the
 * resource URL, so "/files/doc/a.pdf" saves as a.pdf, and the server URL is a fixed base plus that
 * URL. Later status changes are left to the caller's callback.
 */
package com.callerix.cloudclassroom_hubeizzb.download;

import android.content.Context;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.ResourceListAdapter;
import app.data.LearningDatabase;

import java.io.File;

public class ResourceDownloader {

	private LearningDatabase downloadDao;

	ResourceDownloader(Context context) {
		this.downloadDao = LearningDatabase.getInstance(context);
	}

	public void download(Resource data_resource, RequestCallBack<File> callBack) {
		HttpUtils http = new HttpUtils();
		HttpHandler<File> handler;
		String url;
		String path;

		downloadDao.updateResourceStatus(data_resource.getId(), 1);
		String id = data_resource.getId();
		String[] paths = data_resource.getUrl().split("/");
		String fileName = paths[paths.length - 1];
		path = MyApplication.getResourceDir() + "/" + fileName;
		url = "http://www.training-portal.example/tm" + data_resource.getUrl();

		handler = http.download(HttpRequest.HttpMethod.GET, url, path, null, true, callBack);

		ResourceListAdapter.downloadHandlers.put(id, handler);
	}

}
