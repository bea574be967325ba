/*
 * Groups one head Scorm with its child Scorm list, and likewise one head MiniRead with its
 * MiniRead list. Each field stays null until its setter runs. It is Serializable, and the Scorm
 * and MiniRead types it holds are Serializable too, so the whole group can be written out
 * together.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One group of a course directory: the group's sco and its children.
 */
public class Directory implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A group may carry Scorm data, MiniRead data or both, and nothing here requires either.
	 */
	private Scorm mScorm;
	private List<Scorm> mScorms;
	private MiniRead mMiniRead;
	private List<MiniRead> mMiniReads;

	public MiniRead getmMiniRead() {
		return mMiniRead;
	}

	public List<MiniRead> getmMiniReads() {
		return mMiniReads;
	}

	public Scorm getmScorm() {
		return mScorm;
	}

	public List<Scorm> getmScorms() {
		return mScorms;
	}

	public void setmMiniRead(MiniRead mMiniRead) {
		this.mMiniRead = mMiniRead;
	}

	public void setmMiniReads(List<MiniRead> mMiniReads) {
		this.mMiniReads = mMiniReads;
	}

	public void setmScorm(Scorm mScorm) {
		this.mScorm = mScorm;
	}

	public void setmScorms(List<Scorm> mScorms) {
		this.mScorms = mScorms;
	}

}
