/*
 * Message codes as distinct ints; no two share a value, so one switch can branch on any of them,
 * and the Chinese comments give each one's purpose.
 */
package com.callerix.cloudclassroom_hubeizzb;

public class MsgPool {
    public static final int PROGRESS_CHANGED = 0 ;
    public static final int HOT_INFO_ROLL = 1 ;
    public static final int HIDE_CONTROLLERVIEW = 2 ;
    public static final int TIMING = 3 ;
    public static final int SINGLETIME=4;//计时
    public static final int HIDE_SINGLETIME=5;//隐藏计时框
    public static final int SHOW_SIZE=6;//显示课件的大小
    public static final int ISFROMUSER=7;//重新设置课件该列表
    /**
     * Codes jump from 7 to 10 here.
     */
    public static final int HIDEN_PDF_PAGE=10;//隐藏PDF
    public static final int STUDY_PROGRESS = 11 ;//学习进度
    public static final int UPDATE_XML_COMPLETE=12;//更新进度
    public static final int UPDATE_XML_ERR=13;//更新进度失败

}
