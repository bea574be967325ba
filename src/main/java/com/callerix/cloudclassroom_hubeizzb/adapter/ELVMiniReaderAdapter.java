/*
 * Fills a read-only expandable list from Directory entries. Each group row shows a formatted
 * position number and the name of the entry's own MiniRead. Each child row shows one MiniRead from
 * the entry's list, numbered from 1 within its group. Both rows use layouts that carry download
 * widgets, and all of those widgets are hidden here. Rows are rebuilt on every call without
 * reusing convertView, and children cannot be selected.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Directory;
import com.callerix.cloudclassroom_hubeizzb.bean.MiniRead;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.callerix.cloudclassroom_hubeizzb.view.RoundProgressBar;

import java.util.List;

import app.util.IndexFormatter;

public class ELVMiniReaderAdapter extends BaseExpandableListAdapter{

	private CourseDetailOneActivity mActivity;
	/**
	 * Held as given, not copied. Each Directory needs a non-null MiniRead and MiniRead list, since
	 * getChildrenCount and getGroupView read them without checks.
	 */
	private List<Directory> mList;

	public ELVMiniReaderAdapter(CourseDetailOneActivity mActivity,
			List<Directory> mList) {
		this.mActivity = mActivity;
		this.mList = mList;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getmMiniReads().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getmMiniReads().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}  

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions that shift when the list changes, and false tells the list not
		// to treat them as stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = View.inflate(mActivity, R.layout.item_pather, null);

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_id = (TextView) convertView.findViewById(R.id.id);
		FrameLayout rl_pb = (FrameLayout) convertView.findViewById(R.id.rl_pb);
		RoundProgressBar rpb = (RoundProgressBar) convertView.findViewById(R.id.rpb);
		ImageView pb = (ImageView) convertView.findViewById(R.id.pb);
		ImageView iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
		TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		tv_status.setVisibility(View.GONE);
		TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
		FrameLayout fl = (FrameLayout) convertView.findViewById(R.id.Fl);

		// The layout's progress, size, status and download widgets are all hidden, leaving only
		// the number and the name.
		rl_pb.setVisibility(View.GONE);
		tv_size.setVisibility(View.GONE);
		tv_status.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		iv_down.setVisibility(View.GONE);
		rpb.setVisibility(View.GONE);

		MiniRead meMiniRead = mList.get(groupPosition).getmMiniRead();
		final List<MiniRead> list = mList.get(groupPosition).getmMiniReads();
		// Groups are numbered from 1, so the first group passes 1 to IndexFormatter.
		tv_num.setText(IndexFormatter.format(groupPosition + 1));
		String m_name = meMiniRead.getSco_name();

		tv_name.setText(m_name);
		tv_name.setTextColor(mActivity.getResources().getColor(R.color.black));
		fl.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = View.inflate(mActivity, R.layout.item_child, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_id = (TextView) convertView.findViewById(R.id.id);
		FrameLayout rl_pb = (FrameLayout) convertView.findViewById(R.id.rl_pb);
		RoundProgressBar rpb = (RoundProgressBar) convertView.findViewById(R.id.rpb);
		ImageView pb = (ImageView) convertView.findViewById(R.id.pb);
		ImageView iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
		TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		tv_status.setVisibility(View.GONE);
		MiniRead mChildMiniRead = (MiniRead) getChild(groupPosition, childPosition);

		rl_pb.setVisibility(View.GONE);
		tv_size.setVisibility(View.GONE);
		tv_status.setVisibility(View.GONE);
		pb.setVisibility(View.GONE);
		iv_down.setVisibility(View.GONE);
		rpb.setVisibility(View.GONE);
		// A null child leaves the name and number as the layout defines them.
		if (mChildMiniRead != null) {
			String chiild_name = mChildMiniRead.getSco_name();
			tv.setText(chiild_name);
			// Child numbers restart at 1 in each group, so the third child shows "3".
			tv_id.setText((childPosition + 1) + "");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable, so the list does not report taps on them as child clicks.
		return false;
	}  

}
