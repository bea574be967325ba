/*
 * Formats byte counts and reports free and total space, either on primary external storage or on a
 * secondary volume found by getSdCardPath. Each size method multiplies StatFs block size by a
 * block count and passes the bytes to formatSize, which returns a number without a unit.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

/**
 * 文件名: StorageUtils.java
 * 功能: 存储设备工具类
 */
public class StorageUtils {

    /**
     * Shared formatters: "#0" prints whole numbers, "#0.#" at most one decimal.
     */
    private static DecimalFormat integerFormat = new DecimalFormat("#0");
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

    /**
     * @param size 文件大小
     * @param round 是否取整
     * @return 格式化字串
     * @Description: 格式化大小字串
     */
    public static String formatSize(long size, boolean round) {
        String result = "";
        DecimalFormat format = round ? integerFormat : decimalFormat;
        // Sizes from 1 to 1023 stay in bytes, while 0 and negatives fall to the next branch and
        // are divided by 1024, so 0 prints "0".
        if (size < 1024 && size > 0) {
            result = format.format((double) size) + "";
        } else if (size < 1048576) {
            double tmpSize = (double) size;
            tmpSize /= 1024;
            result = format.format(tmpSize) + "";
        } else if (size < 536870912) {
            double tmpSize = (double) size;
            tmpSize /= 1048576;
            result = format.format(tmpSize) + "";
        } else {
            double tmpSize = (double) size;
            tmpSize /= 1073741824;
            result = format.format(tmpSize) + "";
        }
        return result;
    }

    /**
     * @return 返回可用容量
     * @Description: SD卡或手机设备的可用容量
     */
    public static String getExternalAvailableSize() {
        StatFs fs = new StatFs(getExternalStoragePath());
        // The cast to long comes before the multiply; otherwise 4096-byte blocks times 1,000,000
        // blocks (4.096e9) would overflow int.
        long size = (long) fs.getBlockSize() * fs.getAvailableBlocks();
        return formatSize(size, false);
    }

    public static String getAvailableSize(Context context) {
        // getSdCardPath returns "" when no secondary volume exists, so check isSdCardAvailable
        // before calling; StatFs is otherwise given an empty path.
        String path = StorageUtils.getSdCardPath(context);
        StatFs fs = new StatFs(path);
        long size = (long) fs.getBlockSize() * fs.getAvailableBlocks();

        return formatSize(size, false);
    }

    /**
     * @return 返回SD卡路径
     * @Description: SD卡路径
     */
    public static String getSdCardPath(Context context) {
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);

        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        String sdCardPath = "";
        try {
            // getVolumePaths is not public API, so it is reached by reflection; getMethod throws
            // rather than returning null when it is missing, and the catch then yields "".
            Method getVolumePathsMethod = storageManager.getClass()
                    .getMethod("getVolumePaths");

            String[] volumePaths = null;

            if (getVolumePathsMethod != null) {
                volumePaths = (String[]) getVolumePathsMethod
                        .invoke(storageManager);

                for (int i = 0; i < volumePaths.length; i++) {
                    File f = new File(volumePaths[i]);
                    if (f != null) {
                        File[] files = f.listFiles();
                        if (files != null) {
                            // The first volume with readable, non-empty contents that is not the
                            // primary external storage directory is taken as the SD card, in the
                            // order getVolumePaths returns.
                            if (files.length > 0 && !path.equals(volumePaths[i])) {
                                return volumePaths[i];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdCardPath;
    }

    /**
     * @return 返回容量大小
     * @Description: SD卡或手机设备的总容量
     */
    public static String getExternalTotalSize() {
        StatFs fs = new StatFs(getExternalStoragePath());
        long size = (long) fs.getBlockSize() * fs.getBlockCount();
        return formatSize(size, false);
    }

    public static String getTotalSize(Context context) {
        String path = StorageUtils.getSdCardPath(context);
        StatFs fs = new StatFs(path);
        long size = (long) fs.getBlockSize() * fs.getBlockCount();
        return formatSize(size, false);
    }

    /**
     * @Description: SD卡是否可用
     */
    public static boolean isSdCardAvailable(Context context) {
        String path = StorageUtils.getSdCardPath(context);
        // True exactly when getSdCardPath found a secondary volume.
        if(path == null || TextUtils.isEmpty(path)) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * @return 路径
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * @Description: 判断外接存储设备是否存在
     */
    public static boolean isExternalStorageMounted() {
        // Same check as SdCardUtils.isSdCardMounted.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
}
