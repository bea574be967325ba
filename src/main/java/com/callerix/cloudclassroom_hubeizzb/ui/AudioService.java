/*
 * Plays course audio in a background service and keeps an ongoing notification with previous,
 * play/pause and next buttons. onStartCommand sets everything up once, while the static
 * mediaPlayer is null. Navigation finds currentScoId in playbackData.mElist. buildAudioUrl
 * switches the current item. startPlayback plays a downloaded file if one exists, otherwise the
 * network URL. playMedia prepares the player asynchronously and starts it in onPrepared.
 * Notification button taps come back as "com.mp3.play" broadcasts handled by
 * ButtonBroadcastReceiver.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.bean.MediaPlaySerializable;
import com.callerix.cloudclassroom_hubeizzb.bean.Scorm;

import app.data.LearningDatabase;

import app.util.ServerClient;

import java.util.List;

public class AudioService extends Service{
	
	/**
	 * Taken from the "seekbar_video" extra and given to Integer.parseInt, so it must hold a
	 * decimal integer. It becomes the first seek offset, in milliseconds.
	 */
	private String startPosition;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The static fields are shared with other classes. A null mediaPlayer tells onStartCommand
	 * that setup has not run yet, and onDestroy sets it back to null.
	 */
	public static String currentScoId; 
	public static MediaPlayer mediaPlayer;
	public static int noIndex = -1;
	private LearningDatabase downloadManager;
	public NotificationManager notificationManager;
	public static MediaPlaySerializable playbackData;

	/**
	 * Chooses the play or pause icon drawn by updateNotification.
	 */
	private boolean isPlaying;// 正在播放
	/**
	 * Set true only in onPrepared. The play/pause button does nothing while this is false, since
	 * MediaPlayer cannot start before it is prepared.
	 */
	private boolean isPrepared;
	/**
	 * savePlaybackState also sets this to -1, and then startPlayback no longer skips items when
	 * offline.
	 */
	private int direction;//状态值: 1:向下的方向； 0：向上的方向
	private Scorm currentScorm;
	private ButtonBroadcastReceiver buttonReceiver;
	
	@TargetApi(9)
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 保存播放状态并更新通知栏
	 */
	private void savePlaybackState(){
		// Only the first call after a navigation saves state. Setting -1 also ends the offline
		// skipping in startPlayback, because that path only handles 0 and 1.
		if(direction != -1){
			direction = -1;
			currentScoId = playbackData.mCurrentScorm.getCourse_sco_id();
			isPlaying = mediaPlayer.isPlaying();
			updateNotification();
		}
	}
	
	/**
	 * 获取媒体播放地址
	 */
	private String buildAudioUrl(Scorm scorm){
		// currentScoId must change before startPlayback, which looks up a downloaded copy by this
		// id. playMedia later copies currentScorm into playbackData.
		currentScoId = scorm.getCourse_sco_id();
		currentScorm = scorm;
		updateNotification();
		// Uses only the first path segment of sco_url. For example, course number "C1" and sco_url
		// "unit3/index.html" give .../course/C1/unit3/1.mp3.
		String audioUrl = "http://www.classroom.example/tm/course/"+playbackData.mCourser.getCourse_no()
				+"/"+scorm.getSco_url().split("/")[0]+"/1.mp3";
		return audioUrl;
	}
	/**
	 * 创建PendingIntent
	 */
	@SuppressLint("InlinedApi") public PendingIntent createContentIntent(int flags) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		// Tapping the notification opens SingleVideoActivity. FLAG_ACTIVITY_NEW_TASK is needed
		// because the launch comes from a PendingIntent outside any activity.
		intent.setComponent(new ComponentName(this, SingleVideoActivity.class));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(this, 1, intent, flags);
		return pi;
	}
	
	/**
	 * Registered in onStartCommand and unregistered in onDestroy. The two calls must stay paired.
	 */
	public void registerButtonReceiver() {
		buttonReceiver = new ButtonBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mp3.play");
		this.registerReceiver(buttonReceiver, filter);
	}
	
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.mp3.play")) {
				// A missing ButtonId reads as 0, which matches no case, but the notification is
				// still redrawn.
				int buttonId = intent.getIntExtra("ButtonId", 0);
				switch (buttonId) {
				case 1:
					playPrevious();
					break;
				case 2:
					// Before the player is prepared a tap does not toggle playback; it only
					// redraws the notification.
					if(mediaPlayer != null && isPrepared){
						if (!mediaPlayer.isPlaying()) {
							isPlaying = true;
							mediaPlayer.start();
						} else {
							isPlaying = false;
							mediaPlayer.pause();
						}
					}
					break;
				case 3:
					playNext();
					break;
				}
				updateNotification();
			}
		}
	}
	
	/**
	 * 下一集
	 */
	public void playNext() {
		direction = 1; //状态值   1:向下的方向
		String audioUrl = "";
		// An empty list does nothing, and direction stays 1.
		if(playbackData.mElist.size() > 0){
			//循环匹配当前视频的位置，并根据该位置的下标执行播放操作
			for(int i=0;i< playbackData.mElist.size() ; i++){
				String cid = playbackData.mElist.get(i).getmScorm().getCourse_sco_id();
				if(currentScoId.equals(cid)){
					// The last entry's own Scorm ends the list. Playback is marked stopped without
					// loading anything.
					if(i == playbackData.mElist.size() - 1){ //当前播放的视频的位置等于列表的最大值，说明其是该课程的最后一集，不再执行后面的操作
						savePlaybackState();
						isPlaying = false;
						updateNotification();
						break;
					}
					audioUrl = buildAudioUrl(playbackData.mElist.get(i + 1).getmScorm());
					startPlayback(audioUrl , 0);
					break;
				}else{
					List<Scorm> scrms = playbackData.mElist.get(i).getmScorms();					
					for (int j = 0; j< scrms.size() ; j++) {
						Scorm scrm = scrms.get(j);
						if (currentScoId.equals(scrm.getCourse_sco_id())) {
							if (j == scrms.size() - 1) {
								if (j == scrms.size() - 1
										&& i == playbackData.mElist.size() - 1) { 
									// The last inner item of the last entry also ends the list.
									savePlaybackState();
									return;
								}else if (j == scrms.size() - 1
										&& i != playbackData.mElist.size() - 1) {
									audioUrl = buildAudioUrl(playbackData.mElist.get(i + 1).getmScorms().get(0));
									// 不是最后一章，则播放下一章的第一集
									startPlayback(audioUrl, 0);
									return;
								}
							} else {
								
								audioUrl = buildAudioUrl(scrms.get(j + 1));
								startPlayback(audioUrl, 0);
								return;
								
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 上一集
	 */
	public void playPrevious() {
		direction = 0;//状态值   0：向上的方向
		String audioUrl = "";
		if(playbackData.mElist.size() > 0){
			for(int i=0;i< playbackData.mElist.size() ; i++){
				if(playbackData.mElist.get(i).getmScorm().getCourse_sco_id().equals(currentScoId) 
						){ 
					// The first entry's own Scorm is the start of the list, so nothing new plays.
					if(i == 0){ //当前播放的是该课程的第一集，不再执行后面的操作
						savePlaybackState();
						break;
					}
					audioUrl = buildAudioUrl(playbackData.mElist.get(i-1).getmScorm());
					
					startPlayback(audioUrl , 0);
					break;
				}else{
					List<Scorm> scrms = playbackData.mElist.get(i).getmScorms();
					for (int j = 0; j< scrms.size() ; j++) {
						if (scrms.get(j).getCourse_sco_id().equals(currentScoId)) {
							if (j == 0) {
								if(i == 0){
									savePlaybackState();
									return;
								}else{
									List<Scorm> scms = playbackData.mElist.get(i-1).getmScorms();
									audioUrl = buildAudioUrl(scms.get(scms.size() -1));
									
									startPlayback(audioUrl , 0);
									return;
								}
							} else {
								List<Scorm> scms = playbackData.mElist.get(i).getmScorms();
								audioUrl = buildAudioUrl(scms.get(j -1));
								startPlayback(audioUrl , 0);
								return;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 开始播放
	 */
	public void startPlayback(String audioUrl, int position) {
		try {
			LearningDatabase learningdb = downloadManager;
			Download_Course mCourse = learningdb.findDownloadCourse(currentScoId);
			if (mCourse!=null && mCourse.getStatus() == 5) {
				playMedia(mCourse.getPath() ,position);
			}else{
				ServerClient serverClient = ServerClient.getInstance(this);
				if(serverClient.isNetworkAvailable()){
					playMedia(audioUrl , position);
				}else{
					if(direction == 0){
						playPrevious();
					}else if(direction == 1){
						playNext();
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新Notification
	 */
	@SuppressLint("NewApi") public void updateNotification() {
		int sdk = getSdkVersion();
		NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.status_bar);
		// API level 9 and below hide the close button.
		if (sdk <= 9) {
			mRemoteViews.setViewVisibility(R.id.status_close, View.GONE);

		} else {
			mRemoteViews.setViewVisibility(R.id.status_close, View.VISIBLE);
		}
		mRemoteViews.setImageViewResource(R.id.noti_image,R.drawable.youwaterlogo_s);
		mRemoteViews.setTextViewText(R.id.status_title, getString(R.string.notification_title));
		// Shows playbackData.mCurrentScorm, which playMedia updates. The call from buildAudioUrl
		// can still show the old title, and the refresh in onPrepared shows the new one.
		mRemoteViews.setTextViewText(R.id.status_content, playbackData.mCurrentScorm.getSco_name());

		if (isPlaying) {
			mRemoteViews.setImageViewResource(R.id.status_play,R.drawable.play_orange);
		} else {
			mRemoteViews.setImageViewResource(R.id.status_play,R.drawable.stop_orange);
		}

		Intent intent_prev = new Intent("com.mp3.play");
		intent_prev.putExtra("ButtonId", PREV_ACTION);
		// Each button uses its own request code. PendingIntent matching ignores extras, so with
		// the same code the three intents would collapse into one. FLAG_UPDATE_CURRENT keeps the
		// ButtonId extra current.
		PendingIntent pend_prev = PendingIntent.getBroadcast(this, PREV_ACTION,
				intent_prev, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.status_prev, pend_prev);

		Intent intent_pause = new Intent("com.mp3.play");
		intent_pause.putExtra("ButtonId", PAUSE_ACTION);
		PendingIntent pend_pause = PendingIntent.getBroadcast(this,
				PAUSE_ACTION, intent_pause, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.status_play, pend_pause);

		Intent intent_next = new Intent("com.mp3.play");
		intent_next.putExtra("ButtonId", NEXT_ACTION);
		PendingIntent pend_next = PendingIntent.getBroadcast(this, NEXT_ACTION,
				intent_next, PendingIntent.FLAG_UPDATE_CURRENT);
		mRemoteViews.setOnClickPendingIntent(R.id.status_next, pend_next);
		nb.setContent(mRemoteViews)
				.setContentIntent(createContentIntent(2))
				.setWhen(System.currentTimeMillis()).setPriority(0)
				.setOngoing(true).setSmallIcon(R.drawable.youwaterlogo_s);
		Notification notification = nb.build();
		// The ongoing flag keeps the user from dismissing the notification while the service runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(ID, notification);
	}

	/**
	 * 播放音乐
	 */
	public void playMedia(String audioUrl , int seek) {
		try {
			// Keeps playbackData in step with the item chosen by buildAudioUrl, so the
			// notification and savePlaybackState read the new item.
			if(playbackData.mCurrentScorm != currentScorm){
				playbackData.mCurrentScorm = currentScorm;
			}
			// Resets only for seek 0. A nonzero seek comes only from onStartCommand, where the
			// player is newly created and already idle, as setDataSource requires.
			if(seek == 0){
				mediaPlayer.reset();
			}
			// Blocks the play/pause button until the new source finishes preparing.
			isPrepared = false;
			mediaPlayer.setDataSource(audioUrl);
			final int seekTo = seek;
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					isPrepared = true;
					// The seek and start wait for prepareAsync to finish. seekTo takes
					// milliseconds.
					mp.seekTo(seekTo);
					isPlaying = true;
					mp.start();
					updateNotification();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			isPlaying = false;
			updateNotification();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the static player to null lets a later onStartCommand build everything again.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		notificationManager.cancelAll();
		notificationManager = null;
		unregisterReceiver(buttonReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands are ignored while a player exists. START_REDELIVER_INTENT makes the
		// system restart a killed service with the last intent, so the extras are available again.
		if (mediaPlayer == null) {
			direction = 1;
			
			downloadManager = LearningDatabase.getInstance(this);
			startPosition = intent.getStringExtra("seekbar_video");
			//获取当前视频的Id
			playbackData = (MediaPlaySerializable) intent.getSerializableExtra("Serializable");
			currentScoId = playbackData.mCurrentScorm.getCourse_sco_id();
			mediaPlayer = new MediaPlayer();

			// 注册监听器
			registerButtonReceiver();

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Finishing an item moves to the next one automatically.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playNext();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					isPrepared = false;
					isPlaying = false;
					updateNotification();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener, and playback does not move on.
					return true;
				}
			});
			String audioUrl = buildAudioUrl(playbackData.mCurrentScorm);
			// The first item starts at the saved position instead of at 0.
			startPlayback(audioUrl, Integer.parseInt(startPosition));
		}
		return START_REDELIVER_INTENT;
	}

	/**
	 * ID is the notification id reused by every updateNotification call. The three action values
	 * are both the ButtonId extras and the PendingIntent request codes, and they match cases 1 to
	 * 3 in ButtonBroadcastReceiver.
	 */
	private final static int ID = 200;
	private final static int PREV_ACTION = 1;
	private final static int PAUSE_ACTION = 2;
	private final static int NEXT_ACTION = 3;

}
