/*
 * Read-only holder for the recommendation reply: status code, the big and small recommendation
 * lists, one teacher block and the category list. Each is exposed through a getter and is null
 * unless filled in.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

/**
 * Reply of recommend.do.
 */
public class Recommend {
	private int status;// 返回状态码
	private List<RecommendBig> recommend_big;
	private List<RecommendSmall> recommend_small;
	private RecommendTeacher recommend_teacher;
	private List<Recommend_Category> category;

	public List<Recommend_Category> getCategory() {
		return category;
	}

	public List<RecommendBig> getRecommend_big() {
		return recommend_big;
	}

	public List<RecommendSmall> getRecommend_small() {
		return recommend_small;
	}

	public RecommendTeacher getRecommend_teacher() {
		return recommend_teacher;
	}

	public int getStatus() {
		return status;
	}

}
