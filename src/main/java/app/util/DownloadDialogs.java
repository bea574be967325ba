/*
 * Asks whether to keep downloading and acts on the answer: continuing resumes the next resumable
 * download from the database, cancelling stops each active download's HTTP handler and marks it
 * with status 4 in the database. Either answer sets the application's download dialog flag to 1
 * before the dialog closes.
 */
package app.util;

import com.callerix.cloudclassroom_hubeizzb.R;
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
        builder.setTitle(R.string.mobile_prompt_title);
        builder.setMessage(R.string.mobile_download_message);
        builder.setPositiveButton(R.string.mobile_download_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Resuming is requested only when the database reports resumable downloads;
                // otherwise the button just sets the flag and closes.
                if (db.hasResumableDownloads()) {
                    downloader.resumeNextDownload();
                }
                MyApplication.setDownloadDialogFlag(1);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.mobile_prompt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.setDownloadDialogFlag(1);
                List<Download_Course> list = db.findActiveDownloads();
                for (int i = 0; i < list.size(); i++) {
                    String courseId = list.get(i).getCourse_sco_id();
                    // A download may be listed as active without a handler in the shared map, so
                    // the null check lets the status update still run.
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
        // A system alert window type lets the dialog appear without an activity window, which
        // requires the SYSTEM_ALERT_WINDOW permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }
}
