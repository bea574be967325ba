/*
 * Mutable holder for one of the user's classes. Each private field has a setter, and each one
 * except sign_limit also has a getter. class_type has no accessors and is read or written directly
 * as a field. No method validates or converts a value, so start, end and the int fields hold
 * exactly what was set.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A class of the user. class_type is a public field.
 */
public class User_Class {
	private int id;
	private String uuid;
	private String class_name;
	private String training_type;
	private String start;
	private String end;
	private String introduction;
	private int class_exam;
	private int sign_open;
	private int sign_limit;
	/**
	 * The accessors keep this spelling too (getSingn_verify, setSingn_verify), so any code that
	 * looks the field up by name must use singn_verify.
	 */
	private int singn_verify;
	public int class_type;

	public int getClass_exam() {
		return class_exam;
	}

	public String getClass_name() {
		return class_name;
	}

	public String getEnd() {
		return end;
	}

	public int getId() {
		return id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public int getSign_open() {
		return sign_open;
	}

	public int getSingn_verify() {
		return singn_verify;
	}

	public String getStart() {
		return start;
	}

	public String getTraining_type() {
		return training_type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setClass_exam(int class_exam) {
		this.class_exam = class_exam;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setSign_limit(int sign_limit) {
		this.sign_limit = sign_limit;
	}

	public void setSign_open(int sign_open) {
		this.sign_open = sign_open;
	}

	public void setSingn_verify(int singn_verify) {
		this.singn_verify = singn_verify;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public void setTraining_type(String training_type) {
		this.training_type = training_type;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
