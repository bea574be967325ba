/*
 * Applies the server's answer to an enrol or unenrol request to the owning course screen and to
 * local data. A body that is not JSON is dropped after the dialog closes. Status 1 means success.
 * Unenrolling cancels the course's running downloads and removes its local records, while
 * enrolling saves a fresh enrolment row. Both then update the learner count, move the pager and
 * toast the server message.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateUtils;
import app.util.DialogUtils;

class ElectiveResponseCallback extends RequestCallBack<String> {
    final ElectiveRequest request;

    @Override
    public void onFailure(HttpException exception, String strMsg) {
        request.owner.loadingDialog.dismiss();
        DialogUtils.showTextToast(request.owner.activity, "请检查网络连接！", 0);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        request.owner.loadingDialog.dismiss();
        // sessionId first holds the raw body and later the server's message text.
        String sessionId = responseInfo.result;
        JSONObject json = null;
        try {
            json = new JSONObject(sessionId);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }
        int status = json.optInt("status");
        sessionId = json.optString("message");
        // elective_count defaults to 0 if it is absent, and that 0 is then stored and shown.
        int coursecount = json.optInt("elective_count");
        if (status == 1) {
            if (request.unenroll) {
                int i;
                List<Scorm> subitems = request.owner.dataManager.findScormsByCourse(request.owner.course.getId());
                for (i = 0; i < subitems.size(); i++) {
                    // Download handlers are keyed by each item's course_sco_id; items with no
                    // running download have no entry and are skipped.
                    HttpHandler<File> scormDownLoadHandler = CourseDownloader.handlers.get(((Scorm) subitems.get(i)).getCourse_sco_id());
                    if (scormDownLoadHandler != null) {
                        scormDownLoadHandler.cancel();
                    }
                }
                // Called after the cancels so the download queue moves on to the next pending
                // item.
                request.owner.downloadManager.resumeNextDownload();
                request.owner.dataManager.deleteDownloadedCourse(request.owner.course.getId(), request.owner.course.getCourse_no());
                request.owner.dataManager.removeUserCourse(Integer.parseInt(request.owner.courseId), request.owner.course.getCourse_no());
                // For courseware types 1 and 7 the start icon and mask follow the bottom bar. 0 is
                // View.VISIBLE and 8 is View.GONE, so they show only while the bar is visible, and
                // playback is paused.
                if (request.owner.coursewareType == 1 || request.owner.coursewareType == 7) {
                    if (request.owner.bottomBar.getVisibility() == 0) {
                        request.owner.centerStartIcon.setVisibility(0);
                        request.owner.centerStartMask.setVisibility(0);
                    } else {
                        request.owner.centerStartIcon.setVisibility(8);
                        request.owner.centerStartMask.setVisibility(8);
                    }
                    request.owner.pausePlayback();
                }
                request.owner.enrollText.setText("参加该课程");
                request.owner.enrolled = false;
            } else {
                // Any existing row for this course is removed before a new one is saved with the
                // current time and the assign id.
                request.owner.dataManager.removeUserCourse(Integer.parseInt(request.owner.courseId), request.owner.course.getCourse_no());
                User_Course userCourse = new User_Course();
                userCourse.setCourse_id(Integer.parseInt(request.owner.courseId));
                userCourse.setElective_time(DateUtils.getCurrentDateTime());
                userCourse.setAssign_id(request.owner.assignId);
                try {
                    request.owner.dataManager.getDb().save(userCourse);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                request.owner.enrollText.setText("退选该课程");
                request.owner.enrolled = true;
            }
            request.owner.dataManager.updateElectiveCount(Integer.parseInt(request.owner.courseId), coursecount);
            request.owner.electiveCountText.setText(coursecount + "人在学");
            request.owner.viewPager.setCurrentItem(1);
            request.owner.selectDirectoryItem(request.unenroll, -1, -1);
            DialogUtils.showTextToast(request.owner.activity, sessionId, 0);
            return;
        }
        // Reached for any status other than 1; the enrolled flag and the screen are left
        // unchanged.
        DialogUtils.showTextToast(request.owner.activity, sessionId, 0);
    }

    ElectiveResponseCallback(ElectiveRequest electiverequest) {
        this.request = electiverequest;
    }
}
