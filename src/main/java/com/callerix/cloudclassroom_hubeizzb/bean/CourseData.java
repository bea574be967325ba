package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Progress of one course in the study_sync reply.
 */
public class CourseData {
	private int course_id;
	private double progress;

	public int getCourse_id() {
		return course_id;
	}

	public double getProgress() {
		return progress;
	}

}
