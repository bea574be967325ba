package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table download_resource: the download state of one resource. id is assigned by the database.
 * progress is written by raw SQL only.
 */
public class Download_resource {
	private int id;
	private String resource_id;
	private int status;// 下载状态
	private String create_time;
	private int progress;// 下载进度

	public String getResource_id() {
		return resource_id;
	}

	public int getStatus() {
		return status;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
