package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of a course list or course detail request.
 */
public class CourseBean {
	private int status;// 返回状态码
	private List<Course> course;

	public List<Course> getCourse() {
		return course;
	}

	public int getStatus() {
		return status;
	}

}
