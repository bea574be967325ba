package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of a subject list request.
 */
public class SubjectBean {
	private int status;// 返回状态码
	private List<Subject> subject;

	public int getStatus() {
		return status;
	}

	public List<Subject> getSubject() {
		return subject;
	}

}
