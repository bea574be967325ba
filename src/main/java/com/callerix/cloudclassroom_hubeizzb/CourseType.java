/*
 * Integer codes for course kinds; the values run 1 to 7 with 4 unassigned, so they are not
 * contiguous.
 */
package com.callerix.cloudclassroom_hubeizzb;

public class CourseType {
    public static final int SINGLEVIDEO = 1;
    public static final int PDFCOURSE = 2;
    public static final int STUDYCOURSE=3 ;
    public static final int WEBCOURSE=5;
    public static final int SINGLEANDSPLIT=6;
    public static final int NEW_LESSON=7;
}
