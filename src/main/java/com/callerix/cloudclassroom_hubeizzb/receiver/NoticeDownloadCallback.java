/*
 * Handles the result of the notice download started by NoticeDownloadTask. On success it parses
 * the saved file into LearningDatabase and broadcasts the receiver's refresh intent. A failure
 * does nothing.
 */
package com.callerix.cloudclassroom_hubeizzb.receiver;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.data.LearningDatabase;

import app.util.CourseDataParser;

import java.io.File;

class NoticeDownloadCallback extends RequestCallBack<File> {

	private LearningDatabase fileCache;

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {

		// Reads the file from the filePath passed to the constructor, not from responseInfo.
		fileCache = LearningDatabase.getInstance(task.context);
		CourseDataParser parser = new CourseDataParser(task.context);
		parser.parseNotices(filePath, fileCache);
		// Sent only after parseNotices returns, so listeners reload data that is already stored.
		task.context.sendBroadcast(task.receiver.updateListIntent);

	}

	@Override
	public void onFailure(HttpException error, String msg) {
	}

	final String filePath;
	final NoticeDownloadTask task;

	NoticeDownloadCallback(NoticeDownloadTask task, String filePath) {
		this.task = task;
		this.filePath = filePath;
	}
}
