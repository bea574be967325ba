package com.callerix.cloudclassroom_hubeizzb.bean;

import java.util.Comparator;

/**
 * Orders schedule days by date, earliest first. course_date is compared as a string, so it must
 * use one zero-padded pattern; days of the same date keep the server's sort order.
 */
public class MyCourseComparator implements Comparator<TCourse> {

	@Override
	public int compare(TCourse lhs, TCourse rhs) {
		int result = lhs.getCourse_date().compareTo(rhs.getCourse_date());
		if (result == 0) {
			result = lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
		}
		return result;
	}

}
