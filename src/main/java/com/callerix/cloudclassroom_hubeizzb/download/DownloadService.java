package com.callerix.cloudclassroom_hubeizzb.download;

import android.content.Context;

import app.data.LearningDatabase;

/**
 * Holds the one ResourceDownloader of the process.
 */
public class DownloadService {

	private static ResourceDownloader downloader;
	/** The user database the downloader was made with; a new login makes a new downloader. */
	private static LearningDatabase downloaderDb;

	public static synchronized ResourceDownloader getDownloader(Context context) {
		LearningDatabase db = LearningDatabase.getInstance(context);
		if (downloader == null || db != downloaderDb) {
			downloader = new ResourceDownloader(context.getApplicationContext());
			downloaderDb = db;
		}
		return downloader;
	}
}
