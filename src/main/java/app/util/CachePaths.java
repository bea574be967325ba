package app.util;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

/**
 * 功能: 获取缓存路径
 */
public class CachePaths {

    /**
     * @return 缓存路径
     * @Description: 获取缓存路径，SDCard存在时路径以"/"结尾
     */
    public static String getCachePath() {
        if (SdCardUtils.isSdCardMounted()) {
            // sd is ok
            return MyApplication.getCacheRootPath() + "/";
        } else {
            return MyApplication.getCacheRootPath();
        }
    }
}
