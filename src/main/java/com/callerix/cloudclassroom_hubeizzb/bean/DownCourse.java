package com.callerix.cloudclassroom_hubeizzb.bean;

/**
 * A course as shown in course lists: a Course plus the local selection flag.
 */
public class DownCourse extends Course {
	private static final long serialVersionUID = 1L;

	private boolean flag;// 是否选中

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
