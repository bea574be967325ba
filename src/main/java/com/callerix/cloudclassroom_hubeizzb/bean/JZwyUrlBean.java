package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Reply of zwy_login.do: the signed study-site url, or a message.
 */
public class JZwyUrlBean {
	public int status;
	public String url;
	public String message;

}
