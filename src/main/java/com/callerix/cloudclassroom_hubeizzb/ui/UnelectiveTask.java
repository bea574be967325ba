/*
 * Sends the unenrolment request for one course from a background thread, posting user_id,
 * course_id and the activity's signature. The reply is saved to unelective.json for
 * UnelectiveCallback, which uses the stored course and position to update the database and the
 * list.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class UnelectiveTask implements Runnable {

	final CourseListActivity activity;
	final int courseId;
	final DownCourse course;
	/**
	 * Index into the activity's downCourses that the callback removes on success.
	 */
	final int position;

	UnelectiveTask(CourseListActivity activity, int courseId, DownCourse course, int position) {
		this.activity = activity;
		this.courseId = courseId;
		this.course = course;
		this.position = position;
	}

	@Override public void run() {
		RequestParams requestParams1 = new RequestParams();
		requestParams1.addBodyParameter("user_id", activity.userId);
		requestParams1.addBodyParameter("course_id", "" + courseId);

		final String path1 = MyApplication.getCachePath() + "/unelective.json";

		requestParams1.addBodyParameter("signature", activity.fetchServerTime());

		activity.apiClient.getHttpUtils().download(
				HttpRequest.HttpMethod.POST,
				"http://www.training-portal.example/tm/device/course!unelective.do",
				path1, requestParams1,
				new UnelectiveCallback( this, path1 ));
	}
}
