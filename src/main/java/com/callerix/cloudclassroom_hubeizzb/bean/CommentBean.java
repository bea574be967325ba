package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of the comment list: all comments plus the user's own one (null when absent).
 */
public class CommentBean {
	private int status;// 返回状态码
	private List<Comment> comment;
	private Comment mycomment;

	public List<Comment> getComment() {
		return comment;
	}

	public Comment getMycomment() {
		return mycomment;
	}

	public int getStatus() {
		return status;
	}

}
