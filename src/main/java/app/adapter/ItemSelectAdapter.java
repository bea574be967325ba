/*
 * Shows an array of string labels, each with an icon that is visible only on the selected
 * position. updateItems swaps the labels and selection together and redraws, while setSelected
 * only stores the index.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;

public class ItemSelectAdapter extends BaseAdapter {
	static class ItemViewHolder {
		ImageView iconView;
		TextView labelView;
	}
	private String[] items;
	private LayoutInflater inflater;
	/**
	 * Defaults to 0, so the first label is marked until a selection is set.
	 */
	private int selected;
	
	public ItemSelectAdapter(Activity activity, String[] items) {
		super();
		this.items = items;
		inflater = LayoutInflater.from(activity);
	}
	
	public void updateItems(String[] items, int selected) {
		this.items = items;
		this.selected = selected;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_item, null);
			
			holder = new ItemViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
			holder.labelView = (TextView) convertView.findViewById(R.id.label);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		
		holder.labelView.setText(items[position]);
		if (selected == position) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space so labels stay aligned across rows.
			holder.iconView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the label text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not notify the adapter, so visible rows keep the old mark until the list is redrawn.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}

}
