/*
 * Shows Category names as text rows with one row highlighted as selected. cur_pos holds the
 * selected index; refresh moves it and refreshList swaps the backing list, and both ask the list
 * to redraw so getView restyles every visible row.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Category;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	private List<Category> list;
	private LayoutInflater mInflater;
	/**
	 * Starts at 0, so the first row is highlighted until refresh is called; refreshList leaves it
	 * unchanged, so swapping in a shorter list can leave no row highlighted.
	 */
	private int cur_pos = 0;
 
	public CategoryAdapter(Context context, List<Category> mListItems) {
		this.context = context;
		list = mListItems;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Needs a non-null list, since both the constructor and refreshList store the reference
		// exactly as given.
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
		CategoryHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_category, null);
			holder = new CategoryHolder();
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryHolder) convertView.getTag();
		}
		
		holder.tv_name.setText(list.get(position).getName());
		
		// Both branches set color and background because a recycled row may still carry the
		// highlighted style from another position.
		if(cur_pos==position){
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.blue));
			holder.tv_name.setBackgroundResource(R.drawable.border_checked);
		}else{
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_name.setBackgroundResource(R.drawable.border);
		}

		return convertView;
	}
	public void refresh(int position){
		cur_pos=position;
		notifyDataSetChanged();
	}
	public void refreshList(List<Category> mListItems){
		list = mListItems;
		notifyDataSetChanged();
	}

	private class CategoryHolder {
		@ViewInject(R.id.category_tv)
		TextView tv_name;
	}
}
