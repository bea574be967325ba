/*
 * Renders a course's two-level directory in an expandable list and turns taps on its rows into
 * playback, PDF viewing, web video, study sessions or download actions. Each group row is a
 * Directory's parent Scorm and each child row is one of that Directory's child Scorms; both kinds
 * of row are filled by a bind method that reads download state and ownership from
 * LearningDatabase. The group bind sets the shared course and coursewareType fields that child
 * binds and the click handlers later read, so a group must be bound before its children. Download
 * buttons route through onDownloadButtonClick, which changes the stored status and drives the
 * shared CourseDownloader. Selection is held in selectedGroup and selectedChild and kept in step
 * with the detail activity's current Scorm on every bind.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.PDFActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.StudyCourseActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.WebVideoActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.fragment.DirectoryFragment;
import com.callerix.cloudclassroom_hubeizzb.view.CustomExpandableListView;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.data.LearningDatabase;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadButtonStatus;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.IndexFormatter;
import app.util.ServerClient;
import app.util.ZipUtils;
import app.widget.MessageDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Groups come from the directories list, one per Directory, and children from each Directory's
 * getmScorms() list; ids are plain positions.
 */
public class DirectoryAdapter extends BaseExpandableListAdapter {

    /** 默认选中第一项 */
    private int selectedGroup = 0;
    /**
     * A value of -1 means the group row itself is selected rather than one of its children;
     * bindGroupView compares against -1 for that reason.
     */
    private int selectedChild = -1;

    /**
     * Download engine obtained from DownloadCourseService; used to start, resume and refresh
     * status views of downloads.
     */
    private CourseDownloader downloadManager;
    /**
     * These reference the static maps held on CourseDownloader itself, so anything put in them
     * here is visible to the downloader and every other adapter.
     */
    public Map<String, TextView> titleViews;
    public Map<String, ImageView> iconViews;

    private CourseDetailOneActivity detailActivity;
    private DirectoryFragment directoryFragment;
    private LayoutInflater inflater;
    private Activity activity;
    private List<Directory> directories;

    private Animation spinAnimation;
    private LearningDatabase courseStore; // DB
    private Intent intent;
    /**
     * Assigned while binding rows (group binds set it from the active course) and read later by
     * click handlers and the delete dialog, so it reflects the most recently bound row's course.
     */
    private int coursewareType;
    /**
     * Overwritten with the course number on each download-button click; confirmDeleteDownload
     * builds the directory to delete from it.
     */
    private String courseNo;

    private ServerClient networkState;
    private DownloadButtonStatus progressHelper;
    /**
     * Set in bindGroupView from the group's parent Scorm and read by child binds, launch intents
     * and download paths.
     */
    private Course course;

