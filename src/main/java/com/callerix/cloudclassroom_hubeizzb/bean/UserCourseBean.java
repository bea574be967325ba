package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of user_course.do, read with its items as Course (see UserCourseBean1).
 */
public class UserCourseBean {
	private int status;// 返回状态码
	private List<Course> user_course;

	public int getStatus() {
		return status;
	}

	public List<Course> getUser_course() {
		return user_course;
	}

}
