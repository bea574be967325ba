/*
 * Manages course file downloads. Each download is recorded in the database through MyDbHelper. The
 * code picks the local path and the server file from the courseware type and the saved definition
 * choice, then starts an xUtils HTTP download whose callbacks write status and progress back to
 * the database and redraw any views registered for that course_sco_id. The static maps are shared
 * by every instance and keyed by course_sco_id. onNewDownLoad and most branches of downloadCourse
 * start a download only when getDownloadingCourseCount is below one, and each finished or failed
 * download calls onNewDownLoad to start the next waiting record. For courseware type 3 without
 * data.xml, data.zip is downloaded and unzipped first, and the media download is started from the
 * unzip task.
 */
package com.callerix.cloudclassroom_hubeizzb.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.callerix.cloudclassroom_hubeizzb.tools.DateUtil;
import com.callerix.cloudclassroom_hubeizzb.tools.NetWorkUtil;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.util.FileUtils;
import app.util.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadCourseManager {
	private Context context;
	private MyDbHelper dbHelper;
	private Animation operatingAnim;
	private NetWorkUtil netWorkUtil;
	/**
	 * View maps keyed by course_sco_id, read in setViewStatus and onLoading. Any of them may lack
	 * an entry for an id, so every lookup is null-checked before use.
	 */
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	public static Map<String, ImageView> datapbMaps = new HashMap<String, ImageView>();
	public static Map<String, TextView> tvMaps = new HashMap<String, TextView>();
	public static Map<String, TextView> tvStatus = new HashMap<String, TextView>();
	/**
	 * Holds the handler of the latest request started for each course_sco_id, so downloadCourse
	 * can cancel it when the record is in status 3. A new start for the same id replaces the
	 * entry.
	 */
	public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();
	/**
	 * Turns a status code into the drawing of each kind of registered view.
	 */
	private DownloadButtonStatus btnStatus;

	/**
	 * Package-private constructor. The tip animation gets a linear interpolator so it runs at
	 * constant speed.
	 */
	DownloadCourseManager(Context context) {
		this.context = context;
		dbHelper = MyDbHelper.getInstance(context);
		netWorkUtil = NetWorkUtil.getInstance(context);
		operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		btnStatus = new DownloadButtonStatus(context);
	}

	/**
	 * 开启下一个等待中的下载任务
	 */
	public void onNewDownLoad() {
		// Only the first record returned by getWaitDownloadCourse is considered on each call.
		List<Download_Course> download_Course_list = dbHelper
				.getWaitDownloadCourse();
		if (download_Course_list != null && download_Course_list.size() > 0) {
			String course_sco_id = download_Course_list.get(0)
					.getCourse_sco_id();
			Course mCourse = dbHelper.getCourseD(course_sco_id);
			Scorm mScorm = dbHelper.getScormD(course_sco_id);

			// Without both the course and its scorm the record cannot be downloaded. So it is
			// deleted and the method runs again to try the next waiting record. A DbException is
			// only printed, and the recursive call still happens.
			if (mCourse == null || mScorm == null) {
				try {
					dbHelper.getDbUtils().delete(
							Download_Course.class,
							WhereBuilder.b("course_sco_id", "=", course_sco_id));
				} catch (DbException e) {
					e.printStackTrace();
				}
				onNewDownLoad();
			} else {
				int downloadingCount = dbHelper.getDownloadingCourseCount();
				// A download starts only when none is counted as running. Otherwise the record
				// stays waiting until a running download's callback calls this method again.
				if (downloadingCount < 1) {
					downloadVideo(mCourse, mScorm);
				}
			}
		}
	}

	/**
	 * 恢复暂停中的下载任务
	 */
	public void onStartDownLoad() {
		// Passes every valid record from getPauseDownloadCourse to downloadCourse, which chooses
		// from its current status whether to start it, queue it or change its status.
		List<Download_Course> download_Course_list = dbHelper
				.getPauseDownloadCourse();
		if (download_Course_list != null && download_Course_list.size() > 0) {
			for (int i = 0; i < download_Course_list.size(); i++) {
				String course_sco_id = download_Course_list.get(i)
						.getCourse_sco_id();
				Course mCourse = dbHelper.getCourseD(course_sco_id);
				Scorm mScorm = dbHelper.getScormD(course_sco_id);

				if (mCourse == null || mScorm == null) {
					try {
						dbHelper.getDbUtils().delete(
								Download_Course.class,
								WhereBuilder.b("course_sco_id", "=",
										course_sco_id));
					} catch (DbException e) {
						e.printStackTrace();
					}
					// After an orphaned record is deleted, onNewDownLoad is called, so a waiting
					// record may start in the middle of this loop.
					onNewDownLoad();
				} else {
					downloadCourse(mScorm.getCourse_sco_id());
				}

			}
			// 逐一状态更新完成

		}
	}

	/**
	 * 针对不同状态下载视频
	 * 
	 * @param course_sco_id
	 */
	public void downloadCourse(String course_sco_id) {
		// 获取现有课程状态
		int checkResult = dbHelper.check_Download_Status(course_sco_id);
		// This first count is never used as read. The branches below read the count again just
		// before deciding.
		int DLCCount = dbHelper.getDownloadingCourseCount();
		// A status of -1 leads to a new record being built with status 0, a creation time and the
		// local path the file will be saved to.
		if (checkResult == -1) {
			Download_Course download_Course = new Download_Course();
			download_Course.setCourse_sco_id(course_sco_id);
			download_Course.setStatus(0);
			download_Course.setCreate_time(DateUtil.getCurrentTime());
			Course mCourse = dbHelper.getCourse(course_sco_id);
			Scorm mScorm = dbHelper.getCourseScorm(course_sco_id);
			String COURSE_NO = mCourse.getCourse_no();
			// SCO_URL is the first path segment of sco_url. For example "abc/index.html" gives
			// "abc", which names the course subdirectory both locally and on the server.
			String SCO_URL = mScorm.getSco_url().split("/")[0];
			int courseType = 0;
			String dataPath = null;
			courseType = mCourse.getCourseware_type();
			// Types 1, 7 and 3 get a media path. An id ending in "_mp3", or type 3, gets 1.mp3;
			// the rest get an mp4 name. Type 2 gets 1.pdf, and any other type leaves the path
			// null.
			if (courseType == 1 || courseType == 7 || courseType == 3) { // 视频
				if (course_sco_id.endsWith("_mp3") || courseType == 3) {
					dataPath = MyApplication.getCourseDir(COURSE_NO,
							SCO_URL) + "/1.mp3";
				} else {
					dataPath = MyApplication.getCourseDir(COURSE_NO,
							SCO_URL) + "/1.mp4";

					SharedPreferences sp = context.getSharedPreferences(
							"config", Context.MODE_PRIVATE);
					// Read from the "config" preferences, defaulting to 2. It changes the file
					// name only when the course's definition is 1. Then 1 gives 1_L.mp4, 3 gives
					// 1_H.mp4, and 2 or any other value keeps 1.mp4.
					int key = sp.getInt("key", 2);
					/**
					 * 清晰度：1表示流畅，2表示标清，3表示高清
					 */
					if (mCourse.getDefinition() == 1) {
						if (key == 1) {// 说明流畅
							dataPath = MyApplication.getCourseDir(COURSE_NO,
									SCO_URL) + "/1_L.mp4";

						} else if (key == 2) {// 说明标清
							dataPath = MyApplication.getCourseDir(COURSE_NO,
									SCO_URL) + "/1.mp4";
						} else if (key == 3) {// 说明高清
							dataPath = MyApplication.getCourseDir(COURSE_NO,
									SCO_URL) + "/1_H.mp4";

						}
					}

				}
			} else if (courseType == 2) { // PDF
				dataPath = MyApplication.getCourseDir(COURSE_NO, SCO_URL)
						+ "/1.pdf";
			}
			download_Course.setPath(dataPath);
			dbHelper.saveDownloadCourse(download_Course);
		}
		// The status is read again so that a record created just above, with status 0, reaches the
		// start branches below.
		checkResult = dbHelper.check_Download_Status(course_sco_id);
		// Status 3 works as a toggle. The live handler is cancelled and the record set to 4. When
		// isMPNetwork() returns 1, the next waiting record is started in its place.
		if (checkResult == 3) { // 已在下载队列中
			HttpHandler<File> httpHandler = downloadHandlers.get(course_sco_id);
			if (httpHandler != null) {
				httpHandler.cancel();
			}
			dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
			setViewStatus(course_sco_id, 4);
			if (netWorkUtil.isMPNetwork() == 1) {
				onNewDownLoad();
			}
		} else if (checkResult == 7) {
			// Status 7 is moved to 4 with no network check and nothing started.
			dbHelper.updateDownloadCourseStatus(course_sco_id, 4);
			setViewStatus(course_sco_id, 4);

		} else if (checkResult == 1) {
			// Status 1 is moved to 6 without starting anything.
			dbHelper.updateDownloadCourseStatus(course_sco_id, 6);
			setViewStatus(course_sco_id, 6);
		} else if (netWorkUtil.isMPNetwork() == 1
				&& (checkResult == 6 || checkResult == 0)) {
			// Reached for status 6 or 0 when isMPNetwork() returns 1. If a download is already
			// counted, the record is set to 1 for type 3 or to 7 for other types, and the handler
			// registered for the id gets a what-100 message. Otherwise the download starts now.
			DLCCount = dbHelper.getDownloadingCourseCount();
			Course mCourse = dbHelper.getCourse(course_sco_id);
			if (DLCCount >= 1) {
				if (mCourse.getCourseware_type() == 3) {
					dbHelper.updateDownloadCourseStatus(course_sco_id, 1);
					setViewStatus(course_sco_id, 1);
				} else {
					dbHelper.updateDownloadCourseStatus(course_sco_id, 7);
					setViewStatus(course_sco_id, 7);
				}
				if (MyApplication.getHandler(course_sco_id) != null) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = course_sco_id;
					MyApplication.getHandler(course_sco_id).sendMessage(msg);
				}
			} else {
				Course courseD = dbHelper.getCourseD(course_sco_id);
				Scorm mScorm = dbHelper.getScormD(course_sco_id);
				downloadVideo(courseD, mScorm);
			}
		} else if (netWorkUtil.isMPNetwork() == 1
				&& (checkResult == 4 || checkResult == 4)) {
			// Same count check for status 4: the record is set to 7 while another download runs,
			// or it starts at once.
			DLCCount = dbHelper.getDownloadingCourseCount();
			if (DLCCount >= 1) {
				dbHelper.updateDownloadCourseStatus(course_sco_id, 7);
				setViewStatus(course_sco_id, 7);
			} else {
				Course mCourse = dbHelper.getCourseD(course_sco_id);
				Scorm mScorm = dbHelper.getScormD(course_sco_id);
				downloadVideo(mCourse, mScorm);
			}
		} else {
			// Remaining cases start at once with no running-count check. These include status 0, 4
			// or 6 when isMPNetwork() is not 1, and status 5.
			Course mCourse = dbHelper.getCourseD(course_sco_id);
			Scorm mScorm = dbHelper.getScormD(course_sco_id);
			downloadVideo(mCourse, mScorm);
		}

	}

	/**
	 * Returns true only when File.exists does. Any exception while checking counts as a missing
	 * file.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据课程不同类型开始下载
	 * 
	 * @param mCourse
	 * @param mScorm
	 */
	public void downloadVideo(Course mCourse, Scorm mScorm) {
		// Before the request starts, the handler registered for this id, if any, gets a what-100
		// message.
		if (MyApplication.getHandler(mScorm.getCourse_sco_id()) != null) {
			Message msg = new Message();
			msg.what = 100;
			msg.obj = mScorm.getCourse_sco_id();
			MyApplication.getHandler(mScorm.getCourse_sco_id()).sendMessage(
					msg);
		}
		int  CourseWareType = mCourse.getCourseware_type();

		// 检测包中是否存在data.xml
		boolean dataExists = fileIsExists(MyApplication.getCourseDir(
				mCourse.getCourse_no(),
				mScorm.getSco_url().split("/")[0])
				+ "/data.xml");
		// 查询下载状态
	  dbHelper.getDownloadStatus(mScorm.getCourse_sco_id());

		// The data.zip step runs first only for type 3 with no data.xml in the course directory.
		// Every other case goes straight to the media file.
		if (!dataExists && mCourse.getCourseware_type() == 3) {
				downloadDataZip(mCourse, mScorm);
		} else {
			downloadataToVideo( CourseWareType, mScorm, mCourse);
		}
	}

	/**
	 * 针对不同CourseType下载视频
	 * 
	 * @param CourseType
	 * @param mScorm
	 * @param mCourse
	 */
	private void downloadataToVideo( int CourseType, Scorm mScorm,
			Course mCourse) {
		// Sets status 3 before any request. Both the server URL and the local target are built
		// from course_no and SCO_URL, so the file lands in the course directory that matches its
		// server path. For a type other than 1, 2, 3 or 7, no request is made and null is stored
		// for the id.
		HttpHandler<File> downHandler = null;
		HttpUtils httpUtils = new HttpUtils();
		String COURSE_NO = mCourse.getCourse_no();
		String SCO_URL = mScorm.getSco_url().split("/")[0];
		dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 3);
		if (CourseType == 1) {// 视频

			// The mp4 variant follows the path that downloadCourse saved. "1.mp4" picks the
			// standard file and "1_L.mp4" the low one; anything else falls to 1_H.mp4.
			Download_Course download_Course=	dbHelper.GetDownloadPath(mScorm.getCourse_sco_id());
			String TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
					SCO_URL) + "/1.mp4";
			String DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
					+ (mScorm.getSco_url().split("/")[0]) + "/1.mp4";
			
			if (download_Course.getPath().contains("1.mp4")) {
				TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
						SCO_URL) + "/1.mp4";
				DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
						+ (mScorm.getSco_url().split("/")[0]) + "/1.mp4";
			 
			} else if (download_Course.getPath().contains("1_L.mp4")) {
				TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
						SCO_URL) + "/1_L.mp4";
				DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
						+ (mScorm.getSco_url().split("/")[0]) + "/1_L.mp4";
				 
			} else {
				TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
						SCO_URL) + "/1_H.mp4";
				DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
						+ (mScorm.getSco_url().split("/")[0]) + "/1_H.mp4";
			}

			// The true argument is xUtils' autoResume flag, so an existing partial file at
			// TARGET_URL is continued rather than restarted.
			downHandler = httpUtils.download(HttpRequest.HttpMethod.POST, DefURL, TARGET_URL,
					null, true, new VideoRequestCallBack(mCourse, mScorm));
		} else if (CourseType == 2) {// pdf
			String TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
					SCO_URL) + "/1.pdf";
			String DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
					+ (mScorm.getSco_url().split("/")[0]) + "/1.pdf";
			downHandler = httpUtils.download(HttpRequest.HttpMethod.POST, DefURL, TARGET_URL,
					null, true, new VideoRequestCallBack(mCourse, mScorm));
		} else if (CourseType == 3) {// mp3
			String TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
					SCO_URL) + "/1.mp3";
			String DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
					+ (mScorm.getSco_url().split("/")[0]) + "/1.mp3";
			downHandler = httpUtils.download(HttpRequest.HttpMethod.POST, DefURL, TARGET_URL,
					null, true, new VideoRequestCallBack(mCourse, mScorm));
		} else if (CourseType == 7) { // 音频
			Download_Course download_Course=	dbHelper.GetDownloadPath(mScorm.getCourse_sco_id());
			
			String TARGET_URL;
			String DefURL;
			// Type 7 chooses its file by the id: an id ending in "_mp3" downloads 1.mp3. Other ids
			// pick the same mp4 variants as type 1.
			if (mScorm.getCourse_sco_id().endsWith("_mp3")) {
				TARGET_URL = MyApplication.getCourseDir(COURSE_NO, SCO_URL)
						+ "/1.mp3";
				DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
						+ (mScorm.getSco_url().split("/")[0]) + "/1.mp3";

			} else{
				TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
						SCO_URL) + "/1.mp4";
				DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
						+ (mScorm.getSco_url().split("/")[0]) + "/1.mp4";
			   if (download_Course.getPath().contains("1.mp4")) {
					TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
							SCO_URL) + "/1.mp4";
					DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
							+ (mScorm.getSco_url().split("/")[0]) + "/1.mp4";
				 
				} else if (download_Course.getPath().contains("1_L.mp4")) {
					TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
							SCO_URL) + "/1_L.mp4";
					DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
							+ (mScorm.getSco_url().split("/")[0]) + "/1_L.mp4";
					 
				} else {
					TARGET_URL = MyApplication.getCourseDir(COURSE_NO,
							SCO_URL) + "/1_H.mp4";
					DefURL = "http://www.course-host.example/tm/course/" + COURSE_NO + "/"
							+ (mScorm.getSco_url().split("/")[0]) + "/1_H.mp4";
				}
				
			}

		    downHandler = httpUtils.download(HttpRequest.HttpMethod.POST, DefURL, TARGET_URL,
					null, true, new VideoRequestCallBack(mCourse, mScorm));
		}
		// Stored under course_sco_id so that a later downloadCourse call on a status-3 record can
		// cancel this request.
		downloadHandlers.put(mScorm.getCourse_sco_id(), downHandler);
	}

	/**
	 * 自定义下载data
	 * 
	 * @param mCourse
	 * @param mScorm
	 */
	public void downloadDataZip(Course mCourse, Scorm mScorm) {
		HttpUtils httpUtils = new HttpUtils();
		Download_Course download_Course = new Download_Course();
		download_Course.setCourse_sco_id(mScorm.getCourse_sco_id());
		String dataPath = MyApplication.getDataZipPath(mCourse.getCourse_no(),
				(mScorm.getSco_url().split("/")[0]));
		File fDate = new File(dataPath);
		// Any earlier zip is deleted first, so autoResume below starts from an empty file instead
		// of continuing a stale one.
		fDate.delete();
		// Status 2 marks the zip stage. UnZipTask checks for it before going on to the media
		// download.
		dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 2);
		String courseUrl = "http://www.course-host.example/tm/course/" + mCourse.getCourse_no()
				+ "/" + (mScorm.getSco_url().split("/")[0]) + "/data.zip";
		HttpHandler<File> dataHandler = httpUtils.download(HttpRequest.HttpMethod.POST, courseUrl,
				dataPath, null, true, new DataRequestCallBack(mCourse, mScorm));
		// The zip handler takes the id's slot in downloadHandlers until downloadataToVideo
		// replaces it.
		downloadHandlers.put(mScorm.getCourse_sco_id(), dataHandler);
	}

	/** 状态显示 */
	public void setViewStatus(String course_id, int status) {

		// Each kind of view is updated only if one is registered for the id, so a status change
		// with no visible views only updates the database.
		ImageView ivPorgress = datapbMaps.get(course_id);
		if (ivPorgress != null) {
			btnStatus.setProgressBar(ivPorgress, status);
		}
		ImageView iv_status = ivMaps.get(course_id);
		if (iv_status != null) {
			btnStatus.setImageView(iv_status, status);
		}
		TextView tv_status = tvStatus.get(course_id);
		if (tv_status != null) {
			btnStatus.setTextView(tv_status, status);
		}
		RoundProgressBar pb = pbMaps.get(course_id);
		if (pb != null) {
			btnStatus.setRoundProgressBar(course_id, pb, status);
		}
		TextView tv_size = tvMaps.get(course_id);
		if (tv_size != null) {
			btnStatus.setTextSize(tv_size, status, course_id);
		}
	}

	/**
	 * 视频下载监控回调
	 * 
	 */
	private class VideoRequestCallBack extends RequestCallBack<File> {
		/**
		 * Makes the what-100 message go out once per download, on the first progress update that
		 * finds both a progress bar and a handler.
		 */
		private boolean isFirst = true;
		private Course mCourse;
		private Scorm mScorm;

		public VideoRequestCallBack(Course mCourse, Scorm mScorm) {
			this.mCourse = mCourse;
			this.mScorm = mScorm;
		}

		@Override
		public void onStart() {
			super.onStart();
			dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 3);
			setViewStatus(mScorm.getCourse_sco_id(), 3);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			int i = 0;
			if (total > 0) {
				// Percent done in long arithmetic. For example, 500,000 of 2,000,000 bytes gives
				// 25. When total is 0 or less, progress stays 0.
				i = (int) (current * 100 / total);
			}

			RoundProgressBar mProgressbar = pbMaps.get(mScorm
					.getCourse_sco_id());

			if (mProgressbar != null) {
				if (MyApplication.getHandler(mScorm.getCourse_sco_id()) != null) {
					if (isFirst) {
						isFirst = false;
						Message msg = new Message();
						msg.what = 100;
						msg.obj = mScorm.getCourse_sco_id();
						MyApplication.getHandler(mScorm.getCourse_sco_id())
								.sendMessage(msg);
					}
				}
				mProgressbar.setProgress(i);
				mProgressbar.setMax(100);
			}
			// Progress is saved even when no bar is registered for the id.
			dbHelper.updateDownloadCourseProgress(mScorm.getCourse_sco_id(), i);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// On success the record becomes 5, the handler and views are told, and the next
			// waiting record is tried.
			dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 5);
			if (MyApplication.getHandler(mScorm.getCourse_sco_id()) != null) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = mScorm.getCourse_sco_id();
				MyApplication.getHandler(mScorm.getCourse_sco_id())
						.sendMessage(msg);
			}
			setViewStatus(mScorm.getCourse_sco_id(), 5);
			onNewDownLoad();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the record becomes 4 and the queue moves on to the next waiting record.
			dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 4);
			setViewStatus(mScorm.getCourse_sco_id(), 4);
			onNewDownLoad();
		}
	}

	/**
	 * data下载监控回调
	 * 
	 */
	private class DataRequestCallBack extends RequestCallBack<File> {
		private Course mCourse;
		private Scorm mScorm;

		public DataRequestCallBack(Course mCourse, Scorm mScorm) {
			this.mCourse = mCourse;
			this.mScorm = mScorm;
		}

		@Override
		public void onStart() {
			super.onStart();
			// Sets status 2 again when the request really starts. onPostExecute later requires
			// this same status.
			dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 2);
			setViewStatus(mScorm.getCourse_sco_id(), 2);

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			File targetFile = responseInfo.result;
			// Unzipping runs only for an HTTP 200 with a result file. Any other response leaves
			// the record in status 2 and starts nothing further.
			if (responseInfo.statusCode == 200 && targetFile != null) {
				// 解压完毕后在onPostExecute中继续下载课件
				new UnZipTask(mCourse, mScorm).execute(targetFile
						.getAbsolutePath());
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure the record becomes 6, the zip path is removed recursively, and the queue
			// moves on.
			dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(), 6);
			String dataPath = MyApplication.getDataZipPath(
					mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0]);
			FileUtils.deleteRecursive(new File(dataPath));
			setViewStatus(mScorm.getCourse_sco_id(), 6);
			onNewDownLoad();

		}
	}

	/**
	 * 解压任务类
	 * 
	 * 
	 */
	private class UnZipTask extends AsyncTask<String, Void, Integer> {
		private Course mCourse;
		private Scorm mScorm;

		public UnZipTask(Course mCourse, Scorm mScorm) {

			this.mCourse = mCourse;
			this.mScorm = mScorm;

		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread. It returns 1 when ZipUtils.unzip finishes and 0 when it
			// throws.
			int STATUS = 0;
			try {
				ZipUtils.unzip(params[0]);
				STATUS = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return STATUS;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 1) {
				// The media download starts only if the record is still in status 2. If
				// downloadCourse changed the status during the download or unzip, nothing more is
				// started.
				if (dbHelper.DownloadStatus(mScorm
						.getCourse_sco_id()) == 2) {
					Log.e("解压", "解压完成");
 				 	downloadataToVideo(
							mCourse.getCourseware_type(),
							mScorm, mCourse);
				}
			} else {
				// An unzip failure gets the same cleanup as a failed zip download, plus a toast.
				dbHelper.updateDownloadCourseStatus(mScorm.getCourse_sco_id(),
						6);
				String dataPath = MyApplication.getDataZipPath(
						mCourse.getCourse_no(), mScorm.getSco_url().split("/")[0]);
				FileUtils.deleteRecursive(new File(dataPath));
				setViewStatus(mScorm.getCourse_sco_id(), 6);
				Toast.makeText(MyApplication.getInstance(), "下载数据文件出错",
						Toast.LENGTH_SHORT).show();
				onNewDownLoad();
			}
		}
	}

}
