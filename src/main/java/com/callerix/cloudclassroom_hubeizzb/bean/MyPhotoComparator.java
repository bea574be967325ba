package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.Comparator;

/**
 * Orders photos by id, newest first, like the photo queries (order by id desc).
 */
public class MyPhotoComparator implements Comparator<Photo> {

	@Override
	public int compare(Photo lhs, Photo rhs) {
		return lhs.getId() > rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
	}

}
