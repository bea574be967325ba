package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table notice. id is the server id and is stored as given.
 */
public class Notice {
	private int id;
	private String uuid;
	private String content;
	private String create_time;
	private int is_read;// 0 未读 1 已读

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public int getIs_read() {
		return is_read;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
