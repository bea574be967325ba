/*
 * Holds the reply status and its list of Teacher entries, read through getters only.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of teacher.do.
 */
public class TeacherMore {
	private int status;// 返回状态码
	private List<Teacher> teacher;

	public int getStatus() {
		return status;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}

}
