/*
 * Applies the server's reply to a join or withdraw request for CourseDetailActivity, reaching the
 * screen's fields through the ElectRunnable that sent it. A failed request or an unparsable body
 * only dismisses the loading dialog, with a toast for the failure. Status 1 updates local data and
 * the screen; any other status only shows the server message.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.view.View;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.User_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.util.DateUtils;
import app.util.DialogUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ElectCallBack extends RequestCallBack<String> {

    /**
     * Gives access to the screen and to the unelect flag chosen when the request was sent.
     */
    final ElectRunnable runnable;

    ElectCallBack(ElectRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
	public void onFailure(HttpException error, String msg) {
		runnable.activity.loadingDialog.dismiss();
		 DialogUtils.showTextToast(runnable.activity.activity,
				 "请检查网络连接！", Toast.LENGTH_SHORT);
	}

    @Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		runnable.activity.loadingDialog.dismiss();
		String result = responseInfo.result;
		JSONObject jo = null;
		try {
			jo = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Missing keys give 0 or an empty message, so a reply without status counts as a refusal,
		// and one without elective_count shows 0 learners.
		int status = jo.optInt("status");
		String msg = jo.optString("message");
		int electiveCount = jo.optInt("elective_count");
		if (status == 1) {
			if (runnable.unelect) {
				// 取消scorm列表的下载队列
				List<Scorm> scorms = runnable.activity.dataManager
						.findScormsByCourse(runnable.activity.course.getId());
				HttpHandler<File> handler = null;
				// Each SCO's running download is looked up by its id and cancelled.
				for (int i = 0; i < scorms.size(); i++) {
					handler = CourseDownloader.handlers.get(scorms.get(i)
							.getCourse_sco_id());
					if (handler != null) {
						handler.cancel();
					}
				}
				// 删除队列在本地课程目录的缓存文件
				runnable.activity.downloadManager
						.resumeNextDownload();
				// 删除映射表
				runnable.activity.dataManager
								.deleteDownloadedCourse(runnable.activity.course.getId(),
										runnable.activity.course.getCourse_no());
				runnable.activity.dataManager
								.removeUserCourse(
										Integer.parseInt(runnable.activity.courseId),
										runnable.activity.course.getCourse_no());
				// For video courseware, the cover icons follow whether the inline controls are
				// visible, and playback is paused.
				if (runnable.activity.coursewareType == 1) {
					if (runnable.activity.videoControlLayout.getVisibility() == View.VISIBLE) {
						runnable.activity.coverPlayIcon
								.setVisibility(View.VISIBLE);
						runnable.activity.coverPauseIcon
								.setVisibility(View.VISIBLE);
					} else {
						runnable.activity.coverPlayIcon
								.setVisibility(View.GONE);
						runnable.activity.coverPauseIcon
								.setVisibility(View.GONE);
					}
					runnable.activity.videoView.pause();
				}
				runnable.activity.electButton.setText("参加该课程");
			} else {
				// The existing row is removed before saving, so the course keeps a single
				// user-course row with the new elective time.
				runnable.activity.dataManager
								.removeUserCourse(
										Integer.parseInt(runnable.activity.courseId),
										runnable.activity.course.getCourse_no());
				User_Course uc = new User_Course();
				uc.setCourse_id(Integer.parseInt(runnable.activity.courseId));
				uc.setElective_time(DateUtils.getCurrentDateTime());
				try {
					runnable.activity.dataManager.getDb().save(uc);
				} catch (DbException e) {
					e.printStackTrace();
				}
				runnable.activity.electButton.setText("退选该课程");
			}
			runnable.activity.dataManager
					.updateElectiveCount(Integer.parseInt(runnable.activity.courseId),
							electiveCount);
			runnable.activity.studyCountText.setText(electiveCount + "人在学");
			runnable.activity.toolbarStudyCount.setText(electiveCount + "人在学");
			// Both outcomes jump to the directory page and tell the listener.
			runnable.activity.viewPager.setCurrentItem(1);
			runnable.activity.scormListener.onScormChanged(
					runnable.unelect, -1, -1);
			DialogUtils.showTextToast(runnable.activity.activity,
					msg, Toast.LENGTH_SHORT);
		} else {
			DialogUtils.showTextToast(runnable.activity.activity,
					msg, Toast.LENGTH_SHORT);
		}
	}
}
