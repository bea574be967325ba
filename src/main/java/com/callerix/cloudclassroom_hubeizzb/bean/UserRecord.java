/*
 * Carries a user's study-period figures plus a status code. Every period figure is held as a
 * String, so any sum or comparison needs parsing by the caller. total_period is stored on its own
 * and is not computed from the other fields here.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

public class UserRecord {
	private String class_course_period; // 线下面授
	private String elective_period; // 选修学时
	private String plan_period; // 年度培训计划完成学时
	private String required_period; // 必修学时
	/**
	 * The only int field; it reads 0 if never set.
	 */
	private int status; // 返回码
	private String total_period; // 总共学时

	public String getClass_course_period() {
		return class_course_period;
	}

	public String getElective_period() {
		return elective_period;
	}

	public String getPlan_period() {
		return plan_period;
	}

	public String getRequired_period() {
		return required_period;
	}

	public int getStatus() {
		return status;
	}

	public String getTotal_period() {
		return total_period;
	}

	public void setClass_course_period(String class_course_period) {
		this.class_course_period = class_course_period;
	}

	public void setElective_period(String elective_period) {
		this.elective_period = elective_period;
	}

	public void setPlan_period(String plan_period) {
		this.plan_period = plan_period;
	}

	public void setRequired_period(String required_period) {
		this.required_period = required_period;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotal_period(String total_period) {
		this.total_period = total_period;
	}

}
