/*
 * Write-only body of the study_sync upload: a datatime string, a digest, the user id and the
 * per-course sco progress. All of it is set through setters and sent under the field names as
 * keys.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Body of the study_sync upload.
 */
public class StudySync {
	private String datatime;
	private String digest;
	private String user_id;
	private List<CourseSco> course;

	public void setCourse(List<CourseSco> course) {
		this.course = course;
	}

	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

}
