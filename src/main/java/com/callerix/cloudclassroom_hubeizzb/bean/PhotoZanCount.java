/*
 * Pairs a photo id with its updated like count in a plain holder with getters, setters and no
 * checks.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * New like count of one photo.
 */
public class PhotoZanCount {
	private int id;
	private int zan_count;

	public int getId() {
		return id;
	}

	public int getZan_count() {
		return zan_count;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}

}
