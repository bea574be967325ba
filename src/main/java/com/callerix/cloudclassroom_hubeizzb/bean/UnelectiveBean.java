/*
 * Pairs a status code with a list of Unelective items; the list stays null until set.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

public class UnelectiveBean {
	private int status;// 返回状态码
	private List<Unelective> unelective;

	public int getStatus() {
		return status;
	}

	public List<Unelective> getUnelective() {
		return unelective;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUnelective(List<Unelective> unelective) {
		this.unelective = unelective;
	}

}
