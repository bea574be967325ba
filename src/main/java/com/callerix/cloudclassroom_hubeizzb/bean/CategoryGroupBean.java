package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Category tree: groups, each with its categories. The list is null until Gson fills it.
 */
public class CategoryGroupBean {
	private int status;// 返回状态码
	private List<CategoryGroup> category_group;

	public List<CategoryGroup> getCategory_group() {
		return category_group;
	}

	public int getStatus() {
		return status;
	}

	public static class CategoryGroup {
		private List<Category> category;
		private String group_name;

		public List<Category> getCategory() {
			return category;
		}

		public String getGroup_name() {
			return group_name;
		}
	}

}
