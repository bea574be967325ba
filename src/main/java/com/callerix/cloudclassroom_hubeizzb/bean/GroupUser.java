/*
 * Holds one group member's profile as strings plus an int user id. It is Serializable, and every
 * field is a String or an int, so the whole object can be written as it is.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.io.Serializable;

/**
 * A member of a group, passed to PersonDetailActivity.
 */
public class GroupUser implements Serializable {
	/**
	 * Fixed at 1, so the serialized form's version check stays stable while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	private int user_id;
	private String realname;
	private String introduction;
	private String avatar;
	/**
	 * Sex is a free string, and no value is checked or limited here.
	 */
	private String sex;
	private String folk;// 民族
	private String email;
	/**
	 * Email and mobile are plain strings with no format check.
	 */
	private String mobile;

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	public String getFolk() {
		return folk;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRealname() {
		return realname;
	}

	public String getSex() {
		return sex;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFolk(String folk) {
		this.folk = folk;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

}
