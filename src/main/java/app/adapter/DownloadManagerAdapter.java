/*
 * Drives the download manager screen as an expandable list in which each group is a course from a
 * DownloadManager entry and each child is one of its Scorm items. Child rows read their download
 * status from LearningDatabase and pass their views to DownloadButtonStatus. Tapping the title
 * area of an unfinished item calls handleScormAction, which switches on the stored status to
 * cancel, pause, change state or start a download through CourseDownloader. startDownload checks
 * the network type before any download begins. setEditMode and setGroups redraw the list, and edit
 * mode shows a checkbox on each item.
 */
package app.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Course;
import com.callerix.cloudclassroom_hubeizzb.bean.DownloadManager;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.DownloadManagerActivity;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import app.data.LearningDatabase;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadButtonStatus;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ServerClient;
import app.widget.MessageDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理页面适配器
 */
public class DownloadManagerAdapter extends BaseExpandableListAdapter {

    /**
     * Public and replaced wholesale by setGroups. Every row lookup indexes into it by position, so
     * it must match what the list view was last notified about.
     */
    public List<DownloadManager> groups = new ArrayList<>();
    private DownloadManagerActivity activity;
    private LayoutInflater inflater;
    private Animation rotateAnimation;
    //进度条管理类
    private DownloadButtonStatus progressHelper;
    //是否是编辑状态
    private boolean editMode;
    //网络状态
    private ServerClient networkUtil;
    private LearningDatabase downloadStore;
    private CourseDownloader courseDownloadService;

    private String courseNo;

    public DownloadManagerAdapter(DownloadManagerActivity activity,
                                  List<DownloadManager> groups, LayoutInflater inflater) {
        this.activity = activity;
        this.groups = groups;
        this.inflater = inflater;
        this.editMode = false;
        // The helper, the rotate animation and the three singletons are created once per adapter
        // and shared by every row.
        progressHelper = new DownloadButtonStatus(activity);
        //旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.duration_rotate);
        //动画插入器
        rotateAnimation.setInterpolator(new LinearInterpolator());

        downloadStore = LearningDatabase.getInstance(this.activity);
        networkUtil = ServerClient.getInstance(this.activity);
        courseDownloadService = DownloadCourseService.getDownloader(this.activity);

    }


