/*
 * Holds a title and a src string for one child entry, with getters and setters and no other logic.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A child entry of a CourseNav.
 */
public class CourseNavchild {
	private String title;
	private String src;

	public String getSrc() {
		return src;
	}

	public String getTitle() {
		return title;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
