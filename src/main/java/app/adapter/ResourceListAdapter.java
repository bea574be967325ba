/*
 * Lists downloadable resources and runs their downloads one at a time against the download records
 * in LearningDatabase. Each row reads its status from the store, draws the matching icon and
 * progress, and binds its icon and progress bar into maps shared through MyApplication and keyed
 * by resource id, so DownloadCallback can reach whichever row currently shows a resource. Taps go
 * to onResourceAction, which offers deletion for downloaded items or calls toggleDownload to
 * start, queue, unqueue or cancel. Each callback ends by starting the next pending record while
 * the store counts no active download. The constructor resumes the first pending record when the
 * network is available.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_resource;
import com.callerix.cloudclassroom_hubeizzb.bean.Resource;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadService;
import com.callerix.cloudclassroom_hubeizzb.download.ResourceDownloader;
import com.callerix.cloudclassroom_hubeizzb.ui.MuPDFActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.PDFActivity;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import app.data.LearningDatabase;
import app.util.BitmapLoader;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ServerClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 课堂资料列表
 */

public class ResourceListAdapter extends BaseAdapter {
    private Activity activity;
    private List<Resource> resources;
    private LearningDatabase downloadStore;
    private ServerClient networkUtil;
    private ResourceDownloader downloadService;

    /**
     * These are the status codes stored per resource in LearningDatabase. getResourceStatus can
     * also return -1, which updateDownloadState draws like a not-downloaded item.
     */
    int STATUS_DOWNLOADING = 1;//下载中
    int STATUS_WAITING = 2; //等待中
    int STATUS_NOT_DOWNLOADED = 0;//未下载
    int STATUS_DOWNLOADED = 3; //已下载

    private BitmapUtils bitmapUtils;

    /**
     * Both maps are the application-wide ones from MyApplication, keyed by resource id.
     * bindProgressViews keeps each view under at most one id.
     */
    private Map<String, RoundProgressBar> progressBars;
    private Map<String, ImageView> imageViews;
    /**
     * Static and reassigned from MyApplication by every constructor, so all instances share one
     * map of running requests keyed by resource id.
     */
    public static Map<String, HttpHandler<File>> downloadHandlers;//下载任务集合
    /**
     * When true, deleting a downloaded item also removes its row from resources; setResources sets
     * it.
     */
    protected boolean removable = true;


