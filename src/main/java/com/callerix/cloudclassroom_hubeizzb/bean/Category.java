package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * One category of a category group.
 */
public class Category {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
