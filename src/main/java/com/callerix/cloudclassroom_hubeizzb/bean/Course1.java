/*
 * Holds one lesson of a teaching-schedule day: times, name, lecturer, introduction and location as
 * strings, plus an integer position. Each field is filled through its setter, and most can be read
 * back through a getter.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * One lesson of a teaching-schedule day (see TCourse).
 */
public class Course1 {
	private String course_date;
	/**
	 * Position of the lesson within its day, kept as an int, unlike the other fields.
	 */
	private int sort;
	/**
	 * Start and end times stay as the strings given, so nothing here parses or orders them.
	 */
	private String startTime;
	private String endTime;
	private String course_name;
	private String lecturer;
	private String introduction;
	private String location;

	public String getCourse_name() {
		return course_name;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLocation() {
		return location;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}

	public void setCourse_name(String course_name) {
		this.course_name = course_name;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

}
