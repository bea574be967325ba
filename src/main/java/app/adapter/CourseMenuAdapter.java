/*
 * Feeds a two-level course menu to an ExpandableListView: each CourseMenu is a group, and its
 * getMenu() list holds the CourseMenuChild rows. Which entry is highlighted comes from the static
 * currentGroupIndex and currentChildIndex in StudyCourseActivity, which are read on every bind.
 * After changing them, the list must be redrawn for the colors to follow. A child index of -1
 * marks the group itself as current.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseMenu;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseMenuChild;
import com.callerix.cloudclassroom_hubeizzb.ui.StudyCourseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CourseMenuAdapter extends BaseExpandableListAdapter {

	private List<CourseMenu> menus = new ArrayList<CourseMenu>();
	private LayoutInflater inflater;

	/**
	 * Holders are filled by xUtils view injection and kept in the row tag, so recycled rows skip
	 * the id lookups.
	 */
	static class ChildHolder {
		@ViewInject(R.id.child_title)
		private TextView title;
		@ViewInject(R.id.child_icon)
		private ImageView icon;
	}

	static class GroupHolder {
		@ViewInject(R.id.group_title)
		private TextView title;
		@ViewInject(R.id.group_icon)
		private ImageView icon;
	}

	public CourseMenuAdapter(LayoutInflater inflater, List<CourseMenu> menus) {
		super();
		this.inflater = inflater;
		this.menus = menus;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return menus.get(groupPosition).getMenu().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_expandablelist_child, null);
			holder = new ChildHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		CourseMenuChild child = (CourseMenuChild) getChild(groupPosition, childPosition);
		// A null child leaves the recycled row's old title in place; only the color and icon below
		// are reset.
		if (child != null) {
			String title = child.getTitle();
			holder.title.setText(title);
		}
		// The highlight needs both indexes to match, since child positions repeat across groups.
		// Every other row is set back to white because a recycled row may still carry the
		// highlight color.
		if (childPosition == StudyCourseActivity.currentChildIndex && groupPosition == StudyCourseActivity.currentGroupIndex) {
			holder.title.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.title.setTextColor(Color.WHITE);
		}
		holder.icon.setImageResource(R.drawable.node_point);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Null and empty child lists both count as zero, and the group view uses that zero to pick
		// the leaf icon.
		List<CourseMenuChild> menu = menus.get(groupPosition).getMenu();
		if (menu != null && menu.size() > 0) {
			return menu.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return menus.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return menus.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_expandablelist_group, null);
			holder = new GroupHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String title = menus.get(groupPosition).getTitle();
		holder.title.setText(title);
		// Icon choice: a group with no children gets the plain point, an expanded group gets the
		// minus and a collapsed group gets the plus.
		if (getChildrenCount(groupPosition) <= 0) {
			holder.icon.setImageResource(R.drawable.node_point);
		} else if (isExpanded) {
			holder.icon.setImageResource(R.drawable.node_minus);
		} else {
			holder.icon.setImageResource(R.drawable.node_plus);
		}
		// A group is highlighted only when its index is current and no child is selected.
		if (groupPosition == StudyCourseActivity.currentGroupIndex && StudyCourseActivity.currentChildIndex == -1) {
			holder.title.setTextColor(Color.rgb(81, 115, 164));
		} else {
			holder.title.setTextColor(Color.WHITE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
