package com.callerix.cloudclassroom_hubeizzb.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What AudioService plays: the course, its directory and the current sco.
 */
public class MediaPlaySerializable implements Serializable {
	private static final long serialVersionUID = 1L;

	public Course mCourser;
	public ArrayList<Directory> mElist;
	public Scorm mCurrentScorm;

	public MediaPlaySerializable(Course mCourser, ArrayList<Directory> mElist, Scorm mCurrentScorm) {
		this.mCourser = mCourser;
		this.mElist = mElist;
		this.mCurrentScorm = mCurrentScorm;
	}

}
