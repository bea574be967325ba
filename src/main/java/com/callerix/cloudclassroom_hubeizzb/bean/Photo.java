/*
 * Holds one photo's record and its like state, and decides identity by id alone. Both equals and
 * hashCode use only id, so copies of a photo collapse to one in a set or match in a list whatever
 * their other fields hold.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.io.Serializable;

/**
 * Row of table photo. id is the server id and is stored as given; two photos with the same id are equal.
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String realname;
	private int zan_count;// 点赞数
	private String create_time;
	private int zan;// 1 已赞
	private String url;
	private int user_id;
	private String relation_id;

	public int getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getUrl() {
		return url;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getZan() {
		return zan;
	}

	public int getZan_count() {
		return zan_count;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}

	/**
	 * Two Photo objects with the same id are equal even when title, url or like count differ. A
	 * null or non-Photo argument returns false because instanceof fails.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Photo && ((Photo) o).id == id;
	}

	/**
	 * Returns id itself, which keeps hashCode consistent with equals; for example, two photos with
	 * id 42 both hash to 42.
	 */
	@Override
	public int hashCode() {
		return id;
	}

}
