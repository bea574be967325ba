package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * A navigation button of a course page; list is null when it has no children.
 */
public class CourseNav {
	private String name;
	private String src;
	private String action;
	private List<CourseNavchild> list;

	public String getAction() {
		return action;
	}

	public List<CourseNavchild> getList() {
		return list;
	}

	public String getName() {
		return name;
	}

	public String getSrc() {
		return src;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setList(List<CourseNavchild> list) {
		this.list = list;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
