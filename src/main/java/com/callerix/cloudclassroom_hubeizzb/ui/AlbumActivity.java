/*
 * Loads every gallery image path once in onCreate, newest modified first, and shows the images in
 * a grid. Tapping an image toggles it in selectedPaths. The adapter dims chosen cells, so each
 * toggle is followed by a redraw of the grid. The done control returns the selection in tap order,
 * and that list may be empty.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.tools.PublicWay;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册: picks up to PublicWay.num images of the phone's gallery; "完成" returns RESULT_OK with the
 * extra "image", the ArrayList of the chosen file paths.
 */
public class AlbumActivity extends BaseActivity {
	@ViewInject(R.id.album_grid)
	GridView gridView;

	/**
	 * Paths are kept in cursor order, and a grid position indexes this list directly.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Declared as an ArrayList because putStringArrayListExtra takes that type; it only grows
	 * while its size is below PublicWay.num.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private AlbumAdapter adapter = new AlbumAdapter();

	@OnClick({ R.id.album_back, R.id.album_done })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.album_back:
			// Finishing without setResult leaves the result as RESULT_CANCELED, so the caller gets
			// no paths.
			finish();
			break;
		case R.id.album_done:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("image", selectedPaths);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	private void loadImages() {
		// Only the DATA column is requested, so index 0 below is the file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves the list empty and the grid blank.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				imagePaths.add(cursor.getString(0));
			}
			cursor.close();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		ViewUtils.inject(this);
		loadImages();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				// Unchoosing is checked first, so it works even at the limit. For example, with
				// num 3 and three images chosen, tapping a fourth shows the toast, while tapping
				// one of the three removes it.
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
				} else if (selectedPaths.size() < PublicWay.num) {
					selectedPaths.add(path);
				} else {
					DialogUtils.showTextToast(activity, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are always ImageViews, because this adapter creates nothing else.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cell height is a third of screenWidth, for example 360 px when screenWidth is
				// 1080.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, screenWidth / 3));
			}
			String path = imagePaths.get(position);
			imageLoader.display(imageView, path);
			// chosen images are shown dimmed
			imageView.setAlpha(selectedPaths.contains(path) ? 0.5f : 1f);
			return imageView;
		}
	}
}
