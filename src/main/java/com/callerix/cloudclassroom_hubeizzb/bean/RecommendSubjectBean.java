/*
 * Holds the reply status and one Recommend_Category with its subjects, read through getters only.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Reply of recommend!subject.do.
 */
public class RecommendSubjectBean {
	private int status;// 返回状态码
	private Recommend_Category category;

	public Recommend_Category getCategory() {
		return category;
	}

	public int getStatus() {
		return status;
	}

}
