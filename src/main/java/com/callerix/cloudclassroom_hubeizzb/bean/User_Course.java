package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table user_course: the user's enrolment in one course. id is assigned by the database.
 * progress is kept as a double column; callers read and write it as a float.
 */
public class User_Course {
	private int id;
	private int course_id;
	private int status;// 0 未完成 1 已完成
	private String complete_year;
	private String elective_time;
	private double progress;
	private int assign_id;

	public int getCourse_id() {
		return course_id;
	}

	public int getStatus() {
		return status;
	}

	public void setAssign_id(int assign_id) {
		this.assign_id = assign_id;
	}

	public void setComplete_year(String complete_year) {
		this.complete_year = complete_year;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setElective_time(String elective_time) {
		this.elective_time = elective_time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getProgress() {
		return (float) progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

}
