package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table download_course: the download state of one sco. id is assigned by the database.
 * progress is kept as a double column; callers read and write it as a float.
 */
public class Download_Course {
	private int id;
	private String course_sco_id;
	private int status;// 下载状态
	private String create_time;
	private String path;// 保存路径
	private double progress;// 下载进度

	public String getCourse_sco_id() {
		return course_sco_id;
	}

	public String getPath() {
		return path;
	}

	public int getStatus() {
		return status;
	}

	public void setCourse_sco_id(String course_sco_id) {
		this.course_sco_id = course_sco_id;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getProgress() {
		return (float) progress;
	}

}
