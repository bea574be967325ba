/*
 * Lists the recommended subjects of one category and opens a course list for the subject the user
 * taps. onCreate sets up the list with an empty adapter. When a network is reported it downloads
 * the category's subject JSON into a per-category cache file; when not, it reads that file
 * directly. Both download outcomes end in loadSubjects, which parses whatever the cache file holds
 * and hands the result to the adapter, so a failed download still shows the last saved data.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendSubjectBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.SubjectAdapter;

import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendSubjectActivity extends BaseActivity {
    private ListView listView;
    private SubjectAdapter adapter;
    /**
     * Starts empty; loadSubjects replaces it only when the cache parses with status 1.
     */
    private List<Subject> subjects = new ArrayList<Subject>();
    private String cachePath;
    private String categoryId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_subject);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        categoryId = intent.getStringExtra("category_id");
        // One cache file per category: category "7" gives <cache
        // dir>/7_recommend_subject_more.json, so categories do not overwrite each other's data.
        cachePath = MyApplication.getCachePath() + "/" + categoryId + "_recommend_subject_more.json";

        TextView textView = (TextView) findViewById(R.id.tv_video_detail);
        ImageView backButton = (ImageView) findViewById(R.id.iv_live_detail_back);
        textView.setText(name);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_recommend_subject);
        adapter = new SubjectAdapter(activity, subjects);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Subject subject = (Subject) adapter.getItem(arg2);

                Intent intent = new Intent(activity,
                        CourseListActivity.class);
                // Passes type 8, the tapped subject's id and a fixed title to CourseListActivity.
                intent.putExtra("type", 8);
                intent.putExtra("subject_id", subject.getId());
                intent.putExtra("name", "课程列表");
                activity.startActivity(intent);
            }
        });

        // The loading dialog is shown only on the download path, but loadSubjects dismisses it on
        // both paths.
        if (apiClient.isNetworkAvailable()) {
            loadingDialog.show();
            downloadSubjects();
        } else {
            loadSubjects(cachePath);
        }
    }

    public void downloadSubjects() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addBodyParameter("category_id", categoryId);
                params.addBodyParameter("user_id", userId);
                params.addBodyParameter("signature", fetchServerTime());
                // Writes the reply body to cachePath, the same file the offline path reads.
                apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                        "http://www.portal.example/tm/device/recommend!subject.do",
                        cachePath, params, new RequestCallBack<File>() {
                            @Override
                            public void onFailure(HttpException exception, String arg1) {
                                // On failure the file already cached for this category, if any, is
                                // read instead, which gives an offline fallback.
                                loadSubjects(cachePath);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> arg0) {
                                loadSubjects(cachePath);
                            }
                        });
            }
        }).start();
    }

    public void loadSubjects(String cachePath) {
        // Dismissed first, so the dialog closes even when the cache file is missing or unreadable.
        loadingDialog.dismiss();
        String json = FileUtils.readFileToString(cachePath);
        // Missing or invalid JSON, or a status other than 1, leaves subjects as it was, and the
        // adapter is still refreshed with that list.
        if (FileUtils.isValidJson(json)) {
            Gson gson = new Gson();
            RecommendSubjectBean bean = gson.fromJson(json, RecommendSubjectBean.class);
            if (bean.getStatus() == 1) {
                subjects = bean.getCategory().getSubject();
            }
        }
        adapter.setSubjects(subjects);
    }
}
