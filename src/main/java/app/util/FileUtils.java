/*
 * Helpers for reading, sizing, naming, deleting and checking files, plus size formatting and a
 * JSON object check. Cache sizing starts from MyApplication.getCacheRootPath() and recurses
 * through getDirectorySize; dirPath is fixed from MyApplication.rootDir when the class loads.
 */
package app.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 文件操作类
 */
public class FileUtils {

    /**
     * Computed once at class load, so a later change to rootDir is not reflected here.
     */
    public static String dirPath = MyApplication.rootDir + "/";

    /**
     * @param filePath 地址
     * @return 读取内容
     * @Description: 读取文件内容
     */
    public static String readFileToString(String filePath) {
        File file = new File(filePath);
        String content = "";
        // A directory yields "" without any read.
        if (file.isDirectory()) {

        } else {
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);

                String line = "";
                // Each line gets "\n" appended, so "a\r\nb" comes back as "a\nb\n"; a missing file
                // leaves content "", and a read error resets it to "".
                while ((line = buffreader.readLine()) != null)
                    content += line + "\n";
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                e.printStackTrace();
                content = "";
            }
        }
        return content;
    }

    /**
     * @param file 删除对象
     * @Description: 级联删除文件夹
     */
    public static void deleteRecursive(File file) {
        if (file.isFile()) { //判断是否是文件
            file.delete();   //删除文件
        } else if (file.isDirectory()) { //否则如果它是一个目录
            // Children go first because File.delete() fails on a non-empty directory; a null
            // listing still attempts the delete.
            File[] files = file.listFiles(); //声明目录下所有的文件 files[];
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) { //遍历目录下所有的文件
                    deleteRecursive(files[i]); //把每个文件用这个方法进行迭代
                }
                file.delete(); // 加了这句，不仅可以删除指定目录下的文件，也能同时删除指定目录。
            }
        }
    }

    /**
     * @return 当前时间
     * @Description: 获取当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * @Description: 获取文件大小
     */
    public static long getFileSize(File file) {
        // Missing paths and directories both give 0.
        if (file.exists() && file.isFile()) {
            return file.length();
        } else {
            return 0;
        }
    }

    /**
     * @param location 给定地址
     * @return 文件名
     * @Description: 获取文件名
     */
    public static String getFileName(String location) {
        // "a/b.mp4" gives "b.mp4", "a/b/" gives "b" because split drops trailing empties, and a
        // name without "/" such as "b.mp4" gives "".
        String[] strs = location.split("/");

        if (strs.length > 1) {
            return strs[strs.length - 1];
        } else {
            return "";
        }
    }

    /**
     * 应用运行过程中缓存的大小
     */
    public static long getCacheSize() {
        File dirFile = new File(MyApplication.getCacheRootPath());
        if (!dirFile.exists()) {
            // Creating the directory first makes listFiles return an array, so getDirectorySize
            // does not meet a null listing at the top.
            dirFile.mkdirs();
        }
        File tempFile = new File(dirFile.getAbsolutePath());
        long homeLength = 0;
        try {
            // An exception anywhere in the walk leaves homeLength at 0, discarding any partial
            // count.
            homeLength = getDirectorySize(new File(tempFile.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homeLength;
    }

    /**
     * 获取文件夹大小
     */
    public static long getDirectorySize(File file) {
        long size = 0;
        // listFiles is null for a non-directory or unreadable one, and the loop then throws
        // NullPointerException to the caller.
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getDirectorySize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    /**
     * 获取文件夹大小，出现异常返回已统计的大小
     *
     * @return length(long)
     */
    public static long getDirectorySizeSafe(File file) {
        long size = 0;
        // Each recursion level catches its own exception and returns what it counted so far, so
        // one unreadable subfolder loses only its own remainder.
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirectorySizeSafe(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * @param length 长度
     * @return 格式大小
     * @Description: 格式化文件大小
     */
    @SuppressWarnings("BigDecimalMethodWithoutRoundingCalled")
    public static String formatFileSize(double length) {
        final float KB = 1024.0f;
        String fileSize;

        // Only the number is returned, with no unit; e.g. 1536 bytes is 1.5 KB and rounds half up
        // to "2", and anything under 1024 bytes returns "". Callers must apply the same 1024
        // thresholds to know the unit.
        double kb = length / KB;

        if (kb < 1) {
            fileSize = "";
        } else {
            double mb = kb / KB;

            if (mb < 1) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(kb));
                fileSize = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "";
            } else {
                double gb = mb / KB;

                if (gb < 1) {
                    BigDecimal bigDecimal = new BigDecimal(Double.toString(mb));
                    fileSize = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
                            .toPlainString() + "";
                } else {
                    double tb = gb / KB;
                    if (tb < 1.0) {
                        BigDecimal bigDecimal = new BigDecimal(Double.toString(gb));
                        fileSize = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "";
                    } else {
                        // The terabyte branch builds the BigDecimal straight from the double; the
                        // result is still rounded to a whole number.
                        BigDecimal bigDecimal = new BigDecimal(tb);
                        fileSize = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "";
                    }
                }
            }
        }
        return fileSize;
    }

    /**
     * @param path 文件路径
     * @return 文件是否存在
     * @Description: 判断文件是否存在
     */
    public static boolean fileExists(String path) {
        // A null path throws NullPointerException from the File constructor.
        File file = new File(path);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isValidJson(String string) {
        // Only JSON objects pass: "[1,2]" is rejected, as are null and "".
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(string);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
