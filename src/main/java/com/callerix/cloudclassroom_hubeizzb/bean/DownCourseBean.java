package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of a course list request, read as DownCourse items.
 */
public class DownCourseBean {
	private int status;// 返回状态码
	private List<DownCourse> course;

	public List<DownCourse> getCourse() {
		return course;
	}

	public int getStatus() {
		return status;
	}

}
