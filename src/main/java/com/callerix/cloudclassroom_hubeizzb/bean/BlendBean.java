package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * Reply of system_time.do; the server time signs the following request.
 */
public class BlendBean {
	public String system_time;// 服务器时间

}
