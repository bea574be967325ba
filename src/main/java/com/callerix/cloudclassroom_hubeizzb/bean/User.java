/*
 * Holder of the login reply's user: five private fields have getters only, while
 * need_update_password and message are public fields with no accessors.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * The user of the login reply.
 */
public class User {
	private int id;
	private String uuid;
	private int status;// 1 正常
	private String realname;
	private String avatar;
	public int need_update_password;
	public String message;

	public String getAvatar() {
		return avatar;
	}

	public int getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public int getStatus() {
		return status;
	}

	public String getUuid() {
		return uuid;
	}

}
