/*
 * Builds year and month option lists that count years from 2010 up to the current year in
 * descending order, and formats today, the current time or an offset day as text.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	public static String[] Arr_SubjectDate(){
		// 获取当前年
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		int length_year = endYear - 2010;
		// Two extra slots: index 0 holds 全部 and indexes 1 to n+1 hold the years newest first, so
		// with the current year two after 2010 the result is 全部, that year, the year before, and
		// 2010.
		String[] category_years = new String[length_year + 2];
		for (int i = 0; i < length_year + 2; i++) {
			if (i == 0) {
				category_years[0] = "全部";
			} else {
				category_years[length_year + 2 - i] = (i-1+2010)+""; // 从2010年开始算起
			}
		}
		return category_years;
	}
	
	/**
	 * 获取年
	 */
	public static String[] Arr_YearsDate(){
		// 获取当前年
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		int length_year = endYear - 2010;
		// Index length_year - i receives 2010 + i, so index 0 is the current year and the last
		// index is 2010.
		String[] years = new String[length_year + 1];
		for (int i = 0; i < length_year + 1; i++) {
			years[length_year - i ] = (i+2010) + ""; // 从2010年开始算起
		}
		return years;
	}
	
	public static String[] Arr_YearsDate1(){
		// 获取当前年
		int endYear = Calendar.getInstance().get(Calendar.YEAR);
		int length_year = endYear - 2010;
		// The array is one slot larger than the loop fills: the years go to indexes 1 to n+1
		// newest first, and index 0 stays null.
		String[] years = new String[length_year + 2];
		for (int i = 0; i < length_year + 1; i++) {
			years[length_year + 1  - i ] = (i+2010) + ""; // 从2010年开始算起
		}
		return years;
	}
	
	/**
	 * 获取月
	 */
	public static String[] Arr_MonthDate(){
		// 获取当前月
		int endYear = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int length_month = endYear;
		String[] cal_month = new String[length_month];
		String j;
		for (int i = 0; i < length_month; i++) {
			if((endYear - i) < 10){
				j = "0" + (endYear - i);
			}else{
				j = String.valueOf(endYear - i);
			}
			cal_month[i] = j; 
		}
		return cal_month;
	}
	
	/**
	 * 获取与今天相隔i天的日期
	 */
	public static String getBetweenTime(int i){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateformat1=new SimpleDateFormat("yyyy-MM-dd");
		// Adding to DAY_OF_MONTH rolls over month and year ends, and a negative i goes back in
		// time.
		calendar.add(Calendar.DAY_OF_MONTH, i);
		String date=dateformat1.format(calendar.getTime());
		return date;
	}

	/**
	 * 获取当前日期
	 */
	public static String getdate() {
		    Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			return sdf.format(date);
	}
	
	/**
	 * 获取当前时间 保留到秒
	 */
	public static String getCurrentTime() {
		    Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(date);
	}

}
