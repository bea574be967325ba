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
 * 后台监听网络状态 (started by MainActivity). On a switch to mobile data (not allowed for downloads)
 * it asks whether running downloads go on, once until Wi-Fi returns, and sends 999 to the playing
 * screen's handler so it shows its own prompt.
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
			} else if (type == 2) {
				LearningDatabase db = LearningDatabase.getInstance(context);
				if (db != null && MyApplication.downloadDialogFlag == 0 && db.findActiveDownloads().size() > 0) {
					DownloadDialogs.showCancelDownloadDialog(context, db, DownloadCourseService.getDownloader(context));
				}
				Handler handler = MyApplication.getMessageHandler();
				if (handler != null) {
					handler.sendEmptyMessage(999);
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
