/*
 * Drives the look of one download row from a status code 1 to 7 read from LearningDatabase. It
 * keeps per-id registries of each row's views in the static maps owned by CourseDownloader.
 * setButtonStatus resets the row to defaults, then lets separate setters apply the status to the
 * spinner, action icon, status text and ring progress. putViewToMap binds a possibly recycled set
 * of views to the id a row now shows. removeDownloadMap drops an id's handler and views. Status 2
 * is the only code that starts the spinner, and 5 is the only code that hides the ring, shows the
 * delete icon and fills in a size.
 */
package com.callerix.cloudclassroom_hubeizzb.download;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import app.data.LearningDatabase;
import app.util.FileUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;

/**
 * Maps row views to download status codes 1 to 7. Its maps are the static maps of
 * CourseDownloader, so every instance registers into and reads the same maps by id.
 */
public class DownloadButtonStatus {

    /**
     * Shared with CourseDownloader; this class only removes entries from it, in removeDownloadMap.
     */
    private Map<String, HttpHandler<File>> handlerMap;
    private Map<String, RoundProgressBar> pbMaps;
    private Map<String, ImageView> ivMaps;
    public Map<String, TextView> tvMaps;
    private Map<String, TextView> tvStatus;
    public Map<String, ImageView> datapbMaps;
    private LearningDatabase dbHelper;

    /**
     * Loaded from R.anim.tip with a linear interpolator for even speed; started on the spinner
     * view only for status 2.
     */
    private Animation operatingAnim;

    public DownloadButtonStatus(Activity ctx) {
        operatingAnim = AnimationUtils.loadAnimation(ctx, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        dbHelper = LearningDatabase.getInstance(ctx);

        handlerMap = CourseDownloader.handlers;
        pbMaps = CourseDownloader.progressBars;
        ivMaps = CourseDownloader.actionIcons;
        tvMaps = CourseDownloader.statusTexts;
        datapbMaps = CourseDownloader.statusIcons;
        tvStatus = CourseDownloader.percentTexts;
    }

    /**
     * Same setup as the Activity constructor; an Activity argument resolves to that overload,
     * since it is the more specific type.
     */
    public DownloadButtonStatus(Context appContext) {
        operatingAnim = AnimationUtils.loadAnimation(appContext, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        dbHelper = LearningDatabase.getInstance(appContext);

        handlerMap = CourseDownloader.handlers;
        pbMaps = CourseDownloader.progressBars;
        ivMaps = CourseDownloader.actionIcons;
        tvMaps = CourseDownloader.statusTexts;
        datapbMaps = CourseDownloader.statusIcons;
        tvStatus = CourseDownloader.percentTexts;

    }

    public void setButtonStatus(String id, ImageView iv_bt, RoundProgressBar rPb,
                                ImageView pb, TextView tv_status) {
        // The progress loaded just below for codes 3 and 4 is reset by initializeItem, and
        // setRoundProgressBar loads it again at the end.
        int status = dbHelper.getDownloadStatusOrDefault(id);
        // 如果正在下载或者下载暂停中则初始化进度
        if (status == 3 || status == 4) {
            Download_Course download_Course = dbHelper.findDownloadCourse(id);
            if (download_Course !=null) {
                float progress = download_Course.getProgress();
                int pg = (int) progress;
                rPb.setProgress(pg);
                rPb.setMax(100);
            }
        }
        // Defaults come first, so a recycled row keeps nothing from its previous id; the setters
        // below then override them per status.
        initializeItem(iv_bt, pb, rPb, tv_status);
        // 设置进度
        setProgressBar(pb, status);
        // 设置下载按钮状态
        setImageView(iv_bt, status);

        // 设置文字状态
        setTextView(tv_status, status);

        // 设置圆圈
        setRoundProgressBar(id, rPb, status);
    }

    // 初始化下载条目
    public void initializeItem(ImageView iv_down, ImageView pb,
                               RoundProgressBar rPb, TextView tv_status) {
        // Default icon, which setImageView keeps for unknown codes.
        iv_down.setImageResource(R.drawable.downloadstautsdefault);
        pb.setVisibility(View.GONE);
        pb.clearAnimation();

        rPb.setProgress(0);
        rPb.setMax(100);
        tv_status.setVisibility(View.GONE);
    }

    public void putViewToMap(String course_sco_id, RoundProgressBar pb_download,
                             ImageView iv, TextView tv_size, ImageView pb, TextView tv_status) {
        // Removing this view from the values drops every entry pointing at it. Example: view V was
        // bound to "a" and the row now shows "b", so the entry for "a" goes and "b" maps to V.
        // Updates for "a" then no longer touch this row.
        pbMaps.values().removeAll(Collections.singleton(pb_download));
        ivMaps.values().removeAll(Collections.singleton(iv));
        tvMaps.values().removeAll(Collections.singleton(tv_size));
        datapbMaps.values().removeAll(Collections.singleton(pb));
        tvStatus.values().removeAll(Collections.singleton(tv_status));
        // After the purge, each map ends with course_sco_id mapped to the given view; an entry
        // already holding the same view is left alone.
        if (pbMaps.containsKey(course_sco_id)) {
            if (pbMaps.get(course_sco_id) != pb_download) {
                pbMaps.remove(course_sco_id);
                pbMaps.put(course_sco_id, pb_download);
            }
        } else {
            pbMaps.put(course_sco_id, pb_download);
        }
        if (ivMaps.containsKey(course_sco_id)) {
            if (ivMaps.get(course_sco_id) != iv) {
                ivMaps.remove(course_sco_id);
                ivMaps.put(course_sco_id, iv);
            }
        } else {
            ivMaps.put(course_sco_id, iv);
        }
        if (tvMaps.containsKey(course_sco_id)) {
            if (tvMaps.get(course_sco_id) != tv_size) {
                tvMaps.remove(course_sco_id);
                tvMaps.put(course_sco_id, tv_size);
            }

        } else {
            tvMaps.put(course_sco_id, tv_size);
        }
        if (datapbMaps.containsKey(course_sco_id)) {
            if (datapbMaps.get(course_sco_id) != pb) {
                datapbMaps.remove(course_sco_id);
                datapbMaps.put(course_sco_id, pb);
            }

        } else {
            datapbMaps.put(course_sco_id, pb);
        }
        if (tvStatus.containsKey(course_sco_id)) {
            if (tvStatus.get(course_sco_id) != tv_status) {
                tvStatus.remove(course_sco_id);
                tvStatus.put(course_sco_id, tv_status);
            }

        } else {
            tvStatus.put(course_sco_id, tv_status);
        }
    }

    //结束下载完成与删除,移除handle与view
    public void removeDownloadMap(String course_sco_id) {
        // Afterwards, progress updates for this id find no handler or views to touch.
        handlerMap.remove(course_sco_id);
        pbMaps.remove(course_sco_id);
        ivMaps.remove(course_sco_id);
        tvMaps.remove(course_sco_id);
        datapbMaps.remove(course_sco_id);
        tvStatus.remove(course_sco_id);
    }

    // 设置圆圈
    public void setRoundProgressBar(String course_sco_id, RoundProgressBar bar,
                                    int status) {
        // Stored progress is truncated toward zero; for example, 42.9 becomes 42.
        Download_Course download_Course = dbHelper.findDownloadCourse(course_sco_id);
        if (download_Course !=null) {
            float progress = download_Course.getProgress();
            int pg = (int) progress;
            bar.setProgress(pg);
            bar.setMax(100);
        }
        // Codes 1, 2 and 6 show the ring but zero it, overriding the stored progress. Codes 3, 4
        // and 7 keep it. Code 5 hides the ring. Other codes leave visibility unchanged.
        switch (status) {
            case 1:
            case 2:
            case 6:
                bar.setVisibility(View.VISIBLE);
                bar.setProgress(0);
                break;
            case 3:
            case 4:
            case 7:
                bar.setVisibility(View.VISIBLE);

                break;
            case 5:
                bar.setVisibility(View.GONE);
                break;

        }
    }

    // 设置进度
    public void setProgressBar(ImageView progressBar, int status) {
        // Only code 2 shows and animates the spinner; the other listed codes hide it and stop the
        // animation; unknown codes leave it as is.
        switch (status) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                progressBar.setVisibility(View.GONE);
                progressBar.clearAnimation();
                break;
            case 2: {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startAnimation(operatingAnim);
                break;
            }
        }
    }

    // 设置下载按钮状态
    public void setImageView(ImageView imageView, int status) {
        // Codes 1, 3 and 7 share the wait icon, codes 4 and 6 share the pause icon, and code 2
        // hides the button entirely.
        switch (status) {
            case 1:
            case 3:
            case 7:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.download_wait);
                break;
            case 2:
                imageView.setVisibility(View.GONE);
                break;
            case 4:
            case 6:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.download_pause);
                break;
            case 5:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.download_del);
                break;

