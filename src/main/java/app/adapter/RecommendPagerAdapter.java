/*
 * Runs an endless banner of recommendations in a ViewPager: getCount reports Integer.MAX_VALUE,
 * and each position maps back onto the list with position % count. Each page shows the
 * recommendation's phone logo at full screen width. A tap opens a course, a course list for a
 * category or a web page, depending on the recommendation's type.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.BitmapLoader;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendBig;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseListActivity;
import com.callerix.cloudclassroom_hubeizzb.ui.LocalCelaWebActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class RecommendPagerAdapter extends PagerAdapter {

	private List<RecommendBig> recommends;
	private Activity activity;
	private BitmapUtils imageLoader;
	/**
	 * Size of the list, taken at construction. The list must be non-empty because this value is
	 * the modulus, and later changes to the list's length are not picked up.
	 */
	private int count;

	public RecommendPagerAdapter(Activity activity, List<RecommendBig> recommends) {
		super();
		this.activity = activity;
		this.recommends = recommends;
		count = recommends.size();
		imageLoader = BitmapLoader.getBitmapUtils(activity);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public float getPageWidth(int position) {
		return 1f;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.item_viewpager, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		int screenWidth = MyApplication.getScreenWidth();
		// Image height is half the screen width: a screen 1080 pixels wide gives a 1080 × 540
		// image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
		imageView.setLayoutParams(params);
		// Wraps the endless position onto the list: with three recommendations, position 7 shows
		// index 1.
		final RecommendBig recommend = recommends.get(position % count);
		String url = "http://www.learning.example/tm" + recommend.getLogo2_phone();
		imageLoader.configDefaultLoadFailedImage(R.drawable.load_error);
		imageLoader.configDefaultLoadingImage(R.drawable.load_error);
		imageLoader.display(imageView, url);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// For types 1 and 2 the param must be a decimal integer, since parseInt throws
				// otherwise. A type other than 1, 2 or 3 makes the tap do nothing.
				if (recommend.getType() == 1) {// 课程
					recommend.getCategory();
					intent = new Intent(activity, CourseDetailOneActivity.class);
					intent.putExtra("course_id", Integer.parseInt(recommend.getParam()));
					activity.startActivity(intent);
				} else if (recommend.getType() == 2) {// 分类
					intent = new Intent(activity, CourseListActivity.class);
					intent.putExtra("type", 8);
					intent.putExtra("subject_id", Integer.parseInt(recommend.getParam()));
					intent.putExtra("name", recommend.getCategory_name());
					activity.startActivity(intent);
				} else if (recommend.getType() == 3) {// 网页链接
					intent = new Intent(activity, LocalCelaWebActivity.class);
					intent.putExtra("name", "推荐");
					intent.putExtra("url", recommend.getUrl());
					activity.startActivity(intent);
				}
			}
		});
		// The view is added at index 0 rather than appended, and it is also the page key returned
		// to the pager.
		container.addView(view, 0);
		return view;
	}
}
