/*
 * Reports true only when the external storage state equals MEDIA_MOUNTED; a read-only or removed
 * card gives false.
 */
package app.util;

import android.os.Environment;

/**
 * 功能: SD卡管理工具类
 */
public class SdCardUtils {

    /**
     * @return SD卡是否存在
     */
    public static boolean isSdCardMounted() {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

}
