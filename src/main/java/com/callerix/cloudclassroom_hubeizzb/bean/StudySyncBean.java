/*
 * Wraps the upload body with a status value. It has setters only, so it is built and written out
 * but never read back here.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Root of the study_sync upload.
 */
public class StudySyncBean {
	private int status;
	private StudySync study_sync;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStudy_sync(StudySync study_sync) {
		this.study_sync = study_sync;
	}

}
