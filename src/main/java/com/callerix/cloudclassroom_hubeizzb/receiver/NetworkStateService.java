package com.callerix.cloudclassroom_hubeizzb.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.download.DownloadCourseService;

import app.data.LearningDatabase;
import app.util.DownloadDialogs;
import app.util.ServerClient;

/**
 * 后台监听网络状态 (started by MainActivity). On a switch to mobile data it asks once until Wi-Fi
 * returns: through 999 to the playing screen's handler, which shows its own prompt, or, with no such
 * screen, whether running downloads go on.
 */
public class NetworkStateService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInitialStickyBroadcast()) {
				return;
			}
			int type = ServerClient.getInstance(context).getNetworkType();
			if (type == 1) {
				MyApplication.setDownloadDialogFlag(0);
			} else if (type == 2 && MyApplication.downloadDialogFlag == 0) {
				LearningDatabase db = LearningDatabase.getInstance(context);
				Handler handler = MyApplication.getMessageHandler();
				if (handler != null) {
					MyApplication.setDownloadDialogFlag(1);
					handler.sendEmptyMessage(999);
				} else if (db != null && db.findActiveDownloads().size() > 0) {
					MyApplication.setDownloadDialogFlag(1);
					DownloadDialogs.showCancelDownloadDialog(context, db, DownloadCourseService.getDownloader(context));
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
