package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * A section of a course menu (menu.xml); menu is null when it has no children.
 */
public class CourseMenu {
	private String title;
	private String pos;// 时间点
	private List<CourseMenuChild> menu;

	public List<CourseMenuChild> getMenu() {
		return menu;
	}

	public String getPos() {
		return pos;
	}

	public String getTitle() {
		return title;
	}

	public void setMenu(List<CourseMenuChild> menu) {
		this.menu = menu;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
