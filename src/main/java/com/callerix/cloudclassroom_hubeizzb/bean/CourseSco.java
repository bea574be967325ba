package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * One course of the study_sync upload; the field names are the wire keys.
 */
public class CourseSco {
	private int course_id;
	private List<Scorm_data> scorm_data;

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setScorm_data(List<Scorm_data> scorm_data) {
		this.scorm_data = scorm_data;
	}

}
