/*
 * Mutable holder for one discussion group's id, uuid, status, name, introduction and member count,
 * with a getter and setter for each field.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A discussion group.
 */
public class GroupList {
	private int id;
	/**
	 * The uuid is kept apart from the numeric id, and nothing here ties the two together.
	 */
	private String uuid;
	private int status;
	private String group_name;
	private String introduction;
	/**
	 * Member count as given, not worked out from any member list.
	 */
	private int user_count;

	public String getGroup_name() {
		return group_name;
	}

	public int getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getStatus() {
		return status;
	}

	public int getUser_count() {
		return user_count;
	}

	public String getUuid() {
		return uuid;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUser_count(int user_count) {
		this.user_count = user_count;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
