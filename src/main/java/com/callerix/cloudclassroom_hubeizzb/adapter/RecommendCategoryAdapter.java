/*
 * Shows up to six Subject entries as grid cells, each with a sized image and the subject name.
 * Cells are recycled through a ViewHolder filled by findViewById and kept in the view tag. setList
 * swaps the backing list and redraws the grid.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import app.util.BitmapLoader;

/**
 * 推荐分类Adapter, 最多显示6项
 */
public class RecommendCategoryAdapter extends BaseAdapter{
	private List<Subject> mList;									//列表
	private LayoutInflater mInflater;
	private Context ctx;
	private BitmapUtils bitmapUtils;
	
	public RecommendCategoryAdapter(Context c, List<Subject> list) {
		super();
		ctx = c;
		mList = list;
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapLoader.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells; otherwise the count is capped at six.
		return mList != null ? ( mList.size() > 6 ? 6 : mList.size()) : 0;
	}
	
	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.item_main_subject, null);
			holder = new ViewHolder();
			holder.iv_subject = (ImageView) convertView.findViewById(R.id.iv_subject);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Subject subject = mList.get(position);
		int w = MyApplication.getScreenWidth();
		// The width is a third of the screen width minus 10 px, and the height is 24 px less
		// scaled by 123/90: a 1080 px screen gives width 350 and height 326*123/90 = 445.
		int width = w/3 - 10;
		int height = (width-24) * 123/90;
		holder.iv_subject.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		holder.tv_name.setText(subject.getName());
		// The placeholders are configured right before display, so each load shows the subject
		// background while loading or when it fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);

		String imgUrl = "http://www.classroom-portal.example/tm" + subject.getLogo2();
		bitmapUtils.display(holder.iv_subject, imgUrl);
		return convertView;
	} 
	
	/**
	 * Replaces the list reference rather than copying into it, then notifies so that getCount and
	 * getView run again on the new data; passing null empties the grid.
	 */
	public void setList(List<Subject> list) {
		mList = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView  iv_subject;
		TextView   tv_name;
	}

}
