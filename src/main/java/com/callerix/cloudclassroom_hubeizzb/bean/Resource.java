/*
 * Holds one teaching resource's record: a string id, title, url, size, file name, relation,
 * category, browse count and document type. Fields are filled through setters, and a smaller set
 * is read back through getters.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table resource: a teaching resource. The id is the server's string id.
 */
public class Resource {
	private String id;
	private String title;
	private String url;
	/**
	 * Size is stored as text, so any arithmetic or sorting on it needs parsing first.
	 */
	private String size;
	private String create_time;
	/**
	 * Browse count can be set here but is not read back through any getter.
	 */
	private int browse_count;
	private int doc_type;// 文档类型
	/**
	 * File name is kept apart from title, so a display title and a stored file name can differ.
	 */
	private String file_name;
	private String relation_id;
	private String category;

	public int getDoc_type() {
		return doc_type;
	}

	public String getFile_name() {
		return file_name;
	}

	public String getId() {
		return id;
	}

	public String getSize() {
		return size;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setBrowse_count(int browse_count) {
		this.browse_count = browse_count;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setDoc_type(int doc_type) {
		this.doc_type = doc_type;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
