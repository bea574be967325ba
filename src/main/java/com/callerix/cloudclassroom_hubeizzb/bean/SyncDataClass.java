/*
 * Wraps a list of SyncData under scorm_data; the list stays null until set.
 */
package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.List;

public class SyncDataClass {
	private List<SyncData> scorm_data;

	public List<SyncData> getScorm_data() {
		return scorm_data;
	}

	public void setScorm_data(List<SyncData> scorm_data) {
		this.scorm_data = scorm_data;
	}

}
