/*
 * Lists a course's navigation entries as rows, each with a fixed download icon and the entry's
 * title. The title of the entry whose index equals the activity's selectedNavIndex is coloured as
 * the highlight. setSelectedPosition triggers a redraw, during which getView re-reads
 * selectedNavIndex from the activity.
 */
package app.adapter;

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

public class CourseNavAdapter2 extends BaseAdapter {

	private List<CourseNavchild> items;
	private LayoutInflater inflater;
	private StudyCourseActivity activity;
	private int selectedPosition;

	public CourseNavAdapter2(StudyCourseActivity activity, List<CourseNavchild> items) {
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavViewHolder viewHoVolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_nav_item, null);
			viewHoVolder = new NavViewHolder();
			// Fills the holder's @ViewInject fields from the newly inflated row; this happens once
			// per row view.
			ViewUtils.inject(viewHoVolder, convertView);
			convertView.setTag(viewHoVolder);
		} else {
			viewHoVolder = (NavViewHolder) convertView.getTag();
		}

		CourseNavchild item = items.get(position);
		viewHoVolder.titleView.setText(item.getTitle());
		viewHoVolder.iconView.setImageResource(R.drawable.menu_offline_download);
		// The matching row gets RGB(81, 115, 164). Every other row is reset to text_greyDark,
		// because recycled rows may carry the highlight.
		if (activity.selectedNavIndex == position) {
			viewHoVolder.titleView.setTextColor(Color.rgb(81, 115, 164));
		} else {
			viewHoVolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_greyDark));
		}
		return convertView;
	}

	private class NavViewHolder {
		@ViewInject(R.id.course_nav_icon)
		ImageView iconView;
		@ViewInject(R.id.course_nav_title)
		TextView titleView;
	}

}