            default:
                imageView.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 设置文字状态
    public void setTextView(TextView textView, int status) {
        // Hidden first, so codes outside 1 to 7 end with the text hidden.
        textView.setVisibility(View.GONE);
        switch (status) {
            case 1:
            case 7:
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.wait_loading);
                break;
            case 2:
            case 3:
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.download_loading);
                break;
            case 4:
            case 6:
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.download_pause);
                break;
            case 5:
                textView.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    // 设置文件文字大小
    public void setTextSize(TextView tv_size, int status, String course_sco_id) {
        // Only code 5 computes a size; the other listed codes blank the text, and unknown codes
        // leave it untouched.
        switch (status) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                tv_size.setText("");
                break;
            case 5: {
                long folderSize;
                Course course = dbHelper.findCourseByDownload(course_sco_id);
                Scorm scorm = dbHelper.findScormByCourseSco(course_sco_id);
                // If either the course or the scorm record is missing, the size text keeps its
                // previous value.
                if (course != null && scorm != null) {
                    // 课件类型为7时按单个文件计算大小
                    if (course.getCourseware_type() == 7) {
                        Download_Course GetDownloadPath = dbHelper.findDownloadCourse(course_sco_id);
                        folderSize = FileUtils.getFileSize(new File(GetDownloadPath.getPath()));
                    } else {
                        folderSize = FileUtils
                                .getDirectorySize(new File(MyApplication
                                        .getCourseDir(course.getCourse_no(),
                                                scorm.getSco_url().split("/")[0])));
                    }

                    // The byte count is turned into readable text by FileUtils.formatFileSize.
                    tv_size.setText(FileUtils.formatFileSize(folderSize));
                }
            }
            // This break sits outside the braces and ends case 5.
            break;

        }

    }

}