    /**
     * Network type 1 starts the download at once. Type 2 first asks in a dialog: continuing sets
     * the application-wide allow-mobile-download flag and then starts, while declining only closes
     * the dialog. Any other type only shows a network-exception toast.
     */
    public void startDownload(final String scormId) {
        //wifi网络下载
        if (networkUtil.getNetworkType() == 1) {
            courseDownloadService.handleDownload(scormId);
        } else if (networkUtil.getNetworkType() == 2) {
            MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(activity);
            dialogBuilder.setTitle(R.string.notice);
            dialogBuilder.setMessage(R.string.not_wifi_remind);
            dialogBuilder.setPositiveButton(R.string.continue_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //设置允许流量下载
                    MyApplication.setAllowMobileDownload(true);
                    courseDownloadService.handleDownload(scormId);
                }
            });
            dialogBuilder.setNegativeButton(R.string.not_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        } else {
            DialogUtils.showResToast(activity, R.string.network_exception, Toast.LENGTH_SHORT);
        }
    }


    /**
     * The status is read from the store at tap time. 5 does nothing, 2 cancels the running
     * request, 7 and 1 only rewrite the stored status, and 3 pauses and moves the queue on. Any
     * other value, including one with no listed case, goes to startDownload.
     */
    public void handleScormAction(final Scorm scorm,
                                  ImageView imgStatus,
                                  ImageView imgProgress,
                                  RoundProgressBar progressBar, TextView statusView) {
        int currentStatus = downloadStore.getDownloadStatus(scorm.getCourse_sco_id());
        switch (currentStatus) {
            //已下载，不做处理
            case 5:
                break;
            //取消课件下载（如果下载过程中点击删除，那么需要手动取消RequestCallback状态）
            case 2:
                // The store entry is removed only when a live handler is found; without one the
                // record stays.
                HttpHandler<File> handler = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
                if (handler != null) {
                    handler.cancel();
                    downloadStore.removeDownloadCourse(scorm.getCourse_sco_id());
                }
                //通知页面刷新
                if (MyApplication.getHandler(scorm.getCourse_sco_id()) != null) {
                    // The message has what 100 and carries the scorm id. It is sent only to a
                    // Handler that MyApplication holds for this id, and the step is skipped when
                    // there is none.
                    Message message = new Message();
                    message.what = 100;
                    message.obj = scorm.getCourse_sco_id();
                    MyApplication.getHandler(scorm.getCourse_sco_id()).sendMessage(message);
                }
                break;
            // Here and for status 1, only the stored status and this row's icon and text change;
            // no request is started or stopped (7 becomes 4, 1 becomes 6).
            case 7:
                downloadStore.updateCourseStatus(scorm.getCourse_sco_id(), 4);
                imgStatus.setImageResource(R.drawable.btn_download_start);
                statusView.setText(R.string.download_start);
                break;
            case 1:
                downloadStore.updateCourseStatus(scorm.getCourse_sco_id(), 6);
                imgStatus.setImageResource(R.drawable.btn_download_start);
                statusView.setText(R.string.download_start);
                break;
            case 3:
                HttpHandler<File> handlerPlus = CourseDownloader.handlers.get(scorm.getCourse_sco_id());
                // A row left at 3 without a handler (the process was killed) is paused too, so it no
                // longer holds the queue.
                if (handlerPlus != null) {
                    handlerPlus.cancel();
                }
                downloadStore.updateCourseStatus(scorm.getCourse_sco_id(), 4);
                courseDownloadService.updateStatusViews(scorm.getCourse_sco_id(), 4);
                courseDownloadService.resumeNextDownload();
                break;
            default:
                startDownload(scorm.getCourse_sco_id());
                break;
        }
    }


    /*
     更新分组信息（展开打开情况下）
      */
    public void setGroups(List<DownloadManager> groups) {
        // Keeps the caller's list by reference; the redraw then rebinds every visible group and
        // child from it.
        this.groups = groups;
        notifyDataSetChanged();
    }

    /**
     * Redrawing makes every child row show or hide its checkbox at once.
     */
    public void setEditMode(boolean b) {
        this.editMode = b;
        notifyDataSetChanged();
    }

    //获取子控件
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // Each call inflates a new row and does not use convertView, so every view, listener and
        // helper registration below is made fresh for this position.
        View view = inflater.inflate(R.layout.listview_download_manager_scorm_item, null);
        //布局
        RelativeLayout layoutContainer = (RelativeLayout) view.findViewById(R.id.layout_download_manager_container);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_download_manager_scorm);
        TextView sizeView = (TextView) view.findViewById(R.id.text_file_size);

        LinearLayout layoutDetails = (LinearLayout) view.findViewById(R.id.layout_download_manager_scorm_item_details);
        TextView pathView = (TextView) view.findViewById(R.id.text_path);
        TextView titleView = (TextView) view.findViewById(R.id.text_download_manager_title);

        View layoutTitle = view.findViewById(R.id.layout_download_manager_scorm_item_title);
        //课件类型
        ImageView imgSco = (ImageView) view.findViewById(R.id.img_sco);
        //状态点击区域
        RoundProgressBar roundProgressBar = (RoundProgressBar) view.findViewById(R.id.download_progress_bar);
        ImageView imgProgress = (ImageView) view.findViewById(R.id.img_arrow_download_status);
        final ImageView imgCheck = (ImageView) view.findViewById(R.id.img_check);

        TextView statusView = (TextView) view.findViewById(R.id.text_action_status);

        //取出视图信息
        final Scorm scorm = groups.get(groupPosition).getmScorms().get(childPosition);
        // Both the scorm and its course are looked up by position in groups, so both indexes must
        // be valid for the current list.
        final Course course = groups.get(groupPosition).getmCourse();

        // Courseware types 7, 1 and 3 get the audio icon when the type is 3 or the scorm id ends
        // in _mp3, and the scorm icon otherwise. Type 2 gets the PDF icon, and other types set no
        // icon here.
        int type = course.getCourseware_type();
        if (type == 7 || type == 1 || type == 3) {
            if (scorm.getCourse_sco_id().endsWith("_mp3") || type == 3) {
                imgSco.setImageResource(R.drawable.icon_course_audio);
            } else {
                imgSco.setImageResource(R.drawable.icon_course_scorm);
            }
        } else if (type == 2) {
            imgSco.setImageResource(R.drawable.icon_course_pdf);
        }

        //parse从处理后台返回结果
        titleView.setText(scorm.getSco_name());
        // Shows the first segment of sco_url without its first three characters. For example, a
        // url of abcLesson/index.html shows Lesson.
        pathView.setText(scorm.getSco_url().split("/")[0].substring(3));

        // The status views are first set from the item's current state, and then the same views
        // are handed to the helper under the scorm id.
        progressHelper.setButtonStatus(scorm.getCourse_sco_id(), imgProgress, roundProgressBar, imgCheck, statusView);
        progressHelper.putViewToMap(scorm.getCourse_sco_id(), roundProgressBar,
                imgProgress, sizeView, imgCheck, statusView);

        // The checkbox mirrors the scorm's flag and is visible only while editMode is on.
        checkBox.setChecked(scorm.getFlag());
        checkBox.setVisibility(View.VISIBLE);

        if (editMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // These final copies let the click listener below capture the views.
        final ImageView finalImageView = imgProgress;
        final RoundProgressBar finalRoundProgressBar = roundProgressBar;
        final TextView finalStatusView = statusView;

        // The stored record decides the layout. Status 5 shows the finished icon and the size on
        // disk and adds no click listener. Any other status hides the size and makes the title
        // area tappable.
        Download_Course downloadCourse = downloadStore.findDownloadCourse(scorm.getCourse_sco_id());
        if (downloadCourse.getStatus() == 5) {
            imgProgress.setImageResource(R.drawable.btn_download_finished);
            statusView.setVisibility(View.GONE);
            imgCheck.setVisibility(View.GONE);
            roundProgressBar.setVisibility(View.GONE);
            sizeView.setVisibility(View.VISIBLE);
            //课程大小
            long size = 00;
            // Type 7 measures the single file at the recorded path. Other types sum the course
            // directory built from the course number and the first segment of sco_url.
            if (course.getCourseware_type() == 7) {
                //按下载路径计算文件长度
                size = FileUtils.getFileSize(new File(downloadCourse.getPath()));
            } else {
                //课件目录的长度
                size = FileUtils.getDirectorySize(new File(MyApplication.getCourseDir(course.getCourse_no(), scorm.getSco_url().split("/")[0])));
            }
            sizeView.setText(FileUtils.formatFileSize(size));
        } else {
            sizeView.setVisibility(View.GONE);
            layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    courseNo = course.getCourse_no();
                    // The current view is passed in the imgStatus slot and imgCheck in the
                    // imgProgress slot. handleScormAction re-reads the status itself, so the tap
                    // acts on the state at tap time, not at bind time.
                    handleScormAction(scorm, finalImageView, imgCheck, finalRoundProgressBar, finalStatusView);
                }
            });
        }

        return view;

    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose scorm list is null counts as having no children.
        List<Scorm> list = groups.get(groupPosition).getmScorms();
        return list != null ? list.size() : 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Group rows are also inflated fresh on every call.
        View view = inflater.inflate(R.layout.listview_download_manager_course_item, null);
        //布局
        RelativeLayout layoutContainer = (RelativeLayout) view.findViewById(R.id.layout_download_manager_container);
        //课程名称区域
        TextView textView = (TextView) view.findViewById(R.id.text_download_manager_title);
        Course course = groups.get(groupPosition).getmCourse();
        textView.setText(course.getCourse_name());
        //跳转到课程详情
        layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The course id is read from groups when the row is tapped, so it follows the list
                // current at that moment rather than at bind time.
                Intent intent = new Intent(activity, CourseDetailOneActivity.class);
                intent.putExtra("course_id", groups.get(groupPosition).getmCourse().getId());
                activity.startActivity(intent);
            }
        });

        return view;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getmScorms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // getGroupId and getChildId return plain positions, which change whenever the lists
        // change.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
