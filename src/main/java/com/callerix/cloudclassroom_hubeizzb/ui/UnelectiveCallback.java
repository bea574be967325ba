/*
 * Handles the server's answer to an unenrolment request started by UnelectiveTask. It dismisses
 * the activity's loading dialog and reads the JSON written to the given path. On status 1 it
 * removes the enrolment from the database, stores the returned elective count and drops the row at
 * the task's position from the activity's list. Each outcome ends with a toast, which shows the
 * server's message when the file holds valid JSON.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.util.FileUtils;
import app.util.DialogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class UnelectiveCallback extends RequestCallBack<File> {

	final UnelectiveTask task;
	final String path;
	UnelectiveCallback(UnelectiveTask task, String path) {
		this.task = task;
		this.path = path;
	}

	@Override public void onFailure(HttpException e, String s) {

		task.activity.loadingDialog.dismiss( );

		DialogUtils.showBottomToast(task.activity.activity, "请检查网络连接！");
	}

	@Override public void onSuccess(ResponseInfo<File> responseInfo) {

		task.activity.loadingDialog.dismiss( );

		String jsonString = FileUtils.readFileToString(path);
		if (FileUtils.isValidJson(jsonString)) {

			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// optInt and optString give 0 and empty text for missing keys, so a reply without a
			// status counts as a failure.
			int status = jsonObject.optInt("status");
			String message = jsonObject.optString("message");
			int elective_count = jsonObject.optInt("elective_count");

			if (status == 1) {

				task.activity.dataManager.removeUserCourse(task.courseId,
						task.course.getCourse_no());

				task.activity.dataManager.updateElectiveCount(task.courseId,
						elective_count);

				task.activity.downCourses.remove(task.position);
				task.activity.courseListView.resetSlideState();
				task.activity.courseAdapter.notifyDataSetChanged();

				DialogUtils.showTextToast(task.activity.activity, message,
						Toast.LENGTH_SHORT);
			} else {

				DialogUtils.showTextToast(task.activity.activity, message,
						Toast.LENGTH_SHORT);
			}
		} else {

			DialogUtils.showTextToast(task.activity.activity, "请检查网络连接！",
					Toast.LENGTH_SHORT);
		}

	}
}
