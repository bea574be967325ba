/*
 * Base activity that subclasses inherit their shared setup from. onCreate registers the activity
 * with ActivityStack, gathers screen size, preferences, the server client, course database,
 * downloader and image loader, then restores the logged-in user from encrypted storage into the
 * public user fields. onStart reloads that user. On Wi-Fi it resumes pending course downloads.
 * When the app is in the foreground and none of four course or download screens is on top, it runs
 * a study sync and a version check in AsyncTasks. Accepting an update downloads the APK, compares
 * its signatures with the installed app's, and installs or deletes it.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.data.LearningDatabase;

import app.util.ActivityHolder;
import app.util.ActivityStack;
import app.util.AesPrefsUtils;
import app.util.ApkInstaller;
import app.util.BitmapLoader;
import app.util.CourseDataParser;
import app.util.DialogUtils;
import app.util.JsonUtils;
import app.util.ServerClient;
import app.util.SignatureUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    public FragmentManager fragmentManager;
    public LayoutInflater layoutInflater;

    public Context context;
    public Context appContext;
    public Activity activity;
    public MyApplication app;
    public ActivityStack activityTracker;
    public Dialog loadingDialog;
    public int screenHeight;
    public int screenWidth;

    public DbUtils db;
    public LearningDatabase dataManager;
    public ServerClient apiClient;
    public BitmapUtils imageLoader;

    /**
     * Filled by loadUserInfo from the decrypted stored record. userId first comes from the
     * "config" preference in onCreate and is overwritten when a record exists.
     */
    public String userId;
    public String userNo;
    public String userName;
    public String userToken;
    public String userType;
    public String userAvatar;

    public SharedPreferences prefs;
    public CourseDataParser dataParser;
    public CourseDownloader downloadManager;
    public ActivityHolder dialogHelper;

    public String pendingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        appContext = getApplicationContext();
        if (context == null || activity == null || appContext == null) {
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activityTracker = ActivityStack.getInstance();
        // Paired with the remove in onDestroy.
        activityTracker.push(this);
        app = (MyApplication) this.getApplication();
        screenWidth = MyApplication.getScreenWidth();
        screenHeight = MyApplication.getScreenHeight();
        layoutInflater = getLayoutInflater();
        fragmentManager = getSupportFragmentManager();
        prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // The default "no" stays when no id is stored and no encrypted user record replaces it in
        // loadUserInfo.
        userId = prefs.getString("user_id", "no");
        apiClient = ServerClient.getInstance(context);
        dataParser = new CourseDataParser(activity);
        dataManager = LearningDatabase.getInstance(context);
        // db stays null when no database instance is returned. loadUserInfo writes through db, so
        // it must be called after this line.
        if(dataManager != null)db = dataManager.getDb();
        downloadManager = DownloadCourseService.getDownloader(activity);
        imageLoader = BitmapLoader.getBitmapUtils(context);
        loadUserInfo();
        dialogHelper = new ActivityHolder(activity);
        // Shared loading spinner for subclasses. The back key cancels it, but a touch outside does
        // not.
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.loading_dialog);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityTracker.remove(this);
    }

    /**
     * Decrypts the stored user record and splits it on ':' into the six user fields. If nothing is
     * stored, the fields keep their previous values. If decryption throws, the method returns
     * before any field is changed.
     */
    private void loadUserInfo() {
        String userInfo = AesPrefsUtils.getInfo(context);
        if (!TextUtils.isEmpty(userInfo)) {
            try {
                userInfo = AesPrefsUtils.aesDecrypt(
                        "AES_KEY_PLACEHOLDER", userInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // name:id:token:number:type:avatar
            String[] info = null;
            info = userInfo.split(":");
            userName = info[0];
            userId = info[1];
            userToken = info[2];
            userNo = info[3];
            userType = info[4];
            userAvatar = info[5];
            try {
                // Keeps the avatar column of this user's stored chat rows in step with the current
                // profile. A database error is only logged.
                db.execNonQuery(new SqlInfo("update chat set avatar=? where user_id = ?", userAvatar, userId));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Published so code outside this activity can read the logged-in id.
            MyApplication.currentUserId = userId;
        }
    }

    /**
     * Downloads the latest APK into the external cache as new.apk and drives the given progress
     * dialog while it does. The file is installed only if hasSameSignature accepts it; a failure
     * or a rejected file shows an error alert. It is started from the update button wired in
     * setDownloadPositiveButton.
     */
    public void downloadApk(final ProgressDialog progressDialog) {
        apiClient.getHttpUtils().download("http://www.learning-portal.example/tm/app/CloudClassRoom.apk",
                MyApplication
                        .getInstance().getExternalCacheDir()
                        + "/new.apk",
                new RequestCallBack<File>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        DialogUtils.showAlertDialog(activity, R.string.ser_err,
                                null);
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Max is reset only when the reported total differs. Both total and
                        // current are cast to int for the dialog.
                        if (progressDialog.getMax() != total) {
                            progressDialog.setMax((int) total);
                        }
                        progressDialog.setProgress((int) current);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> response) {
                        if (progressDialog != null
                                && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        File apk = new File(MyApplication.getInstance().getExternalCacheDir() + "/new.apk");
                        if (hasSameSignature(apk)) {
                            ApkInstaller.install(MyApplication.getInstance(), apk);
                        } else {
                            // A rejected file is removed from the cache before the error alert
                            // appears.
                            apk.delete();
                            DialogUtils.showAlertDialog(activity, R.string.ser_err,
                                    null);
                        }

                    }

                });
    }

    /**
     * Accepts the file only when it parses as an archive, has at least one signature, declares
     * this app's package name, and carries exactly the same set of signatures as the installed
     * app. Order and repeats do not matter because both sides become sets. Any exception gives
     * false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null
                    || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] own = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (own == null || own.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // true when this app's process is in the background
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningTasks = am.getRunningAppProcesses();
        for (RunningAppProcessInfo psInfo : runningTasks) {
            if (psInfo.processName.equals(context.getPackageName())) {
                if (psInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Compares the class name of the top activity of the most recent task with the given fully
     * qualified name. A null context or an empty name gives false.
     */
    private boolean isTopActivity(Context context, String activityClassName) {
        if (context != null && !TextUtils.isEmpty(activityClassName)) {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> forgroundActivities = am
                    .getRunningTasks(1);
            if (forgroundActivities != null && forgroundActivities.size() > 0) {
                ActivityManager.RunningTaskInfo topActivity = forgroundActivities
                        .get(0);
                if (activityClassName.equals(topActivity.topActivity
                        .getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls in subclasses see the newest
        // launch's extras, not the first one's.
        setIntent(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so the user fields reflect a login or profile change made while
        // this activity was stopped.
        loadUserInfo();
        if (apiClient.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
            // The downloader is fetched again for this activity before queued course downloads are
            // resumed.
            downloadManager = DownloadCourseService.getDownloader(activity);
            if (dataManager != null && dataManager.hasResumableDownloads()) {
                downloadManager.resumeNextDownload();
            }
        }
        // Sync and update checks are skipped while course detail, study, web video or download
        // screens are on top, and while the app is in the background.
        boolean isCourseDetailTop = isTopActivity(
                BaseActivity.this,
                "com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity");
        boolean isStudyTop = isTopActivity(this,
                "com.callerix.cloudclassroom_hubeizzb.ui.StudyCourseActivity");
        boolean isWebVideoTop = isTopActivity(this,
                "com.callerix.cloudclassroom_hubeizzb.ui.WebVideoActivity");
        boolean isDownloadTop = isTopActivity(this,
                "com.callerix.cloudclassroom_hubeizzb.ui.DownloadManagerActivity");
        if (!isAppInBackground(this) && !isCourseDetailTop && !isStudyTop
                && !isWebVideoTop && !isDownloadTop) {
            if (apiClient.isNetworkAvailable()) {
                // Study sync starts only when findScormsWithSession returns at least one record.
                // The version check runs whenever the network is available.
                if (dataManager.findScormsWithSession().size() > 0) {
                    new SyncDataTask().execute();
                }
                new CheckUpdateTask().execute();
            }
        }
    }

    /**
     * The "update" button shows the progress dialog first and then starts downloadApk, which fills
     * it in.
     */
    public void setDownloadPositiveButton(
            AlertDialog.Builder updateDialogBuilder,
            final ProgressDialog progressDialog) {
        updateDialogBuilder.setPositiveButton(R.string.update,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.show();
                        downloadApk(progressDialog);
                    }

                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Synchronously asks the server for its time and returns "time.signature", where the signature
     * is SignatureUtil.sign over the sign key, sign secret and time joined together. For example,
     * time 1700 gives "1700." followed by the signature of key+secret+"1700". Returns an empty
     * string on a non-200 status, on invalid JSON, or on any throwable. ChatRequestRunnable calls
     * it from a worker thread.
     */
    String fetchServerTime() {
        try {
            ResponseStream stream = ServerClient
                    .getInstance(MyApplication.getInstance())
                    .getHttpUtils()
                    .sendSync(HttpRequest.HttpMethod.POST,
                            "http://www.learning-portal.example/tm/device/system_time.do");
            if ((stream.getStatusCode() == 200)
                    && JsonUtils.isValidJson(stream.readString())) {
                Gson gson = new Gson();
                BlendBean bean = gson
                        .fromJson(stream.readString(), BlendBean.class);
                return (bean.system_time + "." + SignatureUtil.sign(
                        MyApplication.getSignKey() + MyApplication
                                .getSignSecret() + bean.system_time));
            } else {
                return "";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Supplies the versionName sent to the update check. A fixed fallback string is returned if
     * the package lookup fails.
     */
    private String getVersionName() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "版本号未知";
        }

    }

    /**
     * Asks the server whether a newer version exists. onPreExecute runs first on the main thread
     * and builds the progress dialog and a dialog builder whose positive button starts
     * downloadApk. doInBackground maps the reply to 0 (nothing to show), 1 (generic new-version
     * message) or 2 (server-supplied message), and onPostExecute shows the dialog for 1 and 2.
     */
    class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {
        private String resultMessage;
        private ProgressDialog progressDialog;
        private AlertDialog.Builder dialogBuilder;

        @Override
        protected Integer doInBackground(String... urls) {
            try {
                resultMessage = apiClient
                        .checkVersion(getVersionName());
            } catch (Exception e) {
                return 0;
            }
            // A reply of "1" or "1:" gives 1. A reply such as "1:Bug fixes" is longer than two
            // characters, so the text between the first and second colon becomes the message and 2
            // is returned. Any other reply, null, or an exception gives 0.
            if (resultMessage != null) {
                if (resultMessage.equals("1")
                        || resultMessage.startsWith("1:")) {
                    if (resultMessage.length() > 2) {
                        dialogBuilder.setMessage(resultMessage
                                .split(":")[1]);
                    } else {
                        return 1;
                    }
                    return 2;
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case 0:
                    break;
                case 1:
                    // Result 1 uses the app's own new-version string as the message.
                    dialogBuilder
                            .setMessage(
                                    activity.getResources().getString(
                                            R.string.new_version))
                            .create().show();
                    break;
                case 2:
                    dialogBuilder.create().show();
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("正在下载...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            dialogBuilder = new AlertDialog.Builder(activity);
            setDownloadPositiveButton(dialogBuilder, progressDialog);
        }

    }

    /**
     * Runs apiClient.syncStudy with the database and the current token and user id off the main
     * thread. Its result is always null and nothing follows on completion.
     */
    private class SyncDataTask extends AsyncTask<String, Integer, String> {
        String result = null;

        @Override
        protected String doInBackground(String... params) {
            apiClient.syncStudy(
                    dataManager, userToken, userId);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }
}
