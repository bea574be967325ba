/*
 * Holds one subject's id, name, creation time, total study time, type, two logos and course count,
 * with a getter and setter for each field and no other logic.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A subject (special topic).
 */
public class Subject {
	private int id;
	private String name;
	private String create_time;
	/**
	 * Counted in minutes, so 90 means one and a half hours; divide by 60 to show hours.
	 */
	private int total_period;// 总学时(分钟)
	private int type;
	private String logo1;
	private String logo2;
	/**
	 * Course count is stored as given, not worked out from any course list.
	 */
	private int course_count;

	public int getCourse_count() {
		return course_count;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public String getLogo1() {
		return logo1;
	}

	public String getLogo2() {
		return logo2;
	}

	public String getName() {
		return name;
	}

	public int getTotal_period() {
		return total_period;
	}

	public int getType() {
		return type;
	}

	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogo1(String logo1) {
		this.logo1 = logo1;
	}

	public void setLogo2(String logo2) {
		this.logo2 = logo2;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotal_period(int total_period) {
		this.total_period = total_period;
	}

	public void setType(int type) {
		this.type = type;
	}

}
