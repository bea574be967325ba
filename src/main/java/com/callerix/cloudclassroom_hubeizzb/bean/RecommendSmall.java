/*
 * Pairs a category name with its list of recommended courses, both read through getters and null
 * unless filled in.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * A recommended row of courses.
 */
public class RecommendSmall {
	private String category_name;
	private List<RecommendCourse> course;

	public String getCategory_name() {
		return category_name;
	}

	public List<RecommendCourse> getCourse() {
		return course;
	}

}
