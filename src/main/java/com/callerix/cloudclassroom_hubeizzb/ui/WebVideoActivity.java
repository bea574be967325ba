package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;

import com.callerix.cloudclassroom_hubeizzb.HttpUrls;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;

import app.util.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a web course lesson (courseware 5, extras scrom and course) in the web page screen. Like the
 * other players it stores the session time every second while shown, and the learn count and
 * last learn time when closed.
 */
public class WebVideoActivity extends LocalCelaWebActivity {
    private Scorm scorm;
    private Timer timer;
    private int sessionTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra key is read as spelled, "scrom".
        scorm = (Scorm) getIntent().getSerializableExtra("scrom");
        Course course = (Course) getIntent().getSerializableExtra("course");
        getIntent().putExtra("name", scorm.getSco_name());
        getIntent().putExtra("url", HttpUrls.HTTPCOURSE + course.getCourse_no() + "/" + scorm.getSco_url());
        super.onCreate(savedInstanceState);
        // Session time continues from the stored total, as in the other players.
        sessionTime = scorm.getSession_time();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sessionTime++;
                dataManager.updateSessionTime(sessionTime, scorm.getSco_id());
            }
        }, 1000, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataManager.updateLessonLocation(0, DateUtils.getCurrentDateTime(), scorm.getSco_id());
        dataManager.incrementLearnTimes(scorm);
    }
}
