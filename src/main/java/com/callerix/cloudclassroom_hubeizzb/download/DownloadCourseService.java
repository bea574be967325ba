package com.callerix.cloudclassroom_hubeizzb.download;

import android.content.Context;

import app.data.LearningDatabase;

/**
 * Holds the one CourseDownloader (and the older DownloadCourseManager) of the process, so every
 * screen drives the same download queue.
 */
public class DownloadCourseService {

	private static DownloadCourseService instance;
	private static CourseDownloader downloader;
	/** The user database the downloader was made with; a new login makes a new downloader. */
	private static LearningDatabase downloaderDb;
	private static DownloadCourseManager downloadManager;

	private Context context;

	private DownloadCourseService(Context context) {
		this.context = context;
	}

	public static synchronized DownloadCourseService getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadCourseService(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized CourseDownloader getDownloader(Context context) {
		LearningDatabase db = LearningDatabase.getInstance(context);
		if (downloader == null || db != downloaderDb) {
			downloader = new CourseDownloader(context.getApplicationContext());
			downloaderDb = db;
		}
		return downloader;
	}

	public static synchronized DownloadCourseManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadCourseManager(context.getApplicationContext());
		}
		return downloadManager;
	}

	/**
	 * Called after a download was cancelled and its rows are about to go: the queue moves on to
	 * the next waiting download.
	 */
	public void stopDownloads() {
		getDownloader(context).resumeNextDownload();
	}
}
