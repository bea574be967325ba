/*
 * Describes one mini-read item of a course and the study progress stored on it. It mirrors Scorm's
 * fields but keeps position and session time as strings. It is Serializable, so it can be carried
 * inside a Directory.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.io.Serializable;

/**
 * A mini-read item of a course (imsmanifest item). id is assigned by the database.
 * Unlike Scorm, lesson_location and session_time are strings here.
 */
public class MiniRead implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * No accessor reads or writes id in this class.
	 */
	private int id;
	private int course_id;
	private String sco_id;
	private String sco_name;
	private String sco_url;
	private String course_sco_id;
	private int type;// 1 组 2 子项
	/**
	 * group_id is a string, matching sco_id's type rather than the int id.
	 */
	private String group_id;
	/**
	 * Duration and course_id have setters but no getters here.
	 */
	private int duration;
	private int learn_times;
	/**
	 * Kept as a string, so a caller moving it into Scorm's int lesson_location must parse it
	 * first. A null or empty value has no numeric meaning there.
	 */
	private String lesson_location;
	private String last_learn_time;
	/**
	 * Also a string, so the same parsing is needed before it is used as Scorm's int session_time.
	 */
	private String session_time;

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public String getLast_learn_time() {
		return last_learn_time;
	}

	public int getLearn_times() {
		return learn_times;
	}

	public String getLesson_location() {
		return lesson_location;
	}

	public String getSco_id() {
		return sco_id;
	}

	public String getSco_name() {
		return sco_name;
	}

	public String getSco_url() {
		return sco_url;
	}

	public String getSession_time() {
		return session_time;
	}

	public int getType() {
		return type;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setLast_learn_time(String last_learn_time) {
		this.last_learn_time = last_learn_time;
	}

	public void setLearn_times(int learn_times) {
		this.learn_times = learn_times;
	}

	public void setLesson_location(String lesson_location) {
		this.lesson_location = lesson_location;
	}

	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}

	public void setSco_name(String sco_name) {
		this.sco_name = sco_name;
	}

	public void setSco_url(String sco_url) {
		this.sco_url = sco_url;
	}

	public void setSession_time(String session_time) {
		this.session_time = session_time;
	}

	public void setType(int type) {
		this.type = type;
	}

}
