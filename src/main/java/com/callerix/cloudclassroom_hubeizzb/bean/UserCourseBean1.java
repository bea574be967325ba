package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of user_course.do, read with its items as User_Course (see UserCourseBean).
 */
public class UserCourseBean1 {
	private List<User_Course> user_course;

	public List<User_Course> getUser_course() {
		return user_course;
	}

}
