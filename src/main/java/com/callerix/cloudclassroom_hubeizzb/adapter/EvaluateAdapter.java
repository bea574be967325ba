/*
 * Shows comments in a plain list. getView reuses rows through a holder whose fields xUtils fills
 * from @ViewInject ids. It writes the author, time and text, loads the avatar through the shared
 * BitmapUtils, and sets the rating bar from the rounded score. refresh swaps in a new comment list
 * and redraws.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Comment;
import com.callerix.cloudclassroom_hubeizzb.view.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

import app.util.BitmapLoader;

public class EvaluateAdapter extends BaseAdapter {
	private Context ctx;
	private List<Comment> list;
	private BitmapUtils bitmapUtils;
	// 布局装载器对象
	private LayoutInflater mInflater;

	public EvaluateAdapter(Context c, List<Comment> mListItems) {
		this.ctx = c;
		this.list = mListItems;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapLoader.getBitmapUtils(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseListHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows take the holder
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_evaluate, null);
			holder = new CourseListHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (CourseListHolder) convertView.getTag();
		}
		Comment comment = list.get(position);
		holder.tv_name.setText(comment.getRealname());
		
		holder.tv_time.setText(comment.getCreate_time());
		holder.tv_detail.setText(comment.getComment());
		// Placeholders are set before each display call, so an avatar that is still loading or
		// fails to load shows nullpic.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.nullpic);
		bitmapUtils.configDefaultLoadingImage(R.drawable.nullpic);
		bitmapUtils.display(holder.iv_head_portrait, "http://www.training-portal.example/tm"+comment.getAvatar());
		double number=comment.getScore();
		// Rounds half up to a whole number of stars: 3.5 gives 4 and 3.49 gives 3.
		BigDecimal b   =   new BigDecimal(number);  
		int c = b.setScale(0,   BigDecimal.ROUND_HALF_UP).intValue();
		holder.rb.setRating(c);
		return convertView;
	}

	/**
	 * Keeps the caller's list rather than copying it.
	 */
	public void refresh(List<Comment> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	/**
	 * ViewUtils.inject fills these fields from the annotated ids, so each id must exist in
	 * item_evaluate.
	 */
	private class CourseListHolder {
		@ViewInject(R.id.roundImage_two_border)
		CircularImage iv_head_portrait;
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.rb)
		RatingBar rb;
		@ViewInject(R.id.tv_detail)
		TextView tv_detail;
		@ViewInject(R.id.tv_time)
		TextView tv_time;
	}
	
	
	
	
}
