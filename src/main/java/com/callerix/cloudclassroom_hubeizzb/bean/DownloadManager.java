package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * One group of the download manager: a course and its scos.
 */
public class DownloadManager {
	private Course mCourse;
	private List<Scorm> mScorms;

	public Course getmCourse() {
		return mCourse;
	}

	public List<Scorm> getmScorms() {
		return mScorms;
	}

	public void setmCourse(Course mCourse) {
		this.mCourse = mCourse;
	}

	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}

}
