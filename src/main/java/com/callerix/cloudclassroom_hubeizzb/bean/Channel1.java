/*
 * Holds one search channel: id, name, type and creation time. Only id and name have getters, while
 * channel_type and create_time can only be set.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A search channel.
 */
public class Channel1 {
	private int id;
	private String channel_name;
	private String channel_type;
	private String create_time;

	public String getChannel_name() {
		return channel_name;
	}

	public int getId() {
		return id;
	}

	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setId(int id) {
		this.id = id;
	}

}
