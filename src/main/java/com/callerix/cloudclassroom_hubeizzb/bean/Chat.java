/*
 * Holds one chat message: sender id, name and avatar path, text, time string and group uuid.
 * Identity is the id alone, so equals and hashCode ignore every other field. ChatAdapter compares
 * user_id with the stored user id to decide which side a message is shown on.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Row of table chat. id is the server id and is stored as given; two chats with the same id are equal.
 */
public class Chat {
	private int id;
	private int user_id;
	private String realname;
	private String content;
	private String create_time;
	private String avatar;
	private String relation_id;// 群组uuid

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getRelation_id() {
		return relation_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRelation_id(String relation_id) {
		this.relation_id = relation_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null; two Chats with id 7 but different content count as equal,
		// so hash-based collections keep only one of them.
		return o instanceof Chat && ((Chat) o).id == id;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which keeps it consistent with equals.
		return id;
	}

}
