/*
 * Holds one teacher's profile and totals: avatar, short duty title, id, name, type, and course and
 * period counts. The getters and setters pass values through with no validation. Ints stay 0 and
 * strings null until set.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

public class Teacher {
	private String avatar;// 老师头像
	private String duty_title_short; // 职称
	private int id; // 老师ID
	private String teacher_name; // 老师姓名
	/**
	 * The type is a free string; no set of allowed values is checked here.
	 */
	private String teacher_type; // 老师类型
	/**
	 * Both totals are stored as given, not counted from any course list.
	 */
	private int total_course; // 课程数

	private int total_period; // 学时数

	public String getAvatar() {
		return avatar;
	}

	public String getDuty_title_short() {
		return duty_title_short;
	}

	public int getId() {
		return id;
	}

	public String getTeacher_name() {
		return teacher_name;
	}

	public String getTeacher_type() {
		return teacher_type;
	}

	public int getTotal_course() {
		return total_course;
	}

	public int getTotal_period() {
		return total_period;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setDuty_title_short(String duty_title_short) {
		this.duty_title_short = duty_title_short;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTeacher_name(String teacher_name) {
		this.teacher_name = teacher_name;
	}

	public void setTeacher_type(String teacher_type) {
		this.teacher_type = teacher_type;
	}

	public void setTotal_course(int total_course) {
		this.total_course = total_course;
	}

	public void setTotal_period(int total_period) {
		this.total_period = total_period;
	}

}
