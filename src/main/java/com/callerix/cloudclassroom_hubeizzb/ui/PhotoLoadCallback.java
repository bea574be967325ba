/*
 * Handles the reply that PhotoLoader downloaded into the cache file. It parses new photos into
 * dataManager, reads the ids marked as deleted, and starts a zan count load. Mode 1 replaces the
 * shown list with the first cached page. Other modes remove deleted photos from the shown list,
 * add parsed photos that are not already present, and sort the list again. Success and failure
 * both end the grid's refresh state.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import com.callerix.cloudclassroom_hubeizzb.bean.MyPhotoComparator;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Collections;
import java.util.List;

class PhotoLoadCallback extends RequestCallBack<File> {

	/**
	 * The file the download was written to; it is the same path PhotoLoader passed to download.
	 */
	final String path;
	final PhotoLoader loader;

	@Override
	public void onSuccess(ResponseInfo<File> arg0) {

		List<Photo> photos = loader.activity.dataParser.parsePhotos(path,
				loader.activity.dataManager, loader.activity.relationId);

		int[] deletedIds = loader.activity.dataParser.deletePhotos(path,
				loader.activity.dataManager);
		loader.activity.loadZanCount();

		if (loader.mode == 1) {

			loader.activity.photos = loader.activity.dataManager.findRecentPhotos(
					loader.activity.pageSize, loader.activity.relationId);
			loader.activity.adapter.setPhotos(loader.activity.photos);
			loader.activity.pullRefreshGrid.onRefreshComplete();

		} else {
			if (deletedIds != null) {
				for (int i = 0; i < loader.activity.photos.size(); i++) {
					int id = loader.activity.photos.get(i).getId();
					// Stops at the first matching deleted id, so each photo is removed at most
					// once.
					for (int j = 0; j < deletedIds.length; j++) {
						if (id == deletedIds[j]) {
							loader.activity.photos.remove(i);
							// the next photo moved into index i
							i--;
							break;
						}
					}
				}
			}

			if (photos != null) {
				for (int i = 0; i < photos.size(); i++) {
					Photo photo = photos.get(i);
					// Uses Photo.equals, so a parsed photo equal to one already shown is not added
					// twice.
					if (!loader.activity.photos.contains(photo)) {
						loader.activity.photos.add(photo);
					}
				}
			}
			MyPhotoComparator comparator = new MyPhotoComparator();
			// The newly added photos are appended at the end, so the list is sorted again with
			// MyPhotoComparator before it is shown.
			Collections.sort(loader.activity.photos, comparator);
			loader.activity.adapter.setPhotos(loader.activity.photos);
			loader.activity.pullRefreshGrid.onRefreshComplete();
		}
	}

	@Override
	public void onFailure(HttpException arg0, String arg1) {
		loader.activity.pullRefreshGrid.onRefreshComplete();
	}

	PhotoLoadCallback(PhotoLoader loader, String path) {
		this.loader = loader;
		this.path = path;
	}
}
