package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table class_course: a course of a class. id is assigned by the database.
 */
public class Class_Course {
	private int id;
	private int class_id;
	private int course_id;

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

}
