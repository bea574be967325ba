package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table channel: a course listed in a channel (1 new, 2 hot, 3 test). id is assigned by the database.
 */
public class Channel {
	private int id;
	private int channel_id;
	private int course_id;
	private int sn;// 排序

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public void setCourse_id(int course_id) {
		this.course_id = course_id;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

}
