/*
 * Talks to the learning-center server through one shared xUtils HttpUtils. It checks the app
 * version, reports the network state, and uploads locally stored study progress, then writes
 * course progress from the reply back into the database. Both the version check and the study
 * upload first fetch the server time from system_time.do to build a "signature" parameter from the
 * sign key, the secret and that time. The study upload is sent asynchronously. Its callback, not
 * syncStudy's return, applies the server's answer to the LearningDatabase and notifies the course
 * list and detail screens with message 301.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.data.LearningDatabase;
import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseData;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseDataBean;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseSco;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm_data;
import com.callerix.cloudclassroom_hubeizzb.bean.StudySync;
import com.callerix.cloudclassroom_hubeizzb.bean.StudySyncBean;
import com.callerix.cloudclassroom_hubeizzb.ui.ClassDetailActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseListActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ServerClient {
    /**
     * Created once by getInstance; the context of that first call is kept for all later network
     * queries.
     */
    private static ServerClient instance;
    private static HttpUtils httpUtils;
    Context context;
    /**
     * Holds "0" until a study-sync reply is handled, then that reply's decrypted text, or "0"
     * again on failure.
     */
    protected String syncResult = "0";

    private ServerClient(Context context) {
        this.context = context;
        // Replaces any HttpUtils stored in the static field, though getInstance constructs only
        // once.
        httpUtils = new HttpUtils();
    }

    public static ServerClient getInstance(Context context) {
        if (instance == null) {
            instance = new ServerClient(context);
        }
        return instance;
    }

    public HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    /**
     * Posts the version name with device "2" to version_check.do. Returns the response body, or
     * null on an empty body or an HTTP or I/O error.
     */
    public String checkVersion(String versionName) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("version", versionName);
        params.addBodyParameter("device", "2");
        try {
            ResponseStream stream = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils()
                    .sendSync(HttpRequest.HttpMethod.POST, "http://www.learning-center.example/tm/device/system_time.do");
            // The signature is added only on a 200 reply with valid JSON; any failure here is
            // printed and the version check still goes out unsigned.
            if (stream.getStatusCode() == 200 && JsonUtils.isValidJson(stream.readString())) {
                BlendBean bb = new Gson().fromJson(stream.readString(), BlendBean.class);
                // The signature is the server time, a dot, then SignatureUtil.sign over the sign
                // key, secret and that time concatenated.
                params.addBodyParameter("signature", bb.system_time + "." + SignatureUtil.sign(MyApplication.getSignKey() + MyApplication.getSignSecret() + bb.system_time));
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        try {
            ResponseStream stream = getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,
                    "http://www.learning-center.example/tm/device/version_check.do", params);
            if (stream.readString() != null) {
                return stream.readString();
            } else {
                return null;
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for no connection, 1 for a usable connection and 2 for a mobile-only connection
     * the app does not allow.
     */
    public int getNetworkType() {
        int NETWORK_NONE = 0;
        int NETWORK_WIFI = 1;
        int NETWORK_OTHER = 2;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo_MOBILE = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netWorkInfo_WIFI = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With both radios present, neither connected returns 0, and a connected mobile link
        // without allowMobileNetwork falls through to 2.
        if (netWorkInfo_MOBILE != null && netWorkInfo_WIFI != null) {
            if (!netWorkInfo_MOBILE.isConnected() && !netWorkInfo_WIFI.isConnected())
                return NETWORK_NONE;
            // a mobile connection counts as wifi when the app allows mobile networks
            if (netWorkInfo_WIFI.isConnected() || MyApplication.allowMobileNetwork) {
                return NETWORK_WIFI;
            }
        } else if (netWorkInfo_WIFI != null || netWorkInfo_MOBILE == null) {
            // Reached whenever there is no mobile info, whatever the wifi info: only a connected
            // wifi gives 1, and anything else, including both missing, gives 0.
            if (netWorkInfo_WIFI == null || !netWorkInfo_WIFI.isConnected())
                return NETWORK_NONE;
            return NETWORK_WIFI;
        } else {
            // no wifi on the device: mobile as above
            if (!netWorkInfo_MOBILE.isConnected())
                return NETWORK_NONE;
            if (MyApplication.allowMobileNetwork)
                return NETWORK_WIFI;
        }
        // Example: mobile connected, wifi off and allowMobileNetwork false ends here with 2.
        return NETWORK_OTHER;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Counts any active network, without checking whether it is connected.
        return info != null;
    }

    /**
     * Builds a progress report for each scorm the database has with a session, then encrypts,
     * signs and posts it to study_sync.do. It returns syncResult as it stands at that moment, so
     * callers see the initial "0" or the outcome of an earlier sync.
     */
    public String syncStudy(final LearningDatabase db, String path, String uid) {
        List<Scorm> cameScorms = db.findScormsWithSession();
        try {
            ResponseStream stream = getHttpUtils().sendSync(HttpRequest.HttpMethod.POST,
                    "http://www.learning-center.example/tm/device/datetime.do");
            // Any status other than 200 sends nothing and returns the current syncResult.
            if (stream.getStatusCode() == 200) {
                // The server's date-time string both stamps the report and goes into its digest,
                // together with path and the fixed salt.
                String date_time = stream.readString();
                StudySync studySync = new StudySync();
                studySync.setDatatime(date_time);
                String userName = "SIGN_SALT_PLACEHOLDER";
                String md5 = SignatureUtil.sign(date_time + path + userName);
                studySync.setDigest(md5);
                studySync.setUser_id(uid);
                List<CourseSco> courses = new ArrayList<>();
                List<Scorm_data> Scorm_data_items;
                // One CourseSco is built per scorm from findScormsWithSession, so a course with
                // several such scorms is listed once for each.
                for (int i = 0; i < cameScorms.size(); i++) {
                    CourseSco courseSco = new CourseSco();
                    int courseId = cameScorms.get(i).getCourse_id();
                    courseSco.setCourse_id(courseId);
                    List<Scorm> scormList = db.findStudiedScorms(courseId);
                    Scorm_data_items = new ArrayList<Scorm_data>();
                    for (int j = 0; j < scormList.size(); j++) {
                        // Takes the second underscore-separated field, so "12_345" gives "345"; an
                        // id without an underscore throws ArrayIndexOutOfBoundsException, which is
                        // not caught here.
                        String sco_id = scormList.get(j).getSco_id().split("_")[1];
                        String last_learn_time = scormList.get(j).getLast_learn_time();
                        int learn_times = scormList.get(j).getLearn_times();
                        int lesson_location = scormList.get(j).getLesson_location();
                        int session_time = scormList.get(j).getSession_time();
                        Scorm_data Scorm_data_item = new Scorm_data();
                        Scorm_data_item.setLast_learn_time(last_learn_time);
                        Scorm_data_item.setLearn_times(learn_times);
                        Scorm_data_item.setLesson_location(lesson_location);
                        Scorm_data_item.setSco_id(sco_id);
                        Scorm_data_item.setSession_time(session_time);

                        Scorm_data_items.add(Scorm_data_item);
                    }
                    courseSco.setScorm_data(Scorm_data_items);
                    courses.add(courseSco);
                }
                studySync.setCourse(courses);

                StudySyncBean studySyncBean = new StudySyncBean();
                studySyncBean.setStatus(1);
                studySyncBean.setStudy_sync(studySync);
                Gson gson = new Gson();
                String jsonStudySync = gson.toJson(studySyncBean);
                RequestParams params = new RequestParams();
                try {
                    // If DES encryption fails, the error is printed and the request goes out
                    // without the data parameter.
                    params.addBodyParameter("data", DesUtils.encryptDes(jsonStudySync));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ResponseStream stream1 = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils()
                            .sendSync(HttpRequest.HttpMethod.POST, "http://www.learning-center.example/tm/device/system_time.do");
                    if (stream1.getStatusCode() == 200 && JsonUtils.isValidJson(stream1.readString())) {
                        BlendBean bb = new Gson().fromJson(stream1.readString(), BlendBean.class);
                        params.addBodyParameter("signature", bb.system_time + "." + SignatureUtil.sign(MyApplication.getSignKey() + MyApplication.getSignSecret() + bb.system_time));
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
                // The request runs in the background, so the callbacks below set syncResult after
                // this method may already have returned.
                getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.learning-center.example/tm/device/study_sync.do", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                syncResult = responseInfo.result;
                                try {
                                    // The raw reply is replaced by its DES-decrypted text; a
                                    // decryption error resets syncResult to "0" and skips the
                                    // database update.
                                    syncResult = DesUtils.decryptDes(responseInfo.result);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    syncResult = "0";
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    syncResult = "0";
                                    return;
                                }
                                CourseDataBean courseDataBean = new Gson().fromJson(syncResult, CourseDataBean.class);
                                // Only status 1 with a course list updates the database. Each
                                // course gets its server progress and has its scorm progress
                                // reset, then any live course list or class detail handler
                                // receives message 301.
                                if (1 == courseDataBean.getStatus()) {
                                    List<CourseData> courses = courseDataBean.getCourse();
                                    if (courses != null) {
                                        for (int j = 0; j < courses.size(); j++) {
                                            db.updateUserCourseProgress(courses.get(j).getCourse_id(), courses.get(j).getProgress());
                                            db.resetScormProgress(courses.get(j).getCourse_id());
                                        }
                                        if (CourseListActivity.uiHandler != null) {
                                            CourseListActivity.uiHandler.sendEmptyMessage(301);
                                        }
                                        if (ClassDetailActivity.uiHandler != null) {
                                            ClassDetailActivity.uiHandler.sendEmptyMessage(301);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A network or HTTP failure leaves the local data untouched and
                                // marks the result "0".
                                syncResult = "0";

                            }

                        });
            }
        } catch (HttpException e) {
            // HTTP and I/O errors from the date-time request or from reading its body return the
            // current syncResult without sending anything.
            return syncResult;
        } catch (IOException e) {
            return syncResult;
        }

        return syncResult;
    }
}
