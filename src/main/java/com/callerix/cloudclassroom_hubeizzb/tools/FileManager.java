/*
 * Returns the image directory as the save path, adding a trailing slash only when the SD card is
 * mounted.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

import app.util.SdCardUtils;

public class FileManager {
    public static String getSaveFilePath() {
        if (SdCardUtils.isSdCardMounted()) {
            return MyApplication.getImageDir()+"/";
        } else
            return MyApplication.getImageDir();
    }
}
