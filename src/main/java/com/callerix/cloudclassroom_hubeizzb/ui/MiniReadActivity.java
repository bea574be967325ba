package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;

import com.callerix.cloudclassroom_hubeizzb.HttpUrls;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;

/**
 * Shows a micro-reading or book page (extra read_url) in the web page screen, titled by the extra title or name.
 * A read_url without a host is a sco_url of the current course.
 */
public class MiniReadActivity extends LocalCelaWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String readUrl = getIntent().getStringExtra("read_url");
        if (!readUrl.contains("://")) {
            readUrl = HttpUrls.HTTPCOURSE + MyApplication.getCurrentCourse().getCourse_no() + "/" + readUrl;
        }
        String title = getIntent().getStringExtra("title");
        getIntent().putExtra("url", readUrl);
        getIntent().putExtra("name", title != null ? title : getIntent().getStringExtra("name"));
        super.onCreate(savedInstanceState);
    }
}
