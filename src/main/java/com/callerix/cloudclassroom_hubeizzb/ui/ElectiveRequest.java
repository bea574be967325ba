/*
 * Sends the enrol or unenrol POST for the course shown by a CourseDetailOneActivity, reading the
 * user id, course id and assign id from that activity; unenroll picks the unelective endpoint. The
 * response goes to ElectiveResponseCallback, which reads the owner and the flag back from this
 * object.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class ElectiveRequest implements Runnable {
    final CourseDetailOneActivity owner;
    final boolean unenroll;

    @Override
    public void run() {
        String url;
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", this.owner.userId);
        params.addBodyParameter("course_id", this.owner.courseId);
        // -1 marks no assignment, and in that case assign_id is left out.
        if (this.owner.assignId != -1) {
            params.addBodyParameter("assign_id", this.owner.assignId + "");
        }
        if (this.unenroll) {
            url = "http://www.elearning.example/tm/device/course!unelective.do";
        } else {
            url = "http://www.elearning.example/tm/device/course!elective.do";
        }
        params.addBodyParameter("signature", this.owner.fetchServerTime());
        this.owner.apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new ElectiveResponseCallback(this));
    }

    ElectiveRequest(CourseDetailOneActivity coursedetailoneactivity, boolean flag) {
        this.owner = coursedetailoneactivity;
        this.unenroll = flag;
    }
}
