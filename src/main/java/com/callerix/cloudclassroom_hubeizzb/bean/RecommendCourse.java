/*
 * One course in a recommended row, read through getters only. Course id and elective count are
 * ints, while name, creation time, lecturer and logo are strings.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A course of a recommended row.
 */
public class RecommendCourse {
	private int course_id;
	private String course_name;
	private String create_time;
	private String lecturer;
	private String logo2;
	private int elective_count;

	public int getCourse_id() {
		return course_id;
	}

	public String getCourse_name() {
		return course_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getElective_count() {
		return elective_count;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLogo2() {
		return logo2;
	}

}
