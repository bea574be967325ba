/*
 * Lists CourseNavchild titles, each with a fixed cell icon, as the table of contents of a
 * StudyCourseActivity. The highlighted row is chosen at bind time by comparing each position with
 * the activity's currentNavIndex. refreshList swaps in a new list, and refresh only forces a
 * rebind.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseNavchild;
import com.callerix.cloudclassroom_hubeizzb.ui.StudyCourseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 目录列表adapter
 */
public class OtherPdfAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CourseNavchild> list;
    private StudyCourseActivity ctx;

    /**
     * Needs StudyCourseActivity rather than any Context, because getView reads its public currentNavIndex to
     * mark the current entry.
     */
    public OtherPdfAdapter(StudyCourseActivity c, List<CourseNavchild> notice) {
        this.ctx = c;
        list = notice;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // list must be non-null; the constructor and refreshList store the given list without a
        // null check.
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
        MessageHolder holder;
        if (null == convertView) {
            // ViewUtils.inject fills the holder's @ViewInject fields from the new row, and the
            // holder is stored in the tag for reuse.
            convertView = mInflater.inflate(R.layout.item_elv_child, null);
            holder = new MessageHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageHolder) convertView.getTag();
        }

        CourseNavchild mCourseNavchild = list.get(position);
        holder.tv_name.setText(mCourseNavchild.getTitle());
        holder.iv_child.setImageResource(R.drawable.cell);

        // Both branches set a colour because recycled rows keep the previous one. Only the row
        // equal to ctx.currentNavIndex gets rgb(81,115,164).
        if (ctx.currentNavIndex == position) {
            holder.tv_name.setTextColor(Color.rgb(81, 115, 164));
        } else {
            holder.tv_name.setTextColor(ctx.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * Replaces the whole list, so positions and the currentNavIndex highlight are read against the
     * new contents on the next bind.
     */
    public void refreshList(List<CourseNavchild> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private int indexa;

    /**
     * Only triggers a redraw. The highlighted row still comes from ctx.currentNavIndex.
     */
    public void refresh(int index) {
        this.indexa = index;
        notifyDataSetChanged();
    }

    private class MessageHolder {
        @ViewInject(R.id.tv_child)
        TextView tv_name;
        @ViewInject(R.id.iv_child)
        ImageView iv_child;

    }
}
