/*
 * Read-only banner entry: an int type plus string fields for param, category, category name, url
 * and phone logo, exposed through getters with no setters.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A banner: type 1 course, 2 subject, 3 web page.
 */
public class RecommendBig {
	private int type;
	private String param;
	private String category;
	private String category_name;
	private String url;
	private String logo2_phone;

	public String getCategory() {
		return category;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getLogo2_phone() {
		return logo2_phone;
	}

	public String getParam() {
		return param;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

}
