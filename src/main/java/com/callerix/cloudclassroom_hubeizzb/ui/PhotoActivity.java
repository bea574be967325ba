/*
 * Shows one album's photos, keyed by relationId from the "uuid" extra, in a pull-to-refresh grid.
 * The grid is backed by the local dataManager cache and synced with the server. Every server load
 * runs PhotoLoader on a new thread, and its PhotoLoadCallback writes results into dataManager and
 * into this activity's shared photos list, adapter and grid. Mode 1 shows the first cached page
 * again. Mode 2 passes the newest cached id, and mode 3 passes the last shown photo's id. The plus
 * button opens a popup to take a photo or pick from the album; the images are compressed,
 * uploaded, and then the grid and zan counts reload.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import app.adapter.PhotoGridAdapter;

import app.util.DialogUtils;
import app.util.ImageCompressor;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ui.popup.ActionPopupWindow;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	PhotoGridAdapter adapter;
	/**
	 * Shared with PhotoLoadCallback, which either replaces it or edits it in place. Whenever it is
	 * replaced, it must be handed to the adapter again through setPhotos.
	 */
	List<Photo> photos = new ArrayList<Photo>();
	/**
	 * The paging step for the local cache and the "count" that PhotoLoader sends to the server.
	 */
	int pageSize = 20;
	PullToRefreshGridView pullRefreshGrid;
	private ProgressDialog progressDialog;
	/**
	 * The album key. It is used in every dataManager query, every request and the cache file
	 * names, so it must be set before initViews or any load.
	 */
	String relationId;
	private ArrayList<String> compressedPaths;
	private ActionPopupWindow popupWindow;
	private View maskView;
	private GridView gridView;
	/**
	 * The newest cached photo id, taken in onCreate and after each upload. onRestart passes it to
	 * its mode 1 reload.
	 */
	private int latestId;

	private void initViews() {
		TextView tv_title = (TextView) findViewById(R.id.tv_header_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView iv_screen = (ImageView) findViewById(R.id.iv_screen);
		maskView = findViewById(R.id.mask_view);
		iv_screen.setImageResource(R.drawable.wb_plus);
		iv_screen.setVisibility(View.VISIBLE);
		iv_screen.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_title.setText(getIntent().getStringExtra("name"));
		pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.refresh_grid);
		gridView = pullRefreshGrid.getRefreshableView();
		// BOTH turns on pull-down and pull-up, which the two listener methods below handle.
		pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);

		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				int id = dataManager.getLatestPhotoId(relationId);
				// Pull-down asks the server from the newest cached id in mode 2, which merges
				// results into the list already shown.
				loadPhotos(id, 2);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// If the cache holds more photos than are shown, the window grows by pageSize
				// without network. For example, 20 shown and 45 cached loads the 40 most recent.
				if (photos.size() < dataManager.countPhotos(relationId)) {  
					photos = dataManager.findRecentPhotos(photos.size() + pageSize,
							relationId);
					adapter.setPhotos(photos);
 
					pullRefreshGrid.onRefreshComplete();
				} else if (photos.isEmpty()) {
					loadPhotos(dataManager.getLatestPhotoId(relationId), 1);
				} else {
					// Every cached photo is already shown, so the server is asked from the id of
					// the last photo in the list, in mode 3.
					loadPhotos(photos.get(photos.size() - 1).getId(), 3);

				}
			}

		});

		// Starts with the empty list; onCreate or a load callback fills it later.
		adapter = new PhotoGridAdapter(this, photos);
		gridView.setAdapter(adapter);
		pullRefreshGrid.onRefreshComplete();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent intent = new Intent(PhotoActivity.this,
						PhotoDetailActivity.class);
				intent.putExtra("id", photos.get(position).getId());
				intent.putExtra("position", position);
				// The whole list and the tapped position are passed so the detail screen can page
				// through the same photos.
				intent.putExtra("listPhoto", (Serializable) photos);
				intent.putExtra("relation_id", relationId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Hides the dim mask shown in onClick, whichever way the popup is closed.
	 */
	class PopupDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			maskView.setVisibility(View.GONE);
		}

	}

	/**
	 * Each call starts a new thread that only builds the request. The download itself is
	 * asynchronous and ends in PhotoLoadCallback.
	 */
	public void loadPhotos(int id, int mode) {
		new Thread(new PhotoLoader(this, id, mode)).start();

	}

	/**
	 * Sends every path as its own multipart file field named image plus its index, so two paths
	 * become image0 and image1. progressDialog must already be showing, because both callbacks
	 * dismiss it.
	 */
	public void uploadPhotos(final List<String> paths) {
		new Thread(new Runnable() {
			@Override
			public void run() { 
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", userId + "");
				params.addBodyParameter("relation_id", relationId + "");
				params.addBodyParameter("title", "");
				for (int i = 0; i < paths.size(); i++) {
					params.addBodyParameter("image" + i, new File(paths.get(i)));
				}
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.classroom-server.example/tm/device/photo!upload.do", params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {

								String result = responseInfo.result;
								progressDialog.dismiss();
								// Only the exact reply "1" counts as success; any other text shows
								// the failure toast.
								if (result.equals("1")) {
									// The newest cached id is read again so the mode 2 request
									// starts after the photos already held locally, and it also
									// updates the value that onRestart uses.
									latestId = dataManager
											.getLatestPhotoId(relationId);
									DialogUtils.showTextToast(activity,
											"上传成功", 0);
									loadPhotos(latestId, 2);
									loadZanCount(); 

								} else {
									DialogUtils.showTextToast(activity, "上传失败",
											0);
								}
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {

								progressDialog.dismiss();
							}

						});
			}
		}).start();
	}

	private List<String> selectedPaths = new ArrayList<String>();
	/**
	 * A fixed file that is reused and overwritten by every camera shot.
	 */
	private String cameraPicPath = MyApplication.getImageDir() + "/pic_take.jpg";

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		// A result code of -1 is Activity.RESULT_OK. Request code 2 comes from the album choice in
		// the popup and 1 from the camera.
		if ((arg1 == -1) && (arg0 == 2)) {

			if (arg2 == null) {
				Toast.makeText(this, "选择图片文件出错!", Toast.LENGTH_LONG).show();
				return;
			}

			// The album screen returns the chosen file paths under the "image" extra. A missing
			// list ends the method without uploading.
			selectedPaths = arg2.getStringArrayListExtra("image");
			if (selectedPaths == null) {

				return;
			}

			// The dialog can be cancelled and is dismissed by the upload callbacks.
			progressDialog = ProgressDialog.show(this, "请等待...", "正在上传中...",
					true, true);

			compressedPaths = new ArrayList<String>();

			// Compression runs on the UI thread, one file per selected path, before the upload
			// thread starts.
			for (int i = 0; i < selectedPaths.size(); i++) {
				File compressedFile = ImageCompressor.compress(
						selectedPaths.get(i), this);
				compressedPaths
						.add(compressedFile.getAbsolutePath().toString());
			}

			uploadPhotos(compressedPaths);

		} else if ((arg1 == -1) && (arg0 == 1) && (arg2 == null)) {

			if (new File(cameraPicPath).exists()) {
				selectedPaths.removeAll(selectedPaths);
				// The camera branch always uploads exactly one path, the fixed camera file.
				selectedPaths = new ArrayList<String>();
				selectedPaths.add(cameraPicPath);

				progressDialog = ProgressDialog.show(this, "请等待...", "正在上传中...",
						true, true);
				compressedPaths = new ArrayList<String>();
				for (int i = 0; i < selectedPaths.size(); i++) {
					File compressedFile = ImageCompressor.compress(
							selectedPaths.get(i), this);
					compressedPaths.add(compressedFile.getAbsolutePath()
							.toString());
				}

				uploadPhotos(compressedPaths);
			} else {
				Toast.makeText(this, "请重新拍照上传!", Toast.LENGTH_LONG).show();
			}

		}

		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * Dismisses the popup first, then opens the album picker (request code 2) or the camera
	 * (request code 1).
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.second:
				Intent intent = new Intent(PhotoActivity.this,
						AlbumActivity.class);
				startActivityForResult(intent, 2);
				break;
			case R.id.first:
				File file = new File(cameraPicPath);
				// The parent folders and the file are created so the camera has a target to write
				// into.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Intent picintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				picintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(picintent, 1);
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_screen:
				// The mask is shown under the popup, which is anchored at the bottom centre of
				// v_main. PopupDismissListener hides the mask again.
				maskView.setVisibility(View.VISIBLE);
				popupWindow.showAtLocation(
						(View) findViewById(R.id.v_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_grid_view);
		relationId = getIntent().getStringExtra("uuid");
		initViews();
		// Built after initViews so that maskView is already set when the dismiss listener fires.
		popupWindow = new ActionPopupWindow(this, popupClickListener);
		popupWindow.setOnDismissListener(new PopupDismissListener());

		latestId = dataManager.getLatestPhotoId(relationId);
		// When online, the grid is filled with a mode 1 server load. When offline, the first
		// cached page is shown.
		if (apiClient.isNetworkAvailable()) {
				loadPhotos(latestId, 1);

		} else {
			photos = dataManager.findRecentPhotos(pageSize, relationId);
			adapter.setPhotos(photos);

			pullRefreshGrid.onRefreshComplete();
		}
		
		
		
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from the detail, album or camera screen repeats the same online or offline
		// fill as onCreate.
		if (apiClient.isNetworkAvailable()) {
			loadPhotos(latestId, 1);

		} else {
			photos = dataManager.findRecentPhotos(pageSize, relationId);
			adapter.setPhotos(photos);

			pullRefreshGrid.onRefreshComplete();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Shows loadingDialog, then downloads this album's zan counts into a cache file per
	 * relationId. On success, dataParser copies the counts into dataManager and the grid is
	 * redrawn. It runs after every photo load and after every successful upload.
	 */
	public void loadZanCount() {
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				RequestParams params = new RequestParams();
				
				params.addBodyParameter("relation_id",
						relationId + "");
				final String path = MyApplication.getCachePath() + "/"
						+ relationId + "_photo_zancount.json";
				params.addBodyParameter("signature", fetchServerTime());
				apiClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,
						"http://www.classroom-server.example/tm/device/photo!zancount.do", path, params,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> arg0) {

								loadingDialog.dismiss();
								dataParser.updatePhotoZanCounts(path, dataManager);
								adapter.notifyDataSetChanged();
								pullRefreshGrid.onRefreshComplete();

							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {

								loadingDialog.dismiss();

							}

						});
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		// Back finishes the activity directly. Returning false leaves every key unconsumed by this
		// method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
