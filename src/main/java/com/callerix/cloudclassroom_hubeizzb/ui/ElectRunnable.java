/*
 * Sends the join or withdraw request for the course open in CourseDetailActivity. It posts user
 * id, course id and signature from the screen's fields to the endpoint chosen by the unelect flag,
 * and ElectCallBack handles the reply.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class ElectRunnable implements Runnable {

    final CourseDetailActivity activity;
    final boolean unelect;

    ElectRunnable(CourseDetailActivity activity, boolean unelect ) {
        this.activity = activity;
        this.unelect = unelect;
    }

    @Override
    public void run(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", activity.userId);
        params.addBodyParameter("course_id", activity.courseId);

        params.addBodyParameter("signature", activity.fetchServerTime());

        String url;
        // false sends to the join endpoint and true to the withdraw endpoint.
        if (!unelect) {
        	url = "http://www.training-portal.example/tm/device/course!elective.do"; // 参加
        } else {
            url = "http://www.training-portal.example/tm/device/course!unelective.do";
        }
        activity.apiClient.getHttpUtils().send(
        		HttpRequest.HttpMethod.POST, url, params,
        		new ElectCallBack(this));
    }

}
