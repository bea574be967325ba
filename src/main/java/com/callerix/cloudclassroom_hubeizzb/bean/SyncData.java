/*
 * Holds one learning-progress record for a course unit: session time, last learn time, learn
 * count, lesson location and sco_id. The getters and setters store values as given, with no
 * checks. Int fields stay 0 and strings stay null until set.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

public class SyncData {
	private int session_time;// 本次学习时长
	/**
	 * Kept as a plain string, so no date format is parsed or checked here.
	 */
	private String last_learn_time;
	private int learn_times;
	private int lesson_location;
	private String sco_id;// 课程

	public String getLast_learn_time() {
		return last_learn_time;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public int getLesson_location() {
		return lesson_location;
	}

	public String getSco_id() {
		return sco_id;
	}

	public int getSession_time() {
		return session_time;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public void setLesson_location(int lesson_location) {
		this.lesson_location = lesson_location;
	}

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public void setSession_time(int session_time) {
		this.session_time = session_time;
	}

}