    public DirectoryAdapter(CourseDetailOneActivity detailActivity, Activity activity, DirectoryFragment directoryFragment, LayoutInflater inflater,
                            List<Directory> directories, String courseNo) {
        this.activity = activity;
        this.detailActivity = detailActivity;
        this.inflater = inflater;
        this.directories = directories;
        this.directoryFragment = directoryFragment;
        this.courseNo = courseNo;
        // Helper that paints a row's download button for a given course_sco_id and records its
        // views so progress updates can reach them.
        progressHelper = new DownloadButtonStatus(activity);
        // The linear interpolator makes the loading spin run at a constant speed instead of easing
        // in and out.
        spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading);
        spinAnimation.setInterpolator(new LinearInterpolator());
        courseStore = LearningDatabase.getInstance(activity);
        networkState = ServerClient.getInstance(activity);
        downloadManager = DownloadCourseService.getDownloader(activity);
        titleViews = CourseDownloader.statusTexts;
        iconViews = CourseDownloader.actionIcons;
        // When the first group has children, the initial selection is its first child; otherwise
        // it stays on group 0's own row (selectedChild -1).
        if(directories.size() > 0) {
            if(directories.get(0).getmScorms().size() > 0) {
                selectedChild = 0;
            }
        }
    }

    /**
     * 绑定第三级课件目录
     */
    private void bindChildView(View view, final Scorm scorm, final int groupPosition, final int childPosition) {
        final TextView textTitle = (TextView) view.findViewById(R.id.scortTitle);
        final TextView textIndex = (TextView) view.findViewById(R.id.textIndex);
        final FrameLayout layoutDownloadButton = (FrameLayout) view.findViewById(R.id.containerDownload);
        final RoundProgressBar progressDownload = (RoundProgressBar) view.findViewById(R.id.progressDownload);
        final ImageView iconDownload = (ImageView) view.findViewById(R.id.iconDownload);
        final ImageView iconDownloadBtn = (ImageView) view.findViewById(R.id.iconDownloadBtn);
        final TextView textStatus = (TextView) view.findViewById(R.id.textStatus);
        final TextView percentDownload = (TextView) view.findViewById(R.id.percentDownload);
        final View layoutDirectoryRoot = view.findViewById(R.id.directoryRoot);
        percentDownload.setVisibility(View.GONE);
        if (scorm != null) {
            textTitle.setText(scorm.getSco_name());
            // The displayed index comes from the first path segment of sco_url with its first
            // three characters dropped, parsed as an integer; for example "sco012/index.html"
            // gives "012" and shows 12. A segment that is not numeric after those three characters
            // throws NumberFormatException.
            textIndex.setText((new Integer(scorm.getSco_url().split("/")[0].substring(3).toString())).toString());
        }

        /** 初始化控件状态 */
        int initDownloadStatus = courseStore.getDownloadStatus(scorm.getCourse_sco_id());
        if(initDownloadStatus == 5) {
            String sizeText = null;
            /** 外链处理 */
            if(coursewareType == 7) {
                Download_Course download_course = courseStore.findDownloadCourse(scorm.getCourse_sco_id());
                File downloadFile = new File(download_course.getPath());
                sizeText = FileUtils.formatFileSize(FileUtils.getFileSize(downloadFile));
            } else {
                sizeText = FileUtils.formatFileSize(FileUtils.getDirectorySizeSafe(new File(
                        MyApplication.getCourseDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]))));
            }
            textStatus.setText(sizeText);
        } else {
            textStatus.setText("");
        }

        // Keeps the adapter's selection in step with whatever Scorm the detail activity is
        // showing, so a change made elsewhere is highlighted on the next bind.
        if(detailActivity.currentScorm.getSco_id().equals(scorm.getSco_id())) {
            selectedGroup = groupPosition;
            selectedChild = childPosition;
        }
        if(selectedGroup == groupPosition && selectedChild == childPosition) {
            // The colour here uses coursewareType as left by the previous bind; this method
            // assigns it only further down.
            if(coursewareType == 1 || coursewareType == 7) {
                textTitle.setTextColor(activity.getResources().getColor(R.color.color_heli));
                textIndex.setTextColor(activity.getResources().getColor(R.color.color_heli));
            } else {
                textIndex.setTextColor(activity.getResources().getColor(R.color.directory_child_text_color));
                textTitle.setTextColor(activity.getResources().getColor(R.color.directory_child_text_color));
            }
        } else {
            textIndex.setTextColor(activity.getResources().getColor(R.color.directory_child_text_color));
            textTitle.setTextColor(activity.getResources().getColor(R.color.directory_child_text_color));
        }
        // Refreshes coursewareType from the active course of this Scorm, which the row's click
        // handler reads later.
        coursewareType = courseStore.getActiveCourse(scorm.getCourse_id()).getCourseware_type();
        // Only courses the user owns get a download button and status texts; for others they are
        // hidden.
        if(courseStore.isUserCourse(scorm.getCourse_id())) {
            layoutDownloadButton.setVisibility(View.VISIBLE);
            textStatus.setVisibility(View.VISIBLE);
            percentDownload.setVisibility(View.VISIBLE);
            layoutDownloadButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // courseNo is captured at click time so a later delete confirmation builds its
                    // path from this course.
                    courseNo = course.getCourse_no();
                    onDownloadButtonClick(scorm, iconDownloadBtn, iconDownload, progressDownload, percentDownload);
                }
            });
        } else {
            layoutDownloadButton.setVisibility(View.GONE);
            textStatus.setVisibility(View.GONE);
            percentDownload.setVisibility(View.GONE);
        }
        // setButtonStatus paints the current state now, and putViewToMap registers the views under
        // the course_sco_id so later progress callbacks can update this row.
        progressHelper.setButtonStatus(scorm.getCourse_sco_id(), iconDownloadBtn, progressDownload, iconDownload, percentDownload);
        progressHelper.putViewToMap(scorm.getCourse_sco_id(), progressDownload, iconDownloadBtn, textStatus, iconDownload, percentDownload);
        /** 控件的初始化状态 */

        layoutDirectoryRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                /** 判断是不是自己的课程 */
                boolean isUserCourse = courseStore.isUserCourse(scorm.getCourse_id());
                boolean isCourseDownloaded = courseStore.isCourseDownloaded(scorm.getCourse_sco_id());
                int scoStatus = courseStore.getDownloadStatus(scorm.getCourse_sco_id());
                if(isUserCourse) {
                    /** 判断课件类型 */
                    switch(coursewareType) {
                        case 1:
                        case 7:
                            checkNetworkAndPlay(isCourseDownloaded, groupPosition, childPosition, scorm);
                            break;
                        case 5:
                            startWebVideo(scorm);
                            break;
                        case 2:
                            // A PDF is opened only once status is 5; otherwise the tap starts a
                            // download instead.
                            if(scoStatus != 5) {
                                startDownload(scorm.getCourse_sco_id());
                            } else {
                                openPdf(scorm, course.getCourse_no());
                            }
                            break;
                        case 3:
                            openStudyCourse(isCourseDownloaded, scoStatus, scorm);
                            break;
                    }
                } else {
                    DialogUtils.showResToast(activity, R.string.course_not_yours, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 绑定二级课件目录
     */
    private void bindGroupView(View view, final Scorm scorm, final int groupPosition) {
        final TextView textTitle = (TextView) view.findViewById(R.id.scortTitle);
        final TextView textIndex = (TextView) view.findViewById(R.id.textIndex);
        final FrameLayout layoutDownloadButton = (FrameLayout) view.findViewById(R.id.containerDownload);
        final RoundProgressBar progressDownload = (RoundProgressBar) view.findViewById(R.id.progressDownload);
        final ImageView iconDownload = (ImageView) view.findViewById(R.id.iconDownload);
        final ImageView iconDownloadBtn = (ImageView) view.findViewById(R.id.iconDownloadBtn);
        final TextView textStatus = (TextView) view.findViewById(R.id.textStatus);
        final TextView percentDownload = (TextView) view.findViewById(R.id.percentDownload);
        percentDownload.setVisibility(View.GONE);
        final TextView textIndex01 = (TextView) view.findViewById(R.id.textIndex01);
        FrameLayout layoutTextIndex = (FrameLayout) view.findViewById(R.id.layoutTextIndex);

        // Matching the current Scorm selects this group row itself, hence selectedChild is set to
        // -1.
        if(detailActivity.currentScorm.getSco_id().equals(scorm.getSco_id())) {
            selectedGroup = groupPosition;
            selectedChild = -1;
        }
        if(selectedGroup == groupPosition && selectedChild == -1) {
            if(coursewareType == 1 || coursewareType == 7) {
                textTitle.setTextColor(activity.getResources().getColor(R.color.color_heli));
                textIndex01.setTextColor(activity.getResources().getColor(R.color.color_heli));
            } else {
                textTitle.setTextColor(activity.getResources().getColor(R.color.directory_group_text_color));
                textIndex01.setTextColor(activity.getResources().getColor(R.color.directory_group_text_color));
            }
        } else {
            textTitle.setTextColor(activity.getResources().getColor(R.color.directory_group_text_color));
            textIndex01.setTextColor(activity.getResources().getColor(R.color.directory_group_text_color));
        }

        /*****初始化控件************/
        Scorm parentScorm = directories.get(groupPosition).getmScorm();
        course = courseStore.getActiveCourse(parentScorm.getCourse_id());
        coursewareType = course.getCourseware_type();
        int initDownloadStatus = courseStore.getDownloadStatus(scorm.getCourse_sco_id());
        boolean isUserCourse = courseStore.isUserCourse(scorm.getCourse_id());
        List<Scorm> scorms = directories.get(groupPosition).getmScorms();
        textTitle.setText(scorm.getSco_name());
        // textIndex shows the plain 1-based number, while textIndex01 shows the same number
        // through IndexFormatter.
        textIndex.setText("" + (groupPosition + 1));
        textIndex01.setText(IndexFormatter.format(groupPosition + 1));
        // Because && binds tighter than ||, this is true for any non-null list: non-empty lists
        // pass the first half and empty ones pass isEmptyGroup with true. Only a null list takes
        // the else branch.
        if(scorms != null && scorms.size() > 0 || isEmptyGroup(scorms, true)) {
            view.setBackgroundColor(activity.getResources().getColor(R.color.group_background_color));
            layoutTextIndex.setVisibility(View.GONE);
            textIndex01.setVisibility(View.VISIBLE);
        } else {
            layoutTextIndex.setVisibility(View.VISIBLE);
            textIndex01.setVisibility(View.GONE);
        }
        // A download button appears only for an owned group with an empty, non-null child list,
        // that is, a group that is itself a playable item.
        if(isEmptyGroup(scorms, isUserCourse)) {
            // Type 5 content is never downloadable, so its button and texts stay hidden even for
            // an owned, childless group.
            if(coursewareType != 5) {
                layoutDownloadButton.setVisibility(View.VISIBLE);
                textStatus.setVisibility(View.VISIBLE);
                percentDownload.setVisibility(View.VISIBLE);
            } else {
                layoutDownloadButton.setVisibility(View.GONE);
                textStatus.setVisibility(View.GONE);
                percentDownload.setVisibility(View.GONE);
            }
            // Same size rule as child rows, but the download record and course path are taken from
            // the group's parent Scorm.
            if(initDownloadStatus == 5) {
                String sizeText = null;
                //本地化文件处理
                if(coursewareType == 7) {
                    Download_Course download_course = courseStore.findDownloadCourse(parentScorm.getCourse_sco_id());
                    File downloadFile = new File(download_course.getPath());
                    sizeText = FileUtils.formatFileSize(FileUtils.getFileSize(downloadFile));
                } else {
                    sizeText = FileUtils.formatFileSize(FileUtils.getDirectorySizeSafe(new File(
                            MyApplication.getCourseDir(course.getCourse_no(), parentScorm.getSco_url().split("/")[0]))));
                }
                textStatus.setText(sizeText);
            } else {
                textStatus.setText("");
            }

            progressHelper.setButtonStatus(scorm.getCourse_sco_id(), iconDownloadBtn, progressDownload, iconDownload, percentDownload);
            progressHelper.putViewToMap(scorm.getCourse_sco_id(), progressDownload, iconDownloadBtn, textStatus, iconDownload, percentDownload);

            layoutDownloadButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // course is read through the outer instance at click time, so it holds
                    // whichever course was bound most recently, not necessarily this group's.
                    courseNo = DirectoryAdapter.this.course.getCourse_no();
                    Scorm parentScorm = directories.get(groupPosition).getmScorm();
                    onDownloadButtonClick(parentScorm, iconDownloadBtn, iconDownload, progressDownload, percentDownload);
                }
            });
        } else {
            layoutDownloadButton.setVisibility(View.GONE);
            textStatus.setVisibility(View.GONE);
            percentDownload.setVisibility(View.GONE);
        }
        /*****初始化控件************/
        view.findViewById(R.id.directoryRoot).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Scorm> scorms = directories.get(groupPosition).getmScorms();
                // Taps act only for a group whose child list is non-null and empty; groups with
                // children are left to the list's own expand and collapse, and a null list does
                // nothing.
                if(scorms != null && scorms.size() == 0) {
                    /** 判断是不是自己的课程 */
                    Scorm parentScorm = directories.get(groupPosition).getmScorm();
                    boolean isUserCourse = courseStore.isUserCourse(parentScorm.getCourse_id());
                    boolean isCourseDownloaded = courseStore.isCourseDownloaded(parentScorm.getCourse_sco_id());
                    int scoStatus = courseStore.getDownloadStatus(parentScorm.getCourse_sco_id());
                    if(isUserCourse) {
                        /** 判断课件类型 */
                        switch(coursewareType) {
                            case 1:
                            case 7:
                                // childPosition -1 is passed so openScorm marks the group row
                                // itself as selected.
                                checkNetworkAndPlay(isCourseDownloaded, groupPosition, -1, parentScorm);
                                break;
                            case 5:
                                startWebVideo(parentScorm);
                                break;
                            case 2:
                                if(scoStatus != 5) {
                                    startDownload(parentScorm.getCourse_sco_id());
                                } else {
                                    openPdf(parentScorm, course.getCourse_no());
                                }
                                break;
                            case 3:
                                openStudyCourse(isCourseDownloaded, scoStatus, parentScorm);
                                break;
                        }
                    } else {
                        DialogUtils.showResToast(activity, R.string.course_not_yours, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Passes the Scorm and the shared course under the keys "scrom" and "course", plus type 8, to
     * WebVideoActivity.
     */
    private void startWebVideo(Scorm scorm) {
        intent = new Intent(activity, WebVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("scrom", scorm);
        bundle.putSerializable("course",course);
        intent.putExtras(bundle);
        intent.putExtra("type", 8);
        activity.startActivity(intent);
    }

    /**
     * Network type 1 downloads at once, type 2 asks first, and anything else shows a
     * network-unavailable toast. Confirming also sets the application-wide allow-mobile-download
     * flag, which startDownload does not.
     */
    public void startDownloadWithSetting(final String downloadSCOID) {
        if(networkState.getNetworkType() == 1) {
            downloadManager.handleDownload(downloadSCOID);
        } else if(networkState.getNetworkType() == 2) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(detailActivity);
            builder.setTitle(R.string.network_in_mobile_prompt_title);
            builder.setMessage(R.string.network_in_mobile_prompt_message);
            builder.setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MyApplication.setAllowMobileDownload(true);
                    downloadManager.handleDownload(downloadSCOID);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            DialogUtils.showResToast(activity, R.string.network_unavailable, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same flow as startDownloadWithSetting but leaves the allow-mobile-download flag untouched;
     * used when a PDF row is tapped before it is downloaded.
     */
    public void startDownload(final String downloadSCOID) {
        if(networkState.getNetworkType() == 1) {
            downloadManager.handleDownload(downloadSCOID);
        } else if(networkState.getNetworkType() == 2) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(detailActivity);
            builder.setTitle(R.string.network_in_mobile_prompt_title);
            builder.setMessage(R.string.network_in_mobile_prompt_message);
            builder.setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadManager.handleDownload(downloadSCOID);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            DialogUtils.showResToast(activity, R.string.network_unavailable, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 下载按钮单击事件的处理
     */
    public void onDownloadButtonClick(final Scorm scorm, ImageView iconDownload, ImageView iconDownloadBtn,
                                      RoundProgressBar progressDownload, TextView percentDownload) {

        // Status 5 asks to delete; 2 cancels any running handler, drops the record, sets 6 and
        // resets the button; 3 cancels the handler, sets 4 and refreshes views; 7 sets 4; 1 sets
        // 6; any other status starts a download.
        int scoStatus = courseStore.getDownloadStatus(scorm.getCourse_sco_id());

        if(scoStatus == 5) {
            confirmDeleteDownload(scorm);
        } else if(scoStatus == 2) {
            HttpHandler<File> existHandler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
            if(existHandler != null) {
                existHandler.cancel();
                courseStore.removeDownloadCourse(scorm.getCourse_sco_id());
            }
            courseStore.updateCourseStatus(scorm.getCourse_sco_id(), 6); // 更新下载键状态
            resetDownloadView(iconDownload, iconDownloadBtn, progressDownload, percentDownload);
            // After a cancel the downloader is asked to move on, so the next waiting item can
            // start.
            downloadManager.resumeNextDownload();
        } else if(scoStatus == 3) {
            HttpHandler<File> existHandler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
            if(existHandler != null) {
                existHandler.cancel();
            }
            courseStore.updateCourseStatus(scorm.getCourse_sco_id(), 4); // 更新下载键状态
            downloadManager.updateStatusViews(scorm.getCourse_sco_id(), 4);
            downloadManager.resumeNextDownload();
        } else if(scoStatus == 7) {
            courseStore.updateCourseStatus(scorm.getCourse_sco_id(), 4);
            downloadManager.updateStatusViews(scorm.getCourse_sco_id(), 4);
        } else if(scoStatus == 1) {
            courseStore.updateCourseStatus(scorm.getCourse_sco_id(), 6);
            downloadManager.updateStatusViews(scorm.getCourse_sco_id(), 6);
        } else {
            startDownloadWithSetting(scorm.getCourse_sco_id()); // 开始下载
        }
        // If a handler is registered for this course_sco_id, it is sent a message with what 100
        // and the id as obj, after every status change above.
        if(MyApplication.getHandler(scorm.getCourse_sco_id()) != null) {
            Message message = new Message();
            message.what = 100;
            message.obj = scorm.getCourse_sco_id();
            MyApplication.getHandler(scorm.getCourse_sco_id()).sendMessage(message);
        }
    }

    /**
     * 开始学习，数据文件不存在时先下载并解压
     */
    public void openStudyCourse(boolean isDownloaded, int scoStatus, Scorm scorm) {
        // Playback of content not yet downloaded needs a network; status 2 shows a waiting toast
        // and nothing is opened.
        if(!isDownloaded && !networkState.isNetworkAvailable()) {
            DialogUtils.showResToast(activity, R.string.network_unavailable, Toast.LENGTH_SHORT);
        } else if(scoStatus == 2) {
            DialogUtils.showResToast(activity, R.string.download_course_waiting, Toast.LENGTH_SHORT);
        } else {

            // data.xml inside the unpacked course directory decides whether the study screen can
            // open at once or the data package must be fetched first.
            boolean isCourseFileExists = fileExists(MyApplication.getCourseDir(course.getCourse_no(), scorm.getSco_url().split("/")[0]) + "/data.xml");
            // The intent is kept in the shared field because UnzipTask.onPostExecute launches it
            // later; another open started before the unzip ends would replace it.
            intent = new Intent(activity, StudyCourseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("course", course);
            bundle.putSerializable("scrom", scorm);
            intent.putExtras(bundle);
            if(isCourseFileExists) { // 文件已经存在, 不需要下载
                activity.startActivity(intent);
            } else { // 下载文件压缩包
                // The loading dialog stays up until DownloadCallback fails or UnzipTask finishes.
                detailActivity.loadingDialog.show();
                // The zip is saved to the course's data-zip path and requested with POST from an
                // address built from the course number and the first sco_url segment;
                // DownloadCallback unzips it on success.
                String zipDownloadPath = MyApplication.getDataZipPath(course.getCourse_no(), scorm.getSco_url().split("/")[0]);
                String zipDownloadURL = "http://courses.example/tm/course/"+ course.getCourse_no() + "/"+ scorm.getSco_url().split("/")[0] +"/data.zip";
                networkState.getHttpUtils().download(HttpRequest.HttpMethod.POST, zipDownloadURL,
                        zipDownloadPath, null, new DownloadCallback());
            }
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileExists(String path) {
        // Any exception while checking, as well as a missing path, is reported as false.
        try {
            File f = new File(path);
            if(!f.exists())
                return false;
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The PDF is expected as 1.pdf inside the course directory named by the course number and the
     * first sco_url segment.
     */
    public void openPdf(Scorm scorm, String course_no) {
        String scormPath = scorm.getSco_url().split("/")[0];
        String scormUrl = MyApplication.getCourseDir(course_no, scormPath);
        intent = new Intent(activity, PDFActivity.class);
        intent.putExtra("type", 8);
        intent.putExtra("scoName", scorm.getSco_name());
        intent.putExtra("PDFStr", scormUrl + "/1.pdf");
        activity.startActivity(intent);
    }

    /**
     * Downloaded content plays at once; otherwise network type 1 plays directly, type 2 asks for
     * confirmation, and anything else shows a toast.
     */
    public void checkNetworkAndPlay(boolean isCourseDownloaded, final int groupPosition, final int childPosition, final Scorm scorm) {
        if(isCourseDownloaded) { // 已经下载
            openScorm(groupPosition, childPosition, scorm);
        } else if(networkState.getNetworkType() == 1) { // WiFi
            openScorm(groupPosition, childPosition, scorm);
        } else if(networkState.getNetworkType() == 2) { // Mobile
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(detailActivity);
            builder.setTitle(R.string.network_in_mobile_prompt_title);
            builder.setMessage(R.string.network_in_mobile_prompt_2);
            builder.setPositiveButton(R.string.continue_play, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openScorm(groupPosition, childPosition, scorm);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else { // unavailable
            DialogUtils.showResToast(activity, R.string.network_unavailable, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Not cancelable by back or outside taps, so the user must pick delete or cancel.
     */
    public void confirmDeleteDownload(final Scorm scorm) {
        new AlertDialog.Builder(activity)
                .setMessage("删除该下载内容")
                .setCancelable(false)
                .setPositiveButton(activity.getResources().getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the item being deleted is the one currently shown, the detail
                                // activity's video controls are updated before its files go.
                                if(scorm.getCourse_sco_id().equals(detailActivity.currentScorm.getCourse_sco_id())) {
                                    detailActivity.updateVideoControls();
                                }
                                // For type 7 the path is read from the download record before that
                                // record is removed, since it would not be found afterwards. Other
                                // types delete the course directory derived from courseNo.
                                if(coursewareType == 7) {
                                    Download_Course download_course = courseStore.findDownloadCourse(scorm.getCourse_sco_id());
                                    courseStore.removeDownloadCourse(scorm.getCourse_sco_id());
                                    FileUtils.deleteRecursive(new File(download_course.getPath()));
                                } else {
                                    courseStore.removeDownloadCourse(scorm.getCourse_sco_id());
                                    FileUtils.deleteRecursive(new File(MyApplication.getCourseDir(courseNo, scorm.getSco_url().split("/")[0])));
                                }
                                // The fragment refreshes its download state and the list is
                                // redrawn so rows show the cleared status.
                                directoryFragment.refreshDownloadState();
                                notifyDataSetChanged();
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
    }

    /**
     * Puts a row's button back to its idle look: download icon, hidden and stopped spinner,
     * progress 0 of 100, hidden percentage.
     */
    public void resetDownloadView(ImageView iconDownload,
                                  ImageView iconDownloadBtn, RoundProgressBar progressDownload, TextView percentDownload) {
        iconDownload.setImageResource(R.drawable.download_course_icon);
        iconDownloadBtn.setVisibility(View.GONE);
        iconDownloadBtn.clearAnimation();
        progressDownload.setProgress(0);
        progressDownload.setMax(100);
        percentDownload.setVisibility(View.GONE);
    }

    /**
     * Rebinds only the visible row for one course_sco_id by rebuilding its flat list index. Each
     * group counts one row, and its children count only when the group is expanded. For example,
     * group 0 expanded with two children and group 1 give indices 0, 1, 2 for group 0 and its
     * children and 3 for group 1.
     */
    public void refreshItem(String downloadSCOID, ListView listView) {
        int viewIndex = -1;
        for(int i = 0; i < directories.size(); i++) {
            viewIndex++;
            Directory directory = directories.get(i);
            if(directory.getmScorm().getCourse_sco_id().equals(downloadSCOID)) {
                View itemView = getVisibleItemView(listView, viewIndex);
                if(itemView != null) {
                    bindGroupView(itemView, directory.getmScorm(), i);
                }
                return;
            } else { // 三级目录
                // A collapsed group's children take no rows, so they are skipped without advancing
                // the index; for a plain ListView every child is counted.
                if(listView instanceof ExpandableListView && !((ExpandableListView) listView).isGroupExpanded(i)) {
                    continue;
                }
                List<Scorm> thirdDirectoryList = directory.getmScorms();
                for(int j = 0; j < thirdDirectoryList.size(); j++) {
                    viewIndex++;
                    Scorm scorm = thirdDirectoryList.get(j);
                    if(scorm.getCourse_sco_id().equals(downloadSCOID)) {
                        View itemView = getVisibleItemView(listView, viewIndex);
                        if(itemView != null) {
                            bindChildView(itemView, scorm, i, j);
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Converts a flat index to a child of the visible window by adding header rows and subtracting
     * the first visible position; for example, index 5 with one header and first visible position
     * 3 gives child 3. Rows outside the window return null.
     */
    private View getVisibleItemView(ListView listView, int flatIndex) {
        int position = flatIndex + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        if(position < 0 || position >= listView.getChildCount()) {
            return null;
        }
        return listView.getChildAt(position);
    }

    /**
     * Tells the detail activity to show the Scorm, then records the selection and redraws so the
     * highlight moves.
     */
    public void openScorm(int groupPosition, int childPosition, Scorm scorm) {
        detailActivity.selectScorm(scorm);
        this.selectedGroup = groupPosition;
        this.selectedChild = childPosition;
        notifyDataSetChanged();
    }

    public void setSelection(int groupPosition, int childPosition) {
        this.selectedGroup = groupPosition;
        this.selectedChild = childPosition;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return directories.get(groupPosition).getmScorms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // While the list is scrolling an existing row view is returned without rebinding;
        // otherwise a new view is inflated and bound on every call, so convertView is never reused
        // outside scrolling.
        if(((CustomExpandableListView) parent).isScrolling()) {
            if(convertView != null) {
                return convertView;
            }
        }
        Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
        View view = inflater.inflate(R.layout.directory_child_item, null);
        bindChildView(view, scorm, groupPosition, childPosition);
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list counts as zero children.
        List<Scorm> list = directories.get(groupPosition).getmScorms();
        if(list != null){
            return list.size();
        }else{
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        return directories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return directories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(((CustomExpandableListView) parent).isScrolling()) {
            if(convertView != null) {
                return convertView;
            }
        }
        Scorm scorm = directories.get(groupPosition).getmScorm();
        View view = inflater.inflate(R.layout.directory_group_item, null);
        bindGroupView(view, scorm, groupPosition);
        return view;
    }

    /**
     * Ids are plain positions, so they are stable only while the directories list does not change
     * order or size.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * True only for a non-null, empty list together with isOwner; a null list is never an empty
     * group.
     */
    public boolean isEmptyGroup(List<Scorm> list, boolean isOwner) {
        return list != null && list.size() == 0 && isOwner == true ;
    }

    /**
     * 下载课件数据包的回调，成功后解压
     */
    private class DownloadCallback extends RequestCallBack<File> {

        @Override
        public void onFailure(HttpException error, String msg) {
            if(detailActivity.loadingDialog.isShowing()) {
                detailActivity.loadingDialog.dismiss();
            }
            Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {

            File savedFile = responseInfo.result;
            if(responseInfo.statusCode == 200 && savedFile != null) {
                UnzipTask unzipTask = new UnzipTask();
                unzipTask.execute(savedFile.getAbsolutePath());
            }
        }
    }

    /**
     * 用于解压课件数据文件
     */
    private class UnzipTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                ZipUtils.unzip(params[0]);
                result = 2;
            } catch(Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if(result == 2) {
                if(detailActivity.loadingDialog.isShowing()) {
                    detailActivity.loadingDialog.dismiss();
                }
                // Launches the intent stored by openStudyCourse, now that data.xml should exist in
                // the course directory.
                activity.startActivity(intent);
            } else {
                if(detailActivity.loadingDialog.isShowing()) {
                    detailActivity.loadingDialog.dismiss();
                }
                Toast.makeText(activity, "下载数据文件出错", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
