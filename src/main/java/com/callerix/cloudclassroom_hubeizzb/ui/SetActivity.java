/*
 * Settings screen where the current user changes the avatar, clears caches, checks for and
 * installs an app update, signs out, and opens related screens. Clicks on the listed layout ids
 * reach onClick through the injection done in onCreate. An avatar change is a chain of activity
 * results: a camera shot (request 1) goes to the crop (3), then compressPickedImage, then the
 * upload; an album pick (2) is uploaded directly or cropped. All of these steps share picFile and
 * tmpIconFile, which are set up in initCameraPaths. The update check runs in an AsyncTask that
 * maps the server reply to a result code; on confirmation it downloads the package and installs it
 * only when the package's signature matches the installed app's.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.DownCourse;
import com.callerix.cloudclassroom_hubeizzb.bean.Download_Course;
import com.callerix.cloudclassroom_hubeizzb.download.CourseDownloader;
import com.callerix.cloudclassroom_hubeizzb.receiver.NetworkStateService;
import com.callerix.cloudclassroom_hubeizzb.view.CircularImage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.util.AesPrefsUtils;
import app.util.ApkInstaller;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ImageRotateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ui.popup.ActionPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Deletes only the direct entries of the directory and does not walk nested ones; File.delete
	 * returns false for a non-empty subdirectory. Null, missing or non-directory input returns at
	 * once.
	 */
	private static void clearDirectory(File file){// 删除目录下的所有文件
		if (file==null||!file.exists()||!file.isDirectory())
			return;
		for (File f : file.listFiles()){
			f.delete();
		}

	}
	
	/**
	 * Reads this package's versionName from PackageManager; any lookup failure yields the fixed
	 * fallback text instead, and that text is what the update check then sends.
	 */
	private String getVersionName() {
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "版本号未知";
	}
	
	// 校验下载的安装包与当前应用为同一包名且签名一致
	private boolean hasSameSignature(File apk) {
		// Returns false on any exception, when the archive cannot be parsed, when it has no
		// signatures, or when it names a different package.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !getPackageName().equals(archive.packageName))
				return false;
			// Arrays.equals compares the two Signature arrays element by element, so the count and
			// the order must match as well.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		// Injection must run first, because avatarView and nameText are only filled through their
		// @ViewInject fields.
		ViewUtils.inject(this);	
		imageLoader.configDefaultLoadFailedImage(R.drawable.default_icon);
		imageLoader.configDefaultLoadingImage(R.drawable.default_icon);
		// The avatar URL is the server base with the inherited userAvatar path appended; the
		// default icon shows while loading and on failure.
		imageLoader.display(avatarView, "http://www.learning-portal.example/tm"+userAvatar);
		nameText.setText(userType);	
		
		// Builds the avatar popup and the photo paths that the click handlers and the result
		// handlers depend on.
		initCameraPaths();

	}
	
	/**
	 * Overlay that is shown while the avatar popup is open and hidden again by
	 * PopupDismissListener.
	 */
	@ViewInject(R.id.view_act_set_mask)
	View maskView;
	
	// 包含更新操作
	class UpdateCheckTask extends AsyncTask<String, Integer, Integer>{

		/**
		 * Created and shown in the constructor on the calling thread, shown again in onPreExecute,
		 * and dismissed in onPostExecute.
		 */
		private ProgressDialog checkingDialog;
		/**
		 * Horizontal progress bar for the package download, driven by onLoading.
		 */
		private ProgressDialog downloadDialog;
		/**
		 * Stays false if the availability check throws, which makes doInBackground return -2.
		 */
		private boolean connected;
		/**
		 * Raw reply of checkVersion; it remains null when the call throws, which gives -1.
		 */
		private String serverResponse;
		/**
		 * Built in onPreExecute with the confirm action that starts the download. For code 2 its
		 * message is set in doInBackground, for code 1 in onPostExecute.
		 */
		private AlertDialog.Builder dialogBuilder;
		public UpdateCheckTask(){
			checkingDialog=ProgressDialog.show(SetActivity.this, "", "检测中,请稍后....", true,true);
		}
		
		@Override
		protected void onPostExecute(Integer result) {			
			super.onPostExecute(result);
			checkingDialog.dismiss();
			// Codes -1 (no reply) and -2 (no network) both show the failure alert. Codes 1 and 2
			// show the update prompt. Code 3 and any other code show the up-to-date toast.
			switch (result) {
			case -1:
				DialogUtils.showAlertDialog(SetActivity.this, R.string.update_check_failed, null);
				break;
			case -2:
				DialogUtils.showAlertDialog(SetActivity.this, R.string.update_check_failed, null);
				break;
			case 1:{
				// The reply was exactly "1" or "1:", so no server text is available and the stock
				// new-version tip is used.
				dialogBuilder.setMessage(getResources().getString(R.string.NewVerTip));
				dialogBuilder.create().show();
				break;
			}
			case 2:
				dialogBuilder.create().show();
				break;
			case 3:
				DialogUtils.showResToast(activity, R.string.update_already_latest, 0);
				break;
			case 0:
			default:
				DialogUtils.showResToast(activity, R.string.update_already_latest, 0);
				break;
			}
			
		}

		@Override
		protected Integer doInBackground(String... arg0) {
			try {
				connected=apiClient.isNetworkAvailable();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(connected){
				try {
					serverResponse=apiClient.checkVersion(getVersionName());	
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example mappings: "1:Bug fixes" has length 11 > 2, so the message becomes "Bug
				// fixes" and the code is 2. "1" or "1:" gives 1, "0" gives 3, and anything else,
				// such as "2", gives 0.
				if (serverResponse==null) {
					return -1;
				}else if(serverResponse.equals("1")||serverResponse.startsWith("1:")){  // 新版本
					// Only the text between the first and second colon is shown, so "1:a:b"
					// displays "a".
					if(serverResponse.length()>2){
						// 如果服务器返回了更新信息,那么显示
						dialogBuilder.setMessage(serverResponse.split(":")[1]);						
						return 2;
					}else{
						return 1;
					}
				}else if(serverResponse.equals("0")){  // 与当前使用版本相同
					return 3;
				}else
					return 0;
			}
			else{
				return -2 ;
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkingDialog.show();
			// 下载弹框
			downloadDialog=new ProgressDialog(SetActivity.this);
			// The dialog can be cancelled with the back key but not by an outside touch; no cancel
			// listener is set, so hiding it does not stop the download.
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setMessage("正在下载...");
			downloadDialog.setCancelable(true);
			downloadDialog.setCanceledOnTouchOutside(false);
			// 检测到新版本是弹出框,里面的是下载操作
			dialogBuilder = new AlertDialog.Builder(SetActivity.this);
			
			// Cancel only closes the prompt. Confirm shows the download dialog and fetches the
			// package into new.apk in the app's external cache directory.
			dialogBuilder.setNegativeButton(R.string.CancelBtStr, null);
			dialogBuilder.setPositiveButton(R.string.SureBtStr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,int i) {					
							downloadDialog.show();
							apiClient.getHttpUtils().download("http://www.learning-portal.example/tm/app/CloudClassRoom.apk",
								MyApplication.getInstance().getExternalCacheDir()+ "/new.apk",new RequestCallBack<File>(){

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										DialogUtils.showAlertDialog(SetActivity.this, R.string.update_download_failed, null);
										if(downloadDialog!=null&&downloadDialog.isShowing())
											downloadDialog.dismiss();									
									}
									@Override
									public void onLoading(long total, long current,
											boolean isUploading) {
										super.onLoading(total, current, isUploading);
										// The max is reset whenever the reported total differs
										// from it; both long values are narrowed to int for the
										// dialog.
										if(downloadDialog.getMax()!=total){
											downloadDialog.setMax((int)total);
											}
										downloadDialog.setProgress((int)current);	
									}
									
									@Override
									public void onSuccess(
											ResponseInfo<File> arg0) {
										if(downloadDialog!=null&&downloadDialog.isShowing())
											downloadDialog.dismiss();
										// Rebuilt from the same path the download was written to,
										// so it refers to the file just fetched.
										File apkFile = new File(MyApplication.getInstance().getExternalCacheDir()+ "/new.apk");
										// The package is installed only when hasSameSignature
										// passes; otherwise it is deleted and the same alert as
										// for a failed download is shown.
										if (hasSameSignature(apkFile)) {
											ApkInstaller.install(MyApplication.getInstance(), apkFile);
										} else {
											apkFile.delete();
											DialogUtils.showAlertDialog(SetActivity.this, R.string.update_download_failed, null);
										}

									}
								});
						}
					});
					 
		}
		
	}

	/**
	 * The annotation binds these ids through ViewUtils.inject; the switch handles each of them,
	 * and any other id falls through to default.
	 */
	@Override
	@OnClick({R.id.title_back,R.id.view_act_set_clearcache,
		R.id.view_act_set_video_clarity,R.id.view_act_set_pass_reset,
		R.id.view_act_set_score_inqury,R.id.view_act_set_update,
		R.id.view_act_set_icon_rl,R.id.view_act_set_downlocation,
		R.id.view_act_set_about,R.id.view_act_set_outlogin})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_act_set_icon_rl:
			// The mask is made visible first and is hidden by PopupDismissListener when the popup
			// closes; the popup is anchored at the bottom centre of the root view.
			maskView.setVisibility(View.VISIBLE);
			avatarPopup.showAtLocation((View) findViewById(R.id.view_act_editnewplan_all),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.view_act_set_pass_reset:
			Intent passwordResetIntent = new Intent(this,
					ChangePasswordActivity.class);
			startActivity(passwordResetIntent);
			break;
		case R.id.view_act_set_video_clarity:
			Intent videoClarityIntent = new Intent(activity,
					VideoClarityActivity.class);
			// Request code 0 is not among the codes onActivityResult handles (1 to 3), so the
			// returned result is ignored here.
			startActivityForResult(videoClarityIntent, 0);	
			break;
		case R.id.view_act_set_downlocation:
			Intent downloadLocationIntent=new Intent(this,DownloadLocationActivity.class);
			startActivity(downloadLocationIntent);
			break;
		case R.id.view_act_set_about:
			Intent aboutIntent=new Intent(this,AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.view_act_set_clearcache:
			{imageLoader.clearMemoryCache();
			imageLoader.clearCache();
			imageLoader.clearDiskCache();	
			// 数据库文件所在目录
			File dbsf = new File(context.getApplicationInfo().dataDir
					+ "/databases");
			File[] dbFiles = dbsf.listFiles();
			// 删除不属于当前用户的数据库文件
			for (int i = 0; i < dbFiles.length; i++) {
				// The last path segment is the file name. Only names containing CloudClassRoom are
				// considered: with userId 42, 42_CloudClassRoom.db and its journal stay,
				// 7_CloudClassRoom.db is deleted, and settings.db is untouched.
				String[] flg = dbFiles[i].getAbsolutePath()
						.split("/");
				String dbString = flg[flg.length - 1];
				if(dbString.indexOf("CloudClassRoom")!=-1){
					if(dbString.equals(userId + "_CloudClassRoom.db")||dbString.equals(userId + "_CloudClassRoom.db-journal"))
						;
					else{
						dbFiles[i].delete();
					}
				}
			}
			File downloadDir=new File(MyApplication.getDownloadDir());
			// The course numbers returned by queryCoursesByType(4, 0, null) name the download
			// subfolders to keep. Every other subfolder is removed recursively, while plain files
			// in the download directory stay.
			List<DownCourse> courseList = dataManager.queryCoursesByType(4, 0, null);
			List<String> noList = new ArrayList<String>();
			for (int i = 0; i < courseList.size(); i++) {
				noList.add(courseList.get(i).getCourse_no());
			}
			File[] times = downloadDir.listFiles();
			for (int i = 0; i < times.length; i++) {
				if (times[i].isDirectory()) {
					String[] ts = times[i].getAbsolutePath().split("/");
					String timeString = ts[ts.length - 1];
					if (!noList.contains(timeString))
						FileUtils.deleteRecursive(times[i]);
				}
			}


			// Only subdirectories are checked: the one named after userId is kept, the others are
			// deleted recursively, and loose files are left in place.
			File cacheDir=MyApplication.cacheDir;
			File files[]=cacheDir.listFiles();
			for(int i=0;i<files.length;i++)
				if(files[i].isDirectory())
				{
					String[] fs=files[i].getAbsolutePath().split("/");
					String fileName=fs[fs.length-1];
					if(fileName.equals(userId)){
						continue;
					}				
					else{					
						FileUtils.deleteRecursive(files[i]);					
					}
				}
			DialogUtils.showTextToast(this, "缓存清除完毕!", 0);
			}
			break;
		case R.id.view_act_set_update:{
			// A new task instance is created on each click because an AsyncTask can be executed
			// only once.
			new UpdateCheckTask().execute();
			break;
		}
		case R.id.view_act_set_outlogin:
			
			// Logout clears the encrypted user info, then wipes the files in shared_prefs while
			// keeping the login name and password.
			AesPrefsUtils.clearInfo(this);
			// Both values are read before the wipe, because the wipe removes their backing file.
			// When a value is missing it defaults to "no", and that text is what gets written
			// back.
			String usernameString = prefs.getString("username","no");
			String psdString = prefs.getString("password", "no");
			File sf = new File(context.getApplicationInfo().dataDir
					+ "/shared_prefs");
			clearDirectory(sf);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("username", usernameString);
			editor.putString("password", psdString);				
			editor.commit();
			
			// 退出登录时停止正在下载的任务并清空下载记录
			if(dataManager.hasDownloadCourses()){
				List<Download_Course> downloadingCourses=dataManager.findAllDownloads();
				for(int i=0;i<downloadingCourses.size();i++){
					HttpHandler<File> handler=CourseDownloader.handlers
							.get(downloadingCourses.get(i).getCourse_sco_id());
					if(handler!=null)
						handler.cancel();
				}
				dataManager.clearDownloadCourses();
			}
			// The network-state service is stopped so that it does not keep running after logout.
			Intent relogin=new Intent(this,NetworkStateService.class);
			stopService(relogin);
			
			
			Intent loginintent = new Intent(activity, LoginActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing LoginActivity in
			// the task; finish() then closes this screen too.
			loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginintent);
			finish();
			
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@ViewInject(R.id.img_act_set_user_head)
	CircularImage avatarView;
	@ViewInject(R.id.text_act_set_nickname)
	TextView nameText;
	
	/**
	 * 照相相关代码
	 */
	private String picPath;// 照相所保存的路径
	/**
	 * Camera output target; after request 1 it becomes the input to cropImage.
	 */
	private File picFile;// 保存图片的文件对象，需要用于照相完成后，图片的裁剪
	private String tmpIconPath;// 图片裁剪后的路径
	/**
	 * Shared target for the album crop and for cropImage; compressPickedImage overwrites it in
	 * place before the upload.
	 */
	private File tmpIconFile;// 裁剪所生成的临时图片文件
	/**
	 * Side length in pixels of both crop outputs, so the result is 300 × 300.
	 */
	private int cropSize = 300; // 裁剪图片的大小
	/**
	 * Created in initCameraPaths with popupClickListener; its dismissal hides maskView.
	 */
	private ActionPopupWindow avatarPopup;
	
	/**
	 *  初始化将图片保存的路径
	 */
	private void initCameraPaths() {
		avatarPopup=new ActionPopupWindow(this, popupClickListener);
		avatarPopup.setOnDismissListener(new PopupDismissListener());
		// The timestamp is taken once per activity instance, so every camera shot in this screen
		// reuses the same picPath.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
		String date = sdf.format(new Date());
		picPath = MyApplication.getImageDir() + "/pic_" + date
				+ ".jpg";
		// The temporary icon has a fixed name, so each new pick or crop replaces the previous one.
		tmpIconPath = MyApplication.getImageDir() + "/tmp_pic_icon.jpg";	
		picFile = new File(picPath);
		// Parent directories are created up front because the camera and crop apps write straight
		// to these paths.
		if(!picFile.getParentFile().exists()){
			picFile.getParentFile().mkdirs();
		}
		tmpIconFile = new File(tmpIconPath);
		if(!tmpIconFile.getParentFile().exists()){
			tmpIconFile.getParentFile().mkdirs();
		}
	}
	
	
	class PopupDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			maskView.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 照片选择弹出框点击事件
	 */
	private View.OnClickListener popupClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is dismissed first, which also hides the mask through
			// PopupDismissListener.
			avatarPopup.dismiss();
			switch (v.getId()) {
			case R.id.first:
				// The camera writes to picFile; the handler for request 1 later passes that file
				// to cropImage.
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(picFile));// 指定照相后的图片保存路径
				startActivityForResult(openCameraIntent, 1);
				break;
			case R.id.second:
				// The old temp file is deleted so that, when request 2 returns, its existence
				// shows whether the picker itself produced a cropped image.
				tmpIconFile.delete();
				Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
				openAlbumIntent.setDataAndType(
						MediaStore.Images.Media.INTERNAL_CONTENT_URI,
						"image/*");
				openAlbumIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tmpIconFile));// 指定裁剪后的图片路径
				openAlbumIntent.putExtra("crop", "true");// 设置裁剪
				openAlbumIntent.putExtra("aspectX", 1);// 裁剪框比例
				openAlbumIntent.putExtra("aspectY", 1);
				openAlbumIntent.putExtra("outputX", cropSize);// 最终输出大小
				openAlbumIntent.putExtra("outputY", cropSize);
				// Request 2 asks the picker to crop to 1:1 at cropSize and write the result to
				// tmpIconFile.
				startActivityForResult(openAlbumIntent, 2);
				break;
			}
		}

	};
	
	/**
	 * 裁剪图片,通过uri
	 * 
	 * @param uri
	 */
	private void cropImage(Uri uri) {
		// Request 3 asks the crop app both to return a bitmap in the "data" extra and to write
		// tmpIconFile. onActivityResult checks the bitmap, then compressPickedImage reads the
		// file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", cropSize);// 输出图片大小
		intent.putExtra("outputY", cropSize);
		intent.putExtra("return-data", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);// 不进行人脸识别
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpIconFile));// 指定临时图保存路径
		intent.putExtra("outputFormat", "jpg");// 图片格式
		startActivityForResult(intent, 3);
	}
	/**
	 * 处理图片选择(压缩)
	 */
	private void compressPickedImage() {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 halves both width and height, so a 300 × 300 crop decodes as 150
			// × 150.
			opts.inSampleSize = 2;// 压缩为原来1/2
			Bitmap photo = BitmapFactory.decodeFile(tmpIconFile.getPath(),
					opts);
			// The bitmap is rotated by the EXIF degree read from the same file, so the uploaded
			// image is upright.
			Bitmap rotatetPhoto = ImageRotateUtil.rotateBitmap(ImageRotateUtil
					.readDegree(tmpIconFile.getPath()), photo);
			if (rotatetPhoto != null) {
				// Writes a quality-100 JPEG over tmpIconFile, and that path is what gets uploaded.
				FileOutputStream fos = new FileOutputStream(tmpIconFile);
				rotatetPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 将选择的图片压缩后写入文件，覆盖原来的
				fos.flush();
				fos.close();
				uploadAvatar(tmpIconFile.getAbsolutePath());
			} else {
				Toast toast = Toast.makeText(this,
						"选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
			Toast toast = Toast.makeText(this,
					"选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG);
			toast.show();
		}
	}


	/**
	 * 处理上传个人头像
	 * @param jo
	 */
	private void handleUploadResponse(JSONObject jo) {
		// Only status 1 counts as success; optInt yields 0 when the key is absent, which takes the
		// failure branch.
		int status = jo.optInt("status");
		String img_uri = jo.optString("avatar");
		if(status==1){
			DialogUtils.showTextToast(this, "上传成功", 0);		
			String encInfo = AesPrefsUtils.getInfo(context);
			String info = encInfo;
			try {
				// When decryption throws, info keeps the raw stored value.
				info = AesPrefsUtils.aesDecrypt(
						"AES_KEY_PLACEHOLDER", encInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String[] infos = info.split(":");
			if (infos.length > 6) { // an undecryptable record is left as it is
				// Field 5 is replaced by the new avatar path, fields 0 to 4 and field 6 are kept,
				// and anything after field 6 is dropped. For example, a:b:c:d:e:/old.jpg:g becomes
				// a:b:c:d:e:/new.jpg:g.
				String newInfos = infos[0] + ":" + infos[1] + ":" + infos[2] + ":"
						+ infos[3] + ":" + infos[4] + ":" + img_uri + ":"
						+ infos[6];
				try{
					AesPrefsUtils.saveInfo(context, newInfos);
				}catch(Exception e){	
				
				}
			}
			imageLoader.configDefaultLoadFailedImage(R.drawable.default_icon);
			imageLoader.configDefaultLoadingImage(R.drawable.default_icon);
			// The new avatar is loaded from the returned path on the same base URL used in
			// onCreate.
			imageLoader.display(avatarView, "http://www.learning-portal.example/tm"+img_uri);
		}else{
			DialogUtils.showTextToast(this, "上传失败", 0);		
		}
		
	}
	/**
	 * 上传头像
	 * @param path
	 */
	private void uploadAvatar(String path) {
		final ProgressDialog dialog = ProgressDialog.show(this, "请等待...",
				"正在上传中...", true, true);
		final String filePath = path;
		dialog.show();
		// The body fields (user_id, the image file as image/pjpeg, and a signature from
		// fetchServerTime) are built on a worker thread before the POST is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestParams rp = new RequestParams();
				rp.addBodyParameter("user_id", userId);
				File uploadFile = new File(filePath);
				rp.addBodyParameter("image", uploadFile, "image/pjpeg");		
				String signature=fetchServerTime();			
				rp.addBodyParameter("signature",signature);			
				apiClient.getHttpUtils().send(HttpRequest.HttpMethod.POST,
						"http://www.learning-portal.example/tm/device/upload_avatar.do", rp,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
									String errorMsg) {
								dialog.dismiss();
								DialogUtils.showTextToast(SetActivity.this,
										"上传失败", 0);
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String resultJson = arg0.result;
								 
								// A reply that is not valid JSON counts as a failed upload; only
								// parsed replies reach handleUploadResponse, which then checks the
								// status.
								JSONObject jo = null;
								try {
									jo = new JSONObject(resultJson);  
								} catch (JSONException e) {
									e.printStackTrace();
									dialog.dismiss();
									DialogUtils.showTextToast(SetActivity.this,
											"上传失败", 0);
									return;
								}  
								dialog.dismiss();
								handleUploadResponse(jo);
							}
						});
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; cancelled or failed returns are ignored.
		if (resultCode == -1) {
			if (requestCode == 1) { // 拍照
				// After a camera shot, the full picture still needs the square crop.
				cropImage(Uri.fromFile(picFile));
			} else if (requestCode == 3) {
				// The returned bitmap only confirms that the crop succeeded; the image itself is
				// read from tmpIconFile.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						tmpIconFile.delete();
						Toast toast = Toast.makeText(this, "选择文件不正确!",
								Toast.LENGTH_LONG);
						toast.show();
					} else {
						compressPickedImage();
					}
				}
			} else if (requestCode == 2) {
				//由图片选择器裁剪好的照片不再需要裁剪,否则对返回的图片进行裁剪
				if (tmpIconFile.exists() && tmpIconFile.length() > 0) {
					// The temp file was deleted before the picker started, so a non-empty file
					// here must have been written by the picker.
					uploadAvatar(tmpIconPath);
				} else if (data != null && data.getData() != null) {
					cropImage(data.getData());
				}
			}
		}

	}
	/**
	 * Only delegates to the superclass; nothing is released here.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void onStart() {

		super.onStart();
	}

	
}
