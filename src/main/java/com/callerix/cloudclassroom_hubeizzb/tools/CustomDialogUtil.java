/*
 * Builds two system-level confirm dialogs about pausing course downloads, both acting on the
 * courses the database returns from getINTODownloadCourse. Pausing cancels each such course's
 * handler found in the shared DownloadCourseManager.downloadHandlers map and writes status 4.
 * Resuming calls onNewDownLoad only when isWaitDownload reports queued work. Every button sets the
 * application's download dialog flag to 1 before dismissing. PopDownDialog pauses only when the
 * user picks the negative button, while PopVideoDialog pauses everything before showing and leaves
 * its negative button as a plain dismiss.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import android.content.Context;
import android.view.WindowManager;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseManager;
import app.widget.MessageDialog;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class CustomDialogUtil {

	/**
	 * 课程详情，弹出是否暂停下载的提示框
	 */
	public static void PopDownDialog(Context context,
			final MyDbHelper dbHelper,
			final DownloadCourseManager downloadManager) {

		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						// Resumes only when there is queued work, so a tap with nothing waiting
						// just closes the dialog.
						boolean waitDownload = dbHelper.isWaitDownload();// 判断是否还有正在等待的任务
						if (waitDownload) {
							downloadManager.onNewDownLoad();
						}
						MyApplication.setDownloadDialogFlag(1);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.Customdialog_left,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						MyApplication.setDownloadDialogFlag(1);
						
						List<Download_Course> list = dbHelper
								.getINTODownloadCourse();
						// A course with no handler in the map still gets status 4 written.
						for (int i = 0; i < list.size(); i++) {
							String course_sco_id = list.get(i)
									.getCourse_sco_id();
							HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
									.get(course_sco_id);// 取消正在下载的任务
							if (httpHandler != null) {
								httpHandler.cancel();
							}
							dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
							// 更新课件状态为4 暂停下载
						}
						dialog.dismiss();
					}
				});

		MessageDialog alert = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog appear above other windows even when context is not an
		// activity; it has to be set before show(), and Android requires the overlay permission
		// for it.
		alert.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

	/**
	 * 播放视频，弹出是否继续下载的提示框
	 */
	public static void PopVideoDialog(Context context,
			final MyDbHelper dbHelper,
			final DownloadCourseManager downloadManager) {

		// Pausing happens before the dialog is even built, so the downloads are already stopped
		// while the question is shown.
		List<Download_Course> list = dbHelper
				.getINTODownloadCourse();
		for (int i = 0; i < list.size(); i++) {
			String course_sco_id = list.get(i)
					.getCourse_sco_id();
			HttpHandler<File> httpHandler = DownloadCourseManager.downloadHandlers
					.get(course_sco_id);// 取消正在下载的任务
			if (httpHandler != null) {
				httpHandler.cancel();
			}
			dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
			// 更新课件状态为4 暂停下载
		}
		
		MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
		builder.setTitle(R.string.Customdialog_title);
		builder.setMessage(R.string.Customdialog_down);
		builder.setPositiveButton(R.string.Customdialog_rightDown,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						boolean waitDownload = dbHelper.isWaitDownload();// 判断是否还有正在等待的任务
						if (waitDownload) {
							downloadManager.onNewDownLoad();
						}
						MyApplication.setDownloadDialogFlag(1);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(R.string.Customdialog_left,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						// Declining leaves the downloads paused by the loop above.
						MyApplication.setDownloadDialogFlag(1);
						dialog.dismiss();
					}
				});

		MessageDialog alert = builder.create();
		alert.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}

}
