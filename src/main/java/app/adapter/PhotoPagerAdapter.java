/*
 * Pages through full-size photos. Each page shows the image from the local image directory when a
 * file of the same name exists, decoded with a screen-based sample size; otherwise ImageLoader
 * loads it from the server path. Pages whose photo belongs to the current user get a delete
 * button. Tapping it while online stores that page in currentPosition and opens a confirm dialog.
 * The dialog's positive button posts a delete request on a worker thread and, on a "1" reply,
 * removes the local record and finishes the activity.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.BlendBean;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.callerix.cloudclassroom_hubeizzb.view.ZoomImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpStatus;

import app.data.LearningDatabase;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.JsonUtils;
import app.util.ServerClient;
import app.util.SignatureUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
	private LayoutInflater inflater;
	private List<Photo> photos;
	private LearningDatabase database;
	private String userId, relationId;
	private ImageLoader imageLoader;
	private Activity activity;
	/**
	 * Index of the photo that a delete acts on. It is set by the constructor and replaced on each
	 * delete tap.
	 */
	private int currentPosition;

	private ServerClient requestManager;
	/**
	 * Overwritten by every page that is instantiated, so it only holds the path for the page
	 * currently being built.
	 */
	private String currentPath;

	public PhotoPagerAdapter(Activity activity, LayoutInflater inflater, List<Photo> photos, int currentPosition, ImageLoader imageLoader, ServerClient requestManager, LearningDatabase database, String userId,
			String relationId) {
		this.activity = activity;
		this.inflater = inflater;
		this.photos = photos;
		this.currentPosition = currentPosition;
		this.imageLoader = imageLoader;
		this.requestManager = requestManager;
		this.database = database;
		this.userId = userId;
		this.relationId = relationId;
	}

	public void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.nte_deleteAlbum);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A worker thread is required because the signature step uses the blocking
				// sendSync.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestParams params = new RequestParams();
						params.addBodyParameter("relation_id", relationId + "");
						params.addBodyParameter("user_id", userId + "");
						// The photo id is read from currentPosition when the request is built, so
						// it targets the page that was tapped.
						params.addBodyParameter("photo_id", photos.get(currentPosition).getId() + "");
						try {
							ResponseStream timeResponse = ServerClient.getInstance(MyApplication.getInstance()).getHttpUtils().sendSync(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/system_time.do");
							// The signature is added only on a 200 reply with valid JSON;
							// otherwise the delete is sent unsigned.
							if (timeResponse.getStatusCode() == HttpStatus.SC_OK && JsonUtils.isValidJson(timeResponse.readString())) {
								BlendBean timeBean = new Gson().fromJson(timeResponse.readString(), BlendBean.class);
								params.addBodyParameter("signature", timeBean.system_time + "."
										+ SignatureUtil.digest(MyApplication.getSignKey() + MyApplication.getSignSecret() + timeBean.system_time));
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
						requestManager.getHttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.school.example/tm/device/photo!delete.do", params, new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> resp) {
								String answer = resp.result;
								// Reply "0" shows a failure toast. Reply "1" also deletes the
								// local record and closes the activity. Any other reply does
								// nothing.
								if (answer.equals("0")) {
									DialogUtils.showTextToast(activity, "删除失败!", Toast.LENGTH_SHORT);
								} else if (answer.equals("1")) {
									DialogUtils.showTextToast(activity, "删除成功!", Toast.LENGTH_SHORT);
									database.deletePhoto(photos.get(currentPosition).getId());
									activity.finish();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								DialogUtils.showTextToast(activity, activity.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT);
							}
						});
					}
				}).start();
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.album_pagers_item, null);
		ImageView deleteView = (ImageView) view.findViewById(R.id.photo_delete);
		ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.album_image_loading);
		ZoomImageView imageView = (ZoomImageView) view.findViewById(R.id.photo_pager_image);
		Photo photo = photos.get(position);
		String path = "http://www.school.example/tm" + photo.getUrl();
		loadingBar.setVisibility(View.GONE);
		// The local copy is looked up by the file name taken from the server URL, inside the image
		// directory.
		currentPath = MyApplication.getImageDir() + "/" + new FileUtils().getFileName(path);
		if (fileExists(currentPath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The bounds-only decode fills outWidth and outHeight without allocating pixels; these
			// are fallbacks if EXIF lacks a size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(currentPath, options);
			options.inJustDecodeBounds = false;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			int be = 1;
			try {
				ExifInterface exif = new ExifInterface(currentPath);
				int imgWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, options.outWidth);

				int imgHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, options.outHeight);

				// For example, 3000×2000 on a 1080×1920 screen gives (int)(2.78 + 0.5) = 3, and
				// 2000×4000 gives (int)(2.08 + 0.5) = 2. The third branch is reached only for
				// square images: 2400×2400 gives (int)(2.22 + 1.25 + 0.5) / 2 = 1. An IOException
				// leaves the value at 1.
				if (imgWidth > imgHeight && imgWidth > screenWidth) {
					be = (int) (imgWidth * 1.0f / screenWidth + 0.5f);
				} else if (imgHeight > imgWidth && imgHeight > screenHeight) {
					be = (int) (imgHeight * 1.0f / screenHeight + 0.5f);
				} else if (imgWidth > screenWidth && imgHeight > screenHeight) {
					be = (int) (imgWidth * 1.0f / screenWidth + imgHeight * 1.0f / screenHeight + 0.5f) / 2;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			options.inSampleSize = be;
			// Lets the system reclaim the bitmap's pixel memory on older Android versions.
			options.inPurgeable = true;
			imageView.setImageBitmap(BitmapFactory.decodeFile(currentPath, options));
		} else {
			imageLoader.displayImage(path, imageView, false);

		}

		// Parses userId as an int, so a non-numeric id throws NumberFormatException here.
		if (photo.getUser_id() == Integer.parseInt(userId)) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (requestManager.isNetworkAvailable()) {
						// Records the position captured at bind time, so the dialog acts on the
						// page that owns this button rather than on the last page instantiated.
						currentPosition = position;
						showDeleteDialog();
					} else {
						DialogUtils.showTextToast(activity, activity.getResources().getString(R.string.net_error), Toast.LENGTH_SHORT);
					}
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// The view itself serves as the page key, which isViewFromObject checks by identity and
		// destroyItem removes.
		container.addView(view);
		return view;
	}

	/**
	 * Returns false both when the file is missing and when checking it throws.
	 */
	public boolean fileExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
