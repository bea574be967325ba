/*
 * Fills a photo grid in which each cell is a square a third of the parent's width. A cell shows a
 * thumbnail loaded through the xUtils BitmapUtils and the number returned by getZanCount for that
 * photo from the local database. setPhotos swaps the list and redraws.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import app.data.LearningDatabase;
import app.util.BitmapLoader;
import app.util.ImageLoader;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	private Context context;
	private List<Photo> photos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private LearningDatabase database;
	private BitmapUtils bitmapUtils;
	private BitmapDisplayConfig displayConfig;

	public PhotoGridAdapter(Context context, List<Photo> photos) {
		this.context = context;
		this.photos = photos;
		database = LearningDatabase.getInstance(context);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(context);
		bitmapUtils = BitmapLoader.getBitmapUtils(context);
		// The same placeholder image is shown while loading and after a failed load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_loading);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_loading);
		displayConfig = new BitmapDisplayConfig();
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and decoding is capped at the
		// screen size.
		displayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
		displayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(context));
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Photo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new cell on every call, without reusing convertView.
		convertView = inflater.inflate(R.layout.album_photo_item, null);
		ImageView thumbnail = (ImageView) convertView.findViewById(R.id.album_thumb);
		TextView zanNumber = (TextView) convertView.findViewById(R.id.album_photo_zan_number);
		// Leaves 3 px for spacing. For example, a 723 px parent gives (723 - 3) / 3 = 240 px
		// cells.
		AbsListView.LayoutParams imgLp = new AbsListView.LayoutParams((parent.getWidth() - 3) / 3, (parent.getWidth() - 3) / 3);
		convertView.setLayoutParams(imgLp);
		Photo photo = photos.get(position);
		// Rebuilds the URL from segments 1–3 and prefixes the file name with "s_". For example,
		// "/a/b/c.jpg" becomes ".../a/b/s_c.jpg". A URL with fewer than three slashes throws
		// ArrayIndexOutOfBoundsException.
		String path = "http://www.school.example/tm/" + photo.getUrl().split("/")[1] + "/" + photo.getUrl().split("/")[2] + "/s_" + photo.getUrl().split("/")[3];
		bitmapUtils.display(thumbnail, path, displayConfig);
		// The count is re-read from the database on every bind.
		zanNumber.setText(String.valueOf(database.getZanCount(photo.getId())));
		return convertView;
	}

}