    public ResourceListAdapter(Activity activity, List<Resource> resources) {
        this.activity = activity;
        this.resources = resources;
        downloadStore = LearningDatabase.getInstance(activity);
        // Both failed and still-loading images show default_item_bg.
        bitmapUtils = BitmapLoader.getBitmapUtils(activity);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_item_bg);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_item_bg);
        progressBars = MyApplication.progressBars;
        imageViews = MyApplication.imageViews;
        downloadHandlers = MyApplication.downloadHandlers;
        networkUtil = ServerClient.getInstance(activity);
        //初始化下载服务
        downloadService = DownloadService.getDownloader(activity);
        //Activity创建时候需要恢复上次下载时候的状态，将处于正在下载的下载对象找出来加到下载队列中去
        if (networkUtil.isNetworkAvailable()) {
            // This local list of download records is not the field holding the rows on screen.
            List<Download_resource> unfinished = downloadStore.findPendingResources();
            // Only the first pending record is resumed here. Later ones start as each callback
            // finishes and finds no active download. Nothing is resumed without a network.
            if (unfinished != null && unfinished.size() > 0) {
                Download_resource downloadResource = unfinished.get(0);
                String resourceId = downloadResource.getResource_id();
                // The Resource is reloaded from the store by id, because the pending record holds
                // only the id.
                Resource resourceGlobal = downloadStore.findResource(resourceId);
                DownloadCallback downloadCallback = new DownloadCallback(resourceId);
                RequestCallBack<File> callback = downloadCallback;
                downloadService.download(resourceGlobal, callback);
            }
        }

    }

    @Override
    public int getCount() {
        if (resources != null) {
            return resources.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        return resources.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Formats the current moment as yyyy-MM-dd HH:mm:ss in the device's default time zone.
     * toggleDownload stores the result as a new record's creation time.
     */
    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A recycled row is reused as it is, so every view is looked up again and all state below
        // is set again for this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.listview_download_resource_item, null);
        }

        ImageView fileImage = (ImageView) convertView.findViewById(R.id.img_file);
        final TextView fileName = (TextView) convertView.findViewById(R.id.text_file_name);
        TextView fileSize = (TextView) convertView.findViewById(R.id.text_file_size);

        final Resource resource = resources.get(position);

        // Doc type 1 gets the video icon and type 2 the PDF icon; other types set no icon here.
        if (resource.getDoc_type() == 1) {
            fileImage.setImageResource(R.drawable.video_icon);
        } else if (resource.getDoc_type() == 2) {
            fileImage.setImageResource(R.drawable.application_pdf);
        }

        fileName.setText(resource.getTitle());
        fileSize.setText(resource.getSize());
        convertView.setBackgroundResource(position % 2 == 0 ? R.color.activity_bg : R.color.list_row_bg);

        //下载状态部分控件
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.layout_download_item);
        final LinearLayout statusLayout = (LinearLayout) convertView.findViewById(R.id.layout_download_status);

        //findView
        final RoundProgressBar roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.download_progress_bar);
        final ImageView actionIcon = (ImageView) convertView.findViewById(R.id.img_arrow_download_status);
        final View divider = convertView.findViewById(R.id.devider_download_item);

        //修改view的状态
        updateDownloadState(resource, actionIcon, roundProgressBar);
        // After the row is drawn from the stored status just above, its views are bound to this
        // resource id, so progress callbacks update this row from now on.
        bindProgressViews(resource.getId(), actionIcon, roundProgressBar);

        // A one-shot layout listener. The status layout's height is known only after layout, so
        // the divider is sized then, 3 pixels wide and as tall as the status layout. firstLayout
        // makes the body run once.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean firstLayout = true;

            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    fileName.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    android.widget.RelativeLayout.LayoutParams layoutParam = new android.widget.RelativeLayout.LayoutParams(3, statusLayout.getHeight());
                    divider.setLayoutParams(layoutParam);
                }
            }
        };

        //注册onGlobalLayout事件，监听view绘制并初始化竖线的高度
        fileName.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);


        //资源点击事件
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The status is read from the store at tap time, not at bind time, so a download
                // that finished after the row was drawn is treated as downloaded.
                int downloadStatus = downloadStore.getResourceStatus(resource.getId());

                onResourceAction(resource, downloadStatus, position);
            }
        });

        //状态点击事件
        statusLayout.setOnClickListener(new View.OnClickListener() {
            // Set only for doc type 1 and kept in the listener between taps.
            Intent pdfIntent = null;

            @Override
            public void onClick(View arg0) {
                final int downloadStatus = downloadStore.getResourceStatus(resource.getId());
                // A downloaded doc type 1 opens in PDFActivity by file name. Doc type 2 opens in
                // MuPDFActivity with a file URI under the resource directory. Other types do
                // nothing.
                if (downloadStatus == STATUS_DOWNLOADED) {
                    //已下载，打开文件
                    if (resource.getDoc_type() == 1) {
                        pdfIntent = new Intent(activity, PDFActivity.class);
                        pdfIntent.putExtra("name", resource.getFile_name());
                        activity.startActivity(pdfIntent);
                    } else if (resource.getDoc_type() == 2) {
                        Intent docIntent = new Intent(activity, MuPDFActivity.class);
                        docIntent.putExtra("name", resource.getFile_name());
                        docIntent.setData(Uri.parse(MyApplication.getResourceDir() + "/" + resource.getFile_name()));
                        activity.startActivity(docIntent);
                    }
                } else {
                    //在删除操作后的下载，选择重新绑定进度条（进行初始化操作）
                    //下载某个资料，需要绑定其进度条和图标
                    //点击下载/正在下载/删除时，需要重新绑定其三个控件
                    bindProgressViews(resource.getId(), actionIcon, roundProgressBar);
                    onResourceAction(resource, downloadStatus, position);
                }
            }
        });

        return convertView;
    }

    /**
     * 绑定进度条和下载图标
     *
     * @param resourceId
     * @param imageView
     * @param progressBar
     */
    private void bindProgressViews(String resourceId, ImageView imageView, RoundProgressBar progressBar) {
        // A recycled row's views leave the resource they showed before.
        progressBars.values().removeAll(Collections.singleton(progressBar));
        imageViews.values().removeAll(Collections.singleton(imageView));
        // After the sweep above, the key is bound to this view, and both branches end in put.
        // Example: a recycled row that showed resource A now binds B. The A entry is dropped and B
        // maps to this bar, so progress for A no longer moves it.
        if (progressBars.containsKey(resourceId) && progressBars.get(resourceId) != progressBar) {
            progressBars.remove(resourceId);
            progressBars.put(resourceId, progressBar);
        } else {
            progressBars.put(resourceId, progressBar);
        }

        if (imageViews.containsKey(resourceId) && imageViews.get(resourceId) != imageView) {
            imageViews.remove(resourceId);
            imageViews.put(resourceId, imageView);
        } else {
            imageViews.put(resourceId, imageView);
        }
    }

    //根据下载状态刷新图标和进度条
    private void updateDownloadState(Resource resource, ImageView imageView, RoundProgressBar progressBar) {
        // Statuses 0 and -1 show an empty bar with the download icon. 1 shows the bar with the
        // downloading icon, and 2 shows the same icon with an empty bar. 3 hides the bar with
        // INVISIBLE, which keeps its space, and shows the downloaded icon. Any other value changes
        // nothing.
        int downloadStatus = downloadStore.getResourceStatus(resource.getId());
        if (downloadStatus != -1) {
            switch (downloadStatus) {
                case 0:
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.btn_download);
                    progressBar.setProgress(0);

                    break;
                case 1:
                    //下载中，显示进度条
                    progressBar.setVisibility(View.VISIBLE);
                    int progress = downloadStore.getResourceStatus(resource.getId());
                    imageView.setImageResource(R.drawable.btn_downloading);
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.btn_downloading);
                    progressBar.setProgress(0);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.btn_downloaded);
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        } else {
            imageView.setImageResource(R.drawable.btn_download);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
        }
    }

    /**
     * 切换下载,根据状态数值执行不同操作
     * 分为两种操作：1.下载未开始 2.下载进行中
     */
    private void toggleDownload(Resource resource) {
        // The status is read once on entry. A record saved in the first step does not change this
        // local value, so a not-downloaded item always falls through to the start-or-queue branch.
        int downloadStatus = downloadStore.getResourceStatus(resource.getId());
        String resourceId = resource.getId();
        //第一步：如果当前资料未下载，先添加下载记录
        if (downloadStatus == STATUS_NOT_DOWNLOADED) {
            // The new record is saved as downloading before any request starts, which is why the
            // count checked below includes it.
            Download_resource downloadResource = new Download_resource();
            downloadResource.setResource_id(resource.getId());
            downloadResource.setStatus(STATUS_DOWNLOADING);
            downloadResource.setCreate_time(getCurrentTime());
            downloadStore.saveDownloadResource(downloadResource);
        }
        //第二步：根据当前资料状态执行操作
        //当前动作是取消下载
        if (downloadStatus == STATUS_DOWNLOADING) {
            //停止下载任务
            HttpHandler<File> handler = downloadHandlers.get(resource.getId());
            // The record is deleted below whether or not a live handler was found.
            if (handler != null) {
                handler.cancel();
                //修改列表页面状态
                notifyDataSetChanged();
            }
            downloadStore.deleteDownloadResource(resource.getId());
            //启动队列中的下一个下载
            List<Download_resource> resources = downloadStore.findPendingResources();
            if (resources != null && resources.size() > 0) {
                // Pending records are scanned in store order, and the active count is re-read
                // before each start, so a record starts only while the store reports no active
                // download.
                for (Download_resource download_resource : resources) {
                    if (downloadStore.countDownloadingResources() < 1) {
                        String resource_id = download_resource.getResource_id();
                        Resource res = downloadStore.findResource(resource_id);
                        downloadService.download(res, new DownloadCallback(resource_id));
                    }
                }
            }

        } else {//准备下载，若正在下载的数量大于1，则切换等待状态
            // The record saved above counts too, so the download starts at once only when no other
            // is active. Example: with 1 active, a tap marks a second resource waiting (2), and a
            // second tap sets it back to 0.
            if (downloadStore.countDownloadingResources() > 1) {
                if (downloadStatus == STATUS_WAITING) {
                    //修改状态为未下载
                    downloadStore.updateResourceStatus(resource.getId(), STATUS_NOT_DOWNLOADED);
                    notifyDataSetChanged();
                } else {
                    //修改状态为等待中
                    downloadStore.updateResourceStatus(resource.getId(), STATUS_WAITING);
                    notifyDataSetChanged();
                }
            } else {//执行下载操作
                // The callback carries the resource id, so every later event updates the right
                // record and the row bound to that id.
                RequestCallBack<File> callback = new DownloadCallback(resourceId);
                downloadService.download(resource, callback);
            }
        }
        //每次点击都需要更新当前的页面状态
        notifyDataSetChanged();
    }

    /**
     * 下载资料点击事件
     *
     * @param resource
     * @param downloadState
     */
    protected void onResourceAction(final Resource resource, final int downloadState, final int position) {
        // A downloaded item asks for confirmation before deleting. Every other status needs a
        // network connection and goes to toggleDownload.
        if (downloadState == STATUS_DOWNLOADED) {
            String title = "删除该下载内容";
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setMessage(title).setCancelable(false).setPositiveButton(
                    activity.getResources().getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //从下载记录中删除并从文件夹中删除资料
                            downloadStore.deleteDownloadResource(resource.getId());
                            // The file is found by name under MyApplication's resource directory,
                            // the same path used when opening doc type 2.
                            File resourceFile = new File(MyApplication.getResourceDir() + "/" + resource.getFile_name());
                            FileUtils.deleteRecursive(resourceFile);
                            //直接从列表中删除
                            if (removable) {
                                // position was captured when the row was bound, so it indexes
                                // resources as they were then. The row is removed only when
                                // removable is true.
                                resources.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(activity.getResources().getString(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
        } else {
            //执行下载操作需要对网络状态进行判断
            if (networkUtil.isNetworkAvailable()) {
                toggleDownload(resource);
            } else {
                DialogUtils.showResToast(activity, R.string.network_exception, Toast.LENGTH_SHORT);
            }
        }
    }

    /***
     * 下载回调类
     */
    private class DownloadCallback extends RequestCallBack<File> {
        /**
         * Each callback is tied to one resource id and updates only that record and the views
         * bound to it.
         */
        private String resourceId;

        public DownloadCallback(String resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public void onStart() {
            super.onStart();
            //资料下载状态改为正在下载
            downloadStore.updateResourceStatus(resourceId, STATUS_DOWNLOADING);
            notifyDataSetChanged();
        }


        //下载失败，直接从数据库中删除
        @Override
        public void onFailure(HttpException e, String s) {
            // A failure drops the record and the shared map entries for the id, then starts the
            // next pending record if none is active.
            downloadStore.deleteDownloadResource(resourceId);
            notifyDataSetChanged();
            forgetResource(resourceId);
            List<Download_resource> resources = downloadStore.findPendingResources();
            if (resources != null && resources.size() > 0) {
                for (Download_resource download_resource : resources) {
                    if (downloadStore.countDownloadingResources() < 1) {
                        String resource_id = download_resource.getResource_id();
                        Resource res = downloadStore.findResource(resource_id);
                        downloadService.download(res, new DownloadCallback(resource_id));
                    }
                }
            }
        }

        //数据库更新进度，进度条更新进度
        @Override
        public void onLoading(long total, final long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // Progress is stored as a whole percent, and a zero total is skipped so nothing is
            // divided by zero. current*100 is computed as a long, so large files do not overflow
            // before the division. Example: 500 of 2000 bytes gives 500*100/2000 = 25.
            if (total != 0) {
                final int percent = (int) (current * 100 / total);
                //将当前下载进度写入数据库
                downloadStore.updateResourceProgress(resourceId, percent);
                //直接用内存中的进度条进行更新
                RoundProgressBar progressBar = progressBars.get(resourceId);
                // The bar is whichever view is bound to this id now, so a recycled row never shows
                // another resource's progress. With no bound bar, only the store is updated.
                if (progressBar != null) {
                    progressBar.setProgress(percent);
                }
            }
        }

        //1.修改数据库中资料下载状态
        //2.修改进度条外观
        //3.转移下载队列下个资料
        @Override
        public void onSuccess(ResponseInfo<File> response) {
            // The status is stored before the views change, so any redraw from here on shows the
            // item as downloaded.
            downloadStore.updateResourceStatus(resourceId, STATUS_DOWNLOADED);

            RoundProgressBar progressBar = progressBars.get(resourceId);
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = imageViews.get(resourceId);
            if (imageView != null) {
                imageView.setImageResource(R.drawable.btn_downloaded);
            }

            notifyDataSetChanged();
            //下载成功后，从内存中清除该资料下载任务
            forgetResource(resourceId);
            //获取数据库中的下载列表，继续下载队列中的后续资料
            List<Download_resource> resources = downloadStore.findPendingResources();
            // This is the same queue step as in onFailure and toggleDownload: a pending record
            // starts only while the store counts no active download.
            if (resources != null && resources.size() > 0) {
                for (Download_resource download_resource : resources) {
                    if (downloadStore.countDownloadingResources() < 1) {
                        String resource_id = download_resource.getResource_id();
                        Resource res = downloadStore.findResource(resource_id);
                        downloadService.download(res, new DownloadCallback(resource_id));
                    }
                }
            }
        }

    }

    /**
     * Drops every shared entry for the id: the request handler and the bound bar and icon. Both
     * callbacks call it once a download ends, so a finished download keeps no views.
     */
    public void forgetResource(String resourceId) {
        downloadHandlers.remove(resourceId);
        progressBars.remove(resourceId);
        imageViews.remove(resourceId);
    }

    /**
     * removable decides whether deleting a downloaded item also removes its row; the row is
     * removed only when removable is true (the list of downloaded resources).
     */
    public void setResources(List<Resource> resources, boolean removable) {
        // The list is kept by reference, so when removable is true the confirm-delete step removes
        // rows from the caller's own list.
        this.resources = resources;
        this.removable = removable;
        notifyDataSetChanged();
    }


}
