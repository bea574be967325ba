package com.callerix.cloudclassroom_hubeizzb.tools;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

public class FileManager {
    public static String getSaveFilePath() {
        if (CommonUtil.hasSDCard()) {
            return MyApplication.getImgDir()+"/";
        } else
            return MyApplication.getImgDir();
    }
}
