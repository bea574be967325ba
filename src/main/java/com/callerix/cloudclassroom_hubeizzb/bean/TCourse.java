/*
 * Groups courses under one course_date, with a sort value that is 0 unless set, a single Course1
 * and a list of Course1. The single item and the list are stored separately, and nothing keeps
 * them in step.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.ArrayList;

public class TCourse {
	private String course_date;// 课程日期
	private int sort = 0;// 排序
	private Course1 mCourse;
	private ArrayList<Course1> mCoursesList;

	public String getCourse_date() {
		return course_date;
	}

	public int getSort() {
		return sort;
	}

	public Course1 getmCourse() {
		return mCourse;
	}

	public ArrayList<Course1> getmCoursesList() {
		return mCoursesList;
	}

	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setmCourse(Course1 mCourse) {
		this.mCourse = mCourse;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through the
	 * getter.
	 */
	public void setmCoursesList(ArrayList<Course1> mCoursesList) {
		this.mCoursesList = mCoursesList;
	}
}
