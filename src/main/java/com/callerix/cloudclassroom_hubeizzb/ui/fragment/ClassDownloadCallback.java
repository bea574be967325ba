/*
 * Receives the outcome of the class-list download that ClassDownloadTask starts. It acts on
 * success, or on failure when a file already sits at the task's path. In both cases it parses that
 * file with the task's dataType, stores the list in the fragment's classes field and refreshes the
 * adapter with the task's mode. The loading dialog is dismissed on both paths.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

class ClassDownloadCallback extends RequestCallBack<File> {
	final ClassDownloadTask task;

	@Override
	public void onFailure(HttpException error, String msg) {
		// Dismissed first so the dialog closes even when no cached file exists and nothing new is
		// shown.
		this.task.fragment.loadingDialog.dismiss();
		// fall back to a previously downloaded copy
		if(new File(this.task.path).exists()){
			ClassDownloadTask downloadTask = this.task;
			downloadTask.fragment.classes = this.task.fragment.dataParser.parseUserClasses(this.task.path,this.task.dataType);
			this.task.fragment.adapter.updateData(this.task.fragment.getActivity(), this.task.fragment.classes,this.task.mode);
		}
	}

	@Override
	public void onSuccess(ResponseInfo<File> info) {
		ClassDownloadTask downloadTask = this.task;
		downloadTask.fragment.classes = this.task.fragment.dataParser.parseUserClasses(this.task.path, this.task.dataType);
		this.task.fragment.adapter.updateData(this.task.fragment.getActivity(), this.task.fragment.classes, this.task.mode);
		this.task.fragment.loadingDialog.dismiss();
	}

	ClassDownloadCallback(ClassDownloadTask task) {
		this.task = task;
	}
}
