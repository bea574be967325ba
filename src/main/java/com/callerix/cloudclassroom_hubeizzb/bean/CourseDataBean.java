/*
 * Pairs a status code with a list of CourseData entries, one progress value per course id, read
 * through getters only.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Decrypted reply of study_sync.do.
 */
public class CourseDataBean {
	private int status;// 返回状态码
	private List<CourseData> course;

	public List<CourseData> getCourse() {
		return course;
	}

	public int getStatus() {
		return status;
	}

}
