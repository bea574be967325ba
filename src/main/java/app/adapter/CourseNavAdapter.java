/*
 * Binds a list of course navigation entries to rows that show each entry's name and a check mark
 * image, with one position drawn as selected. The selected index is held in the adapter and
 * changed through setSelected, which redraws the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.CourseNav;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CourseNavAdapter extends BaseAdapter {

	private Context context;
	private List<CourseNav> navs;
	/**
	 * Index of the row drawn with the selected image; a value outside 0..size-1 leaves every row
	 * unselected.
	 */
	private int selected;
	private LayoutInflater inflater;

	private class NavViewHolder {
		@ViewInject(R.id.name)
		TextView nameView;
		@ViewInject(R.id.check_mark)
		ImageView checkView;
	}

	public CourseNavAdapter(Context context, List<CourseNav> groupNavs,
			int selected) {
		super();
		this.context = context;
		this.navs = groupNavs;
		this.selected = selected;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Refreshes all visible rows so the old selection loses its mark and the new one gains it.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NavViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nav_group_item, null);
			holder = new NavViewHolder();
			// Fills the holder's annotated fields from the inflated row, once per new view;
			// recycled views reuse the holder stored in the tag.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (NavViewHolder) convertView.getTag();
		}
		
		CourseNav nav = navs.get(position);
		holder.nameView.setText(nav.getName());
		if (selected == position) {
			holder.checkView.setImageResource(R.drawable.nav_item_selected);
		} else {
			holder.checkView.setImageResource(R.drawable.nav_item_unselected);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return navs.size();
	}

	@Override
	public Object getItem(int position) {
		return navs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
