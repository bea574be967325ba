/*
 * Pairs a block title with a list of Teacher entries, both read through getters only.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * The recommended teachers.
 */
public class RecommendTeacher {
	private String category_name;
	private List<Teacher> teacher;

	public String getCategory_name() {
		return category_name;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}

}
