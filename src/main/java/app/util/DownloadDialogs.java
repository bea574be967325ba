package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import app.data.LearningDatabase;
import app.widget.MessageDialog;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.List;

public class DownloadDialogs {
    public static void showCancelDownloadDialog(Context context, final LearningDatabase db, final CourseDownloader downloader) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
        builder.setTitle(2131492869);
        builder.setMessage(2131492864);
        builder.setPositiveButton(2131492867, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (db.hasResumableDownloads()) {
                    downloader.resumeNextDownload();
                }
                MyApplication.setDownloadDialogFlag(1);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(2131492865, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.setDownloadDialogFlag(1);
                List<Download_Course> list = db.findActiveDownloads();
                for (int i = 0; i < list.size(); i++) {
                    String courseId = list.get(i).getCourse_sco_id();
                    HttpHandler<File> handler = CourseDownloader.handlers.get(courseId);
                    if (handler != null) {
                        handler.cancel();
                    }
                    db.updateCourseStatus(courseId, 4);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
