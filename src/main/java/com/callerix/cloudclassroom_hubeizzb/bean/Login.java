/*
 * Read-only holder of the login reply: status code, User object, system uuid and the class-teacher
 * flag as an int, each exposed through a getter.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Reply of login.do.
 */
public class Login {
	private int status;// 返回状态码
	private User user;
	private String system_uuid;
	private int is_class_teacher;

	public int getIs_class_teacher() {
		return is_class_teacher;
	}

	public int getStatus() {
		return status;
	}

	public String getSystem_uuid() {
		return system_uuid;
	}

	public User getUser() {
		return user;
	}

}
