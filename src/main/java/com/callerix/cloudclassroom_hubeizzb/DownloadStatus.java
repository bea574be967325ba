/*
 * Integer codes 0 to 7 for a download's state; the trailing Chinese comments name each one,
 * including two mixed wait-and-pause states.
 */
package com.callerix.cloudclassroom_hubeizzb;

public class DownloadStatus {
    public static final int NO_DOWNLOAD=0;//未下载
    public static final int WAIT=1;//等待下载
    public static final int INIT=2;//初始化
    public static final int DOWNLOADING=3;//正在下载
    public static final int PAUSE=4;//下载暂停
    public static final int DOWNLOAD_COMPLETE=5;//下载完成
    public static final int WAIT_PAUSE=6;//等待暂停
    public static final int PAUSE_WAIT=7;//暂停等待
}
