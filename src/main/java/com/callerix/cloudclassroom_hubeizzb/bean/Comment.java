/*
 * Holds one course comment: its id, author name and avatar path, text, time string and a double
 * score. Getters are its only methods.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * One comment on a course.
 */
public class Comment {
	private int id;
	private String realname;
	private String comment;
	private String create_time;
	private String avatar;
	private double score;// 评分

	public String getAvatar() {
		return avatar;
	}

	public String getComment() {
		return comment;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public double getScore() {
		return score;
	}

}
