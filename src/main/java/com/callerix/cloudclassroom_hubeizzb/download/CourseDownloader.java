/*
 * Drives courseware downloads per course_sco_id as a status machine stored in LearningDatabase
 * rows, with a view refresh on each change. handleDownload is the entry point: it creates a
 * missing row, then pauses, queues or starts the item from its stored status, the network type and
 * the count of unfinished downloads. prepareDownload first fetches and unzips data.zip for type 3
 * courses lacking data.xml, and otherwise calls startDownload for the media file. The xUtils
 * callbacks then write status and progress and call resumeNextDownload, which starts one waiting
 * item if nothing is unfinished. Static maps, shared by every instance, hold each item's views and
 * its live HttpHandler.
 */
package com.callerix.cloudclassroom_hubeizzb.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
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
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.data.LearningDatabase;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.ServerClient;
import app.util.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloader {

	private LearningDatabase downloadDao;
	private ServerClient settings;
	private Animation spinAnimation;
	private DownloadButtonStatus viewUpdater;
	private Context context;
	/**
	 * Views registered per course_sco_id. These maps are static, so they outlive any single
	 * instance. updateStatusViews and onLoading skip ids that have no entry.
	 */
	public static Map<String, RoundProgressBar> progressBars = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> statusIcons = new HashMap<String, ImageView>();
	public static Map<String, ImageView> actionIcons = new HashMap<String, ImageView>();
	public static Map<String, TextView> statusTexts = new HashMap<String, TextView>();
	public static Map<String, TextView> percentTexts = new HashMap<String, TextView>();
	/**
	 * Latest HttpHandler per course_sco_id. downloadDataZip stores the zip transfer and
	 * startDownload later overwrites it with the media transfer, so a pause in handleDownload
	 * cancels whichever one is current.
	 */
	public static Map<String, HttpHandler<File>> handlers = new HashMap<String, HttpHandler<File>>();

	/**
	 * Package-private, so only classes in this package create instances. Each instance gets the
	 * shared database and ServerClient instances and its own DownloadButtonStatus.
	 */
	CourseDownloader(Context context) {
		this.context = context;
		this.downloadDao = LearningDatabase.getInstance(context);
		this.settings = ServerClient.getInstance(context);
		spinAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_rotation);
		// A linear interpolator keeps the rotation at constant speed.
		spinAnimation.setInterpolator(new LinearInterpolator());
		viewUpdater = new DownloadButtonStatus(context);
	}

	/**
	 * Marks the row 3 before requesting anything. It then builds the local path and the server URL
	 * from course_no, the first segment of sco_url and the file name for the courseware type.
	 * Example: sco_url "ab12/index.html" gives folder "ab12", so a type 2 course saves to
	 * getCourseDir(course_no, "ab12") + "/1.pdf". Any courseType other than 1, 2, 3 or 7 starts
	 * nothing and stores a null handler.
	 */
	private void startDownload(int courseType, Scorm scorm, Course course) {
		HttpUtils http = new HttpUtils();
		HttpHandler<File> handler = null;
		String url;
		String path;
		String course_no = course.getCourse_no();
		// Only the text before the first slash names the folder; a sco_url with no slash uses the
		// whole string.
		String sourchId = scorm.getSco_url().split("/")[0];
		downloadDao
				.updateCourseStatus(scorm.getCourse_sco_id(), 3);
		// Type 1 picks the video variant from the path saved in the download row when it was
		// created: 1.mp4 is checked first, then 1_L.mp4, and anything else gets 1_H.mp4.
		if (courseType == 1) {
			Download_Course download_course = downloadDao.findDownloadCourse(scorm
					.getCourse_sco_id());
			MyApplication.getCourseDir(course_no, sourchId);

			// 查看文件路径中是否包含视频文件地址
			if (download_course.getPath().contains("1.mp4")) {
				path = MyApplication.getCourseDir(course_no,
						scorm.getSco_url().split("/")[0])
						+ "/" + "1.mp4";
				url = "http://www.training-portal.example/tm/course/"
						+ course_no
						+ "/"
						+ scorm.getSco_url().split("/")[0]
						+ "/"
						+ "1.mp4";
			} else if (download_course.getPath().contains("1_L.mp4")) {

				path = MyApplication.getCourseDir(course_no,
						scorm.getSco_url().split("/")[0])
						+ "/" + "1_L.mp4";
				url = "http://www.training-portal.example/tm/course/"
						+ course_no
						+ "/"
						+ scorm.getSco_url().split("/")[0]
						+ "/"
						+ "1_L.mp4";
			} else {
				path = MyApplication.getCourseDir(course_no,
						scorm.getSco_url().split("/")[0])
						+ "/" + "1_H.mp4";
				url = "http://www.training-portal.example/tm/course/"
						+ course_no
						+ "/"
						+ scorm.getSco_url().split("/")[0]
						+ "/"
						+ "1_H.mp4";
			}
			// The true argument turns on xUtils auto-resume. The media file is not deleted
			// beforehand, so a paused transfer can continue from its partial length.
			handler = http.download(HttpRequest.HttpMethod.POST, url, path, null, true,
					new CoursewareCallback(course, scorm));
		} else if (courseType == 2) {
			path = MyApplication.getCourseDir(course_no, scorm.getSco_url().split("/")[0])
					+ "/" + "1.pdf";
			url = "http://www.training-portal.example/tm/course/" + course_no + "/"
					+ scorm.getSco_url().split("/")[0] + "/" + "1.pdf";
			handler = http.download(HttpRequest.HttpMethod.POST, url, path, null, true,
					new CoursewareCallback(course, scorm));
		} else if (courseType == 3) {
			path = MyApplication.getCourseDir(course_no, scorm.getSco_url().split("/")[0])
					+ "/" + "1.mp3";
			url = "http://www.training-portal.example/tm/course/" + course_no + "/"
					+ scorm.getSco_url().split("/")[0] + "/" + "1.mp3";
			handler = http.download(HttpRequest.HttpMethod.POST, url, path, null, true,
					new CoursewareCallback(course, scorm));
		} else if (courseType == 7) {
			// Type 7 fetches 1.mp3 for ids ending in _mp3; any other id gets the same video choice
			// as type 1.
			Download_Course download_course = downloadDao
					.findDownloadCourse(scorm.getCourse_sco_id());
			if (scorm.getCourse_sco_id().endsWith("_mp3")) {
				path = MyApplication.getCourseDir(course_no,
						scorm.getSco_url().split("/")[0])
						+ "/" + "1.mp3";
				url = "http://www.training-portal.example/tm/course/"
						+ course_no
						+ "/"
						+ scorm.getSco_url().split("/")[0]
						+ "/"
						+ "1.mp3";
			} else {
				MyApplication.getCourseDir(course_no, scorm.getSco_url().split("/")[0]);

				// 查看文件路径中是否包含视频文件地址
				if (download_course.getPath().contains("1.mp4")) {
					path = MyApplication.getCourseDir(course_no,
							scorm.getSco_url().split("/")[0])
							+ "/" + "1.mp4";
					url = "http://www.training-portal.example/tm/course/"
							+ course_no
							+ "/"
							+ scorm.getSco_url().split("/")[0]
							+ "/"
							+ "1.mp4";
				} else if (download_course.getPath().contains("1_L.mp4")) {

					path = MyApplication.getCourseDir(course_no,
							scorm.getSco_url().split("/")[0])
							+ "/" + "1_L.mp4";
					url = "http://www.training-portal.example/tm/course/"
							+ course_no
							+ "/"
							+ scorm.getSco_url().split("/")[0]
							+ "/"
							+ "1_L.mp4";
				} else {
					path = MyApplication.getCourseDir(course_no,
							scorm.getSco_url().split("/")[0])
							+ "/" + "1_H.mp4";
					url = "http://www.training-portal.example/tm/course/"
							+ course_no
							+ "/"
							+ scorm.getSco_url().split("/")[0]
							+ "/"
							+ "1_H.mp4";
				}
			}
			handler = http.download(HttpRequest.HttpMethod.POST, url, path, null, true,
					new CoursewareCallback(course, scorm));
		}

		// Overwrites any earlier handler for this id, including the data.zip one.
		handlers.put(scorm.getCourse_sco_id(), handler);
	}

	// 处理下载状态
	public void handleDownload(String courseScoId) {
		// Get the current download status from the downloads table
		String courseNo = "";
		// A status of -1 means no row exists, so one is created before the status is read again
		// below.
		String scoUrl = "";
		int status = downloadDao.getDownloadStatusOrDefault(courseScoId);

		downloadDao.countUnfinishedCourses();

		// If download status was missing, then we need to create a new record
		if (status == -1) {
			// New rows start at status 0, with the current time and the file path the download
			// will use; startDownload reads this path back to choose the video variant.
			Download_Course download_course = new Download_Course();
			download_course.setCourse_sco_id(courseScoId);
			download_course.setStatus(0);
			download_course.setCreate_time(DateUtils.getCurrentDateTime());
			// 设置文件目录
			Course course = downloadDao.findCourseByScorm(courseScoId);
			Scorm scorm = downloadDao.findScormByScoId(courseScoId);
			String path = null;
			courseNo = course.getCourse_no();
			// The folder is the first segment of sco_url, the same key startDownload and
			// downloadDataZip use.
			scoUrl = scorm.getSco_url().split("/")[0];

			int type = course.getCourseware_type();
			// Type 2 gets 1.pdf. Type 3, and type 1 or 7 ids ending in _mp3, get 1.mp3. Other type
			// 1 and 7 items get a video file, and any other type saves a null path.
			if (type == 1
					|| type == 7
					|| type == 3) {
				if (!courseScoId.endsWith("_mp3")
						&& type != 3) {
					path = MyApplication.getCourseDir(courseNo, scoUrl) + "/1.mp4";
					// The preference decides only when the course's definition is 1: key 1 gives
					// 1_L.mp4, key 2 (the default) 1.mp4, and key 3 1_H.mp4. Any other key, or any
					// other definition, keeps 1.mp4.
					int key = context.getSharedPreferences("config", 0).getInt(
							"key", 2);
					int definitionStatus = course.getDefinition();
					if (definitionStatus == 1) {
						if (key == 1) {
							path = MyApplication.getCourseDir(courseNo, scoUrl) + "/1_L.mp4";
						} else if (key == 2) {
							path = MyApplication.getCourseDir(courseNo, scoUrl) + "/1.mp4";
						} else if (key == 3) {
							path = MyApplication.getCourseDir(courseNo, scoUrl) + "/1_H.mp4";
						}
					}
				} else {
					path = MyApplication.getCourseDir(courseNo, scoUrl) + "/1.mp3";

				}

			} else if (type == 2) {
				path = MyApplication.getCourseDir(courseNo, scoUrl) + "/1.pdf";
			}
			download_course.setPath(path);
			downloadDao.saveDownloadCourse(download_course);
		}

		// Re-read so a row created above is seen as 0. Branches: 3 pauses to 4; 7 becomes 4; 1
		// becomes 6. With network type 1, statuses 0 or 6, and 4, are queued when another download
		// is unfinished and started otherwise. Every remaining case starts at once.
		status = downloadDao.getDownloadStatusOrDefault(courseScoId);

		// If download is in progress, pause it
		if (status == 3) {
			// The row and the views move to 4 whether or not a handle existed.
			HttpHandler<File> handler = handlers.get(courseScoId);
			if (handler != null) {
				handler.cancel();
			}
			downloadDao
					.updateCourseStatus(courseScoId, 4);
			updateStatusViews(courseScoId, 4);

			// Pausing frees the slot, so with network type 1 one waiting item may start in its
			// place.
			if (settings.getNetworkType() == 1) {
				// Decide if another paused resource can be resumed
				resumeNextDownload();
			}

		} else if (status == 7) {
			// 7 is the queue mark set below for non-type-3 items; tapping a queued item drops it
			// to 4.
			downloadDao.updateCourseStatus(courseScoId, 4);
			updateStatusViews(courseScoId, 4);
		} else if (status == 1) {
			// 1 is the queue mark for type 3 items; tapping it drops the item to 6.
			downloadDao
					.updateCourseStatus(courseScoId, 6);
			updateStatusViews(courseScoId, 6);
		} else if (settings.getNetworkType() == 1
				&& (status == 6 || status == 0)) {

			// On this path any unfinished item blocks the start. This one is marked queued
			// instead, and its page handler, if registered, gets what 100 with the id so it
			// refreshes.
			int unfinished = downloadDao.countUnfinishedCourses();
			Course course = downloadDao.findCourseByScorm(courseScoId);
			if (unfinished >= 1) {
				// Type 3 items queue as 1 and all others as 7; the branches above undo these to 6
				// and 4 respectively.
				if (course.getCourseware_type() == 3) {
					downloadDao.updateCourseStatus(courseScoId, 1);
					updateStatusViews(courseScoId, 1);
				} else {
					downloadDao.updateCourseStatus(courseScoId, 7);
					updateStatusViews(courseScoId, 7);
				}

				// 通知对应页面刷新下载状态
				if (MyApplication.getHandler(courseScoId) != null) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = courseScoId;
					MyApplication.getHandler(courseScoId).sendMessage(msg);
				}
			} else {
				// Go ahead and start the download
				prepareDownload(downloadDao.findCourseByDownload(courseScoId),
						downloadDao.findScormByCourseSco(courseScoId));
			}
		} else if (settings.getNetworkType() == 1
				&& status == 4) {

			// 判断是否存在正在下载
			if (downloadDao.countUnfinishedCourses() >= 1) {
				// Resuming a paused item while another is unfinished queues it as 7 whatever its
				// type, unlike the 0/6 branch.
				downloadDao.updateCourseStatus(courseScoId, 7);
				updateStatusViews(courseScoId, 7);
			} else {
				Course course = downloadDao.findCourseByDownload(courseScoId);
				Scorm scorm = downloadDao.findScormByCourseSco(courseScoId);
				prepareDownload(course, scorm);
			}

		} else {
			// Reached for statuses such as 2 or 5, and for 0, 4 and 6 when the network type is not
			// 1; the download starts with no check for other unfinished items.
			Course course = downloadDao.findCourseByDownload(courseScoId);
			Scorm scorm = downloadDao.findScormByCourseSco(courseScoId);
			// Go ahead and start the download
			prepareDownload(course, scorm);
		}
	}

	// 开始第一次下载课件数据压缩包
	public void downloadDataZip(Course course, Scorm scorm) {

		// Always fetches data.zip afresh: any zip left from an earlier try is deleted before the
		// request. The row sits at 2 while the zip downloads and unzips.
		HttpUtils http = new HttpUtils();
		HttpHandler<File> handler;
		String url;
		String path;
		Download_Course download_course = new Download_Course();
		download_course.setCourse_sco_id(scorm.getCourse_sco_id());
		path = MyApplication.getDataZipPath(course.getCourse_no(),
				scorm.getSco_url().split("/")[0]);
		File file = new File(path);
		file.delete();

		downloadDao
				.updateCourseStatus(scorm.getCourse_sco_id(), 2);// 数据初始化
		url = "http://www.training-portal.example/tm/course/" + course.getCourse_no() + "/"
				+ scorm.getSco_url().split("/")[0] + "/" + "data.zip";
		// DataZipCallback chains to DataUnzipTask, which calls startDownload once the zip is
		// unpacked.
		handler = http.download(HttpRequest.HttpMethod.POST, url, path, null, true,
				new DataZipCallback(course, scorm));
		// Stored so a pause lookup by id finds this transfer until startDownload replaces it.
		handlers.put(scorm.getCourse_sco_id(), handler);

	}

	// 课件准备下载 判断是否需要第一次下载压缩包
	public void prepareDownload(Course course, Scorm scorm) {
		// Tells the page for this id, if it registered a handler, to refresh with what 100 before
		// anything starts.
		if (MyApplication.getHandler(scorm.getCourse_sco_id()) != null) {
			Message msg = new Message();
			msg.what = 100;
			msg.obj = scorm.getCourse_sco_id();
			MyApplication.getHandler(scorm.getCourse_sco_id()).sendMessage(msg);
		}

		int courseType = course.getCourseware_type();

		// Only type 3 courses whose folder lacks data.xml fetch data.zip first. All other courses,
		// and type 3 ones that already have data.xml, go straight to startDownload.
		boolean flag = fileExists(MyApplication.getCourseDir(course.getCourse_no(),
				scorm.getSco_url().split("/")[0])
				+ "/" + "data.xml");
		downloadDao.getResourceStatus(scorm.getCourse_sco_id());

		if (!(flag) && course.getCourseware_type() == 3) {
			downloadDataZip(course, scorm);
		} else {
			startDownload(courseType, scorm, course);
		}

	}

	/**
	 * Returns false both for a missing file and when the check throws, so callers cannot tell the
	 * two apart.
	 */
	public boolean fileExists(String file1) {
		try {
			File file = new File(file1);
			if (!file.exists()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Takes the first row from findDownloadsToResume and starts it only when
	 * countUnfinishedCourses is below 1. If that row's course or scorm cannot be found, the row is
	 * deleted and the method calls itself to try the next one.
	 */
	public void resumeNextDownload() {
		List<Download_Course> downloads = downloadDao.findDownloadsToResume();
		if (downloads != null && downloads.size() > 0) {
			String course_sco_id = downloads.get(0).getCourse_sco_id();
			Course course = downloadDao.findCourseByDownload(course_sco_id);
			Scorm scorm = downloadDao.findScormByCourseSco(course_sco_id);

			if (course != null && scorm != null) {
				// Only start when nothing else is downloading
				int unfinished = downloadDao.countUnfinishedCourses();
				if (unfinished < 1) {
					prepareDownload(course, scorm);
				}
			} else {
				try {
					downloadDao.getDb().delete(
							Download_Course.class,
							WhereBuilder.b("course_sco_id", "=",
									course_sco_id));
				} catch (DbException e) {
					e.printStackTrace();
				}
				resumeNextDownload();
			}
		}
	}

	/**
	 * Each paused row (4 or 6) goes through handleDownload, so it is started or queued exactly as
	 * a tap would; finished and running rows are left alone.
	 */
	public void resumeAllDownloads() {
		List<Download_Course> downloads = downloadDao.findPausedDownloads();
		if (downloads != null && downloads.size() > 0) {
			for (int i = 0; i < downloads.size(); i++) {
				String course_sco_id = downloads.get(i).getCourse_sco_id();
				Course course = downloadDao.findCourseByDownload(course_sco_id);
				Scorm scorm = downloadDao.findScormByCourseSco(course_sco_id);
				// Rows whose course or scorm is gone are deleted, and resumeNextDownload is tried
				// after each deletion.
				if (course != null && scorm != null) {
					this.handleDownload(scorm.getCourse_sco_id());
				} else {
					try {
						downloadDao.getDb().delete(
								Download_Course.class,
								WhereBuilder.b("course_sco_id", "=",
										course_sco_id));
					} catch (DbException e) {
						e.printStackTrace();
					}
					resumeNextDownload();
				}

			}
		}
	}

	/**
	 * Pushes one status into every view registered for the id, using a different
	 * DownloadButtonStatus setter per view kind. Ids with no registered views do nothing, so this
	 * can run for items no page is showing.
	 */
	public void updateStatusViews(String course_sco_id, int status) {

		// Action icon
		ImageView actionIcon = actionIcons.get(course_sco_id);
		if (actionIcon != null) {
			viewUpdater.setImageView(actionIcon, status);
		}

		// Status icon
		ImageView actionIcon1 = statusIcons.get(course_sco_id);
		if (actionIcon1 != null) {
			viewUpdater.setProgressBar(actionIcon1, status);
		}

		// Percent Text
		TextView percentText = percentTexts.get(course_sco_id);
		if (percentText != null) {
			viewUpdater.setTextView(percentText, status);
		}

		// Progress bar
		RoundProgressBar progressBar = progressBars.get(course_sco_id);
		if (progressBar != null) {
			viewUpdater.setRoundProgressBar(course_sco_id, progressBar, status);
		}

		// Status text
		TextView statusText = statusTexts.get(course_sco_id);
		if (statusText != null) {
			viewUpdater.setTextSize(statusText, status, course_sco_id);

		}

	}

	/**
	 * Follows the data.zip transfer. The row is held at 2 while it runs; on failure it goes to 6
	 * and the partial zip is removed; on a 200 response the file is handed to DataUnzipTask.
	 */
	private class DataZipCallback extends RequestCallBack<File> {
		private Course course;
		private Scorm scorm;

		public DataZipCallback(Course course, Scorm scorm) {
			this.course = course;
			this.scorm = scorm;
		}

		@Override
		public void onFailure(HttpException exception, String error) {

			// Failure marks 6 rather than 4, and resumeNextDownload lets another waiting item take
			// the slot.
			downloadDao.updateCourseStatus(scorm.getCourse_sco_id(), 6);
			// 删除下载失败的文件
			String path = MyApplication.getDataZipPath(course.getCourse_no(),
					scorm.getSco_url().split("/")[0]);
			File file = new File(path);
			FileUtils.deleteRecursive(file);

			updateStatusViews(scorm.getCourse_sco_id(), 6);
			resumeNextDownload();

		}

		@Override
		public void onStart() {
			super.onStart();
			downloadDao.updateCourseStatus(scorm.getCourse_sco_id(), 2);
			updateStatusViews(scorm.getCourse_sco_id(), 2);

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			File downloadFile = responseInfo.result;
			// Any other status code, or a missing file, starts no unzip and leaves the row at 2.
			if (responseInfo.statusCode == 200 && downloadFile != null) {
				new DataUnzipTask(course, scorm)
						.execute(new String[] { downloadFile.getAbsolutePath() });
			}
		}

	}

	// 解压数据文件 是否解压成功 成功继续下载
	private class DataUnzipTask extends AsyncTask<String, Void, Integer> {

		private Course course;
		private Scorm scorm;

		public DataUnzipTask(Course course, Scorm scorm) {
			this.course = course;
			this.scorm = scorm;
		}

		/**
		 * Runs off the UI thread; onPostExecute then runs on the UI thread, where status and views
		 * are changed.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// 1 means the unzip finished without throwing; any exception leaves 0 and is only
			// printed.
			int isUnzipSuccess = 0;
			try {
				ZipUtils.unzip(params[0]);
				isUnzipSuccess = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isUnzipSuccess;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// 解压成功
			if (result == 1) {
				// 在此做判断，是不是被暂停吧
				if (downloadDao.getDownloadStatus(scorm.getCourse_sco_id()) == 2) {
					// Continues only if the row is still 2, so a status change made while
					// unzipping keeps the media download from starting.
					startDownload(course.getCourseware_type(), scorm, course);
				}
			} else {
				// A failed unzip is handled like a failed zip download: row 6, zip deleted, views
				// updated, a toast shown and the next waiting item tried.
				downloadDao.updateCourseStatus(scorm.getCourse_sco_id(), 6);

				// 删除下载失败的文件
				String path = MyApplication.getDataZipPath(course.getCourse_no(),
						scorm.getSco_url().split("/")[0]);
				File file = new File(path);
				FileUtils.deleteRecursive(file);

				updateStatusViews(scorm.getCourse_sco_id(), 6);
				Toast.makeText(MyApplication.getInstance(), "下载数据文件出错",
						Toast.LENGTH_SHORT).show();
				resumeNextDownload();
			}

		}

	}

	/**
	 * Follows the media-file transfer: onStart marks 3, onLoading writes the percent, onSuccess
	 * marks 5 and onFailure marks 4. Success and failure both call resumeNextDownload.
	 */
	private class CoursewareCallback extends RequestCallBack<File> {
		private Course course;
		private Scorm scorm;
		/**
		 * Lets onLoading send the what-100 refresh once per transfer, on the first progress report
		 * that finds both a progress bar and a page handler.
		 */
		private boolean firstProgress = true;

		public CoursewareCallback(Course course, Scorm scorm) {
			this.course = course;
			this.scorm = scorm;
		}

		@Override
		public void onFailure(HttpException exception, String error) {
			// Failure lands on 4, the value handleDownload uses for a pause, so a later tap
			// restarts the item from there.
			downloadDao.updateCourseStatus(scorm.getCourse_sco_id(), 4);

			updateStatusViews(scorm.getCourse_sco_id(), 4);
			resumeNextDownload();

		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);

			int progress = 0;
			if (total > 0) {
				// The percent is computed in long arithmetic before the cast: current 512 and
				// total 2048 give 51200 / 2048 = 25. A total of 0 or less leaves it at 0.
				progress = (int) (current * 100 / total);
			}
			// Get the progress bar for the resource and update it
			RoundProgressBar progressBar = progressBars.get(scorm
					.getCourse_sco_id());
			if (progressBar != null) {

				if (MyApplication.getHandler(scorm.getCourse_sco_id()) != null) {
					if (firstProgress) {
						firstProgress = false;
						Message msg = new Message();
						msg.what = 100;
						msg.obj = scorm.getCourse_sco_id();
						MyApplication.getHandler(scorm.getCourse_sco_id())
								.sendMessage(msg);
					}
				}
				progressBar.setProgress(progress);
				progressBar.setMax(100);
			}
			// The database gets every progress value, even when no progress bar is registered for
			// the id.
			downloadDao.updateCourseProgress(scorm.getCourse_sco_id(), progress);

		}

		@Override
		public void onStart() {
			super.onStart();
			downloadDao
					.updateCourseStatus(scorm.getCourse_sco_id(), 3);
			updateStatusViews(scorm.getCourse_sco_id(), 3);

		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {

			downloadDao
					.updateCourseStatus(scorm.getCourse_sco_id(), 5);
			if (MyApplication.getHandler(scorm.getCourse_sco_id()) != null) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = scorm.getCourse_sco_id();
				MyApplication.getHandler(scorm.getCourse_sco_id()).sendMessage(msg);
			}
			updateStatusViews(scorm.getCourse_sco_id(), 5);
			resumeNextDownload();
		}

	}

}
