package com.callerix.cloudclassroom_hubeizzb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import app.util.AesPrefsUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The process singleton: screen size, the storage tree, the request-signing keys, the download
 * handler registry and the prompt flags.
 *
 * Storage tree, under the app's files dir, or its external files dir when prefs "config"
 * "isStorage" is false (DownloadLocationActivity) and external storage is mounted:
 *   download/&lt;course_no&gt;/&lt;sco folder&gt;   courseware (and its data.zip)
 *   resource/                          class resources
 *   img/                               photos and avatars
 *   cache/                             image cache files
 *   cache/&lt;user_id&gt;/                   downloaded json of the logged-in user
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static int screenWidth;
    private static int screenHeight;

    /** The request-signing pair; the signature is md5(key + secret + system_time). */
    private static final String SIGN_KEY = "ccr_android";
    private static final String SIGN_SECRET = "c7f3b1e09a6d4e52";

    public static String rootDir;
    public static File cacheDir;

    /** Download list handlers: slot 0 video rows, slot 1 "_mp3" rows. */
    private static Handler[] downloadHandlerSlots = new Handler[2];
    private static Handler messageHandler;

    /** 1 once the "downloading on mobile data" prompt has been answered. */
    public static int downloadDialogFlag;
    /** 1 once the "playing on mobile data" prompt has been answered. */
    public static int networkTipFlag;
    /** Set when the user allows downloads over mobile data. */
    public static boolean allowMobileNetwork;

    private static Course currentCourse;
    public static String currentUserId;

    public static Map<String, RoundProgressBar> progressBars = new HashMap<String, RoundProgressBar>();
    public static Map<String, ImageView> imageViews = new HashMap<String, ImageView>();
    public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();

    private WindowManager.LayoutParams floatLayoutParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        updateScreenSize();
        getRootDir();
        mkdirs(getDownloadDir());
        mkdirs(getResourceDir());
        mkdirs(getImageDir());
        mkdirs(getCachePath());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public WindowManager.LayoutParams getFloatLayoutParams() {
        return floatLayoutParams;
    }

    // ========== Screen ==========

    public static void updateScreenSize() {
        DisplayMetrics dm = instance.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /** Width of the 16:9 video box: the short side of the screen. */
    public static int getVideoWidth() {
        return Math.min(screenWidth, screenHeight);
    }

    // ========== Sign keys ==========

    public static String getSignKey() {
        return SIGN_KEY;
    }

    public static String getSignSecret() {
        return SIGN_SECRET;
    }

    /** The system_uuid, the first field of the stored user record. */
    public static String getUuid() {
        String info = AesPrefsUtils.getInfo(instance);
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        try {
            return AesPrefsUtils.aesDecrypt("AES_KEY_PLACEHOLDER", info).split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ========== Storage ==========

    private static String mkdirs(String path) {
        new File(path).mkdirs();
        return path;
    }

    /** The storage root, following the download location chosen in prefs. */
    public static String getRootDir() {
        SharedPreferences prefs = instance.getSharedPreferences("config", Context.MODE_PRIVATE);
        File root = null;
        if (!prefs.getBoolean("isStorage", true)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = instance.getExternalFilesDir(null);
        }
        if (root == null) {
            root = instance.getFilesDir();
        }
        rootDir = root.getAbsolutePath();
        cacheDir = new File(rootDir, "cache");
        return rootDir;
    }

    public static String getDownloadDir() {
        return getRootDir() + "/download";
    }

    public static String getCourseDir(String courseNo) {
        return getDownloadDir() + "/" + courseNo;
    }

    /** The folder of one SCO: the first segment of its sco_url under the course folder. */
    public static String getCourseDir(String courseNo, String scoFolder) {
        return getCourseDir(courseNo) + "/" + scoFolder;
    }

    /** The SCO's data.zip, unzipped in place into its folder. */
    public static String getDataZipPath(String courseNo, String scoFolder) {
        return getCourseDir(courseNo, scoFolder) + "/data.zip";
    }

    public static String getResourceDir() {
        return getRootDir() + "/resource";
    }

    public static String getImageDir() {
        return getRootDir() + "/img";
    }

    /** The image cache folder (CachePaths, FileUtils.getCacheSize). */
    public static String getCacheRootPath() {
        getRootDir();
        return mkdirs(cacheDir.getAbsolutePath());
    }

    /**
     * The downloaded json of the logged-in user: one folder per user_id under the cache folder,
     * which SetActivity's clear-cache keeps for the current user.
     */
    public static String getCachePath() {
        String userId = instance.getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("user_id", "no");
        return mkdirs(getCacheRootPath() + "/" + userId);
    }

    public static String getCachePath(String sub) {
        return mkdirs(getCachePath() + "/" + sub);
    }

    // ========== Handlers ==========

    public void setHandler(Handler handler, int type) {
        downloadHandlerSlots[type] = handler;
    }

    /** The list handler for a course_sco_id; callers send what=100 with the id. */
    public static Handler getHandler(String courseScoId) {
        return downloadHandlerSlots[courseScoId.endsWith("_mp3") ? 1 : 0];
    }

    /** The playing screen's handler: 998/999 bring up its mobile-network prompt. */
    public static void setMessageHandler(Handler handler) {
        messageHandler = handler;
    }

    public static Handler getMessageHandler() {
        return messageHandler;
    }

    // ========== Flags ==========

    public static void setDownloadDialogFlag(int flag) {
        downloadDialogFlag = flag;
    }

    public static void setNetworkTipShown(int flag) {
        networkTipFlag = flag;
    }

    public static void setAllowMobileDownload(boolean allow) {
        allowMobileNetwork = allow;
    }

    // ========== Current course ==========

    public static void setCurrentCourse(Course course) {
        currentCourse = course;
    }

    public static Course getCurrentCourse() {
        return currentCourse;
    }
}
