/*
 * Holds a title and a position string for one entry under a section, with plain accessors.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * An entry under a CourseMenu section.
 */
public class CourseMenuChild {
	private String title;
	/**
	 * pos is kept as text, so any parsing is left to the caller.
	 */
	private String pos;

	public String getPos() {
		return pos;
	}

	public String getTitle() {
		return title;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
