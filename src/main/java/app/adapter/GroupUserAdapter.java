/*
 * Shows group members in a grid with name and avatar, opens PersonDetailActivity for the tapped
 * member, and narrows the shown members through a Filter. The filter keeps the list the adapter
 * held when getFilter was first called and always searches that list. publishResults then replaces
 * the adapter's users with the matches, and an empty query brings the full list back.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.BitmapLoader;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupUser;
import com.callerix.cloudclassroom_hubeizzb.ui.PersonDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupUserAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupUser> users;
	private UserFilter filter;

	public GroupUserAdapter(Context context, ArrayList<GroupUser> users) {
		super();
		this.context = context;
		this.users = users;
		imageLoader = BitmapLoader.getBitmapUtils(context);
		imageLoader.configDefaultLoadFailedImage(R.drawable.default_avatar);
		imageLoader.configDefaultLoadingImage(R.drawable.default_avatar);
	}

	/**
	 * The filter is created only once, so a list passed to setUsers later is not the one it
	 * searches.
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new UserFilter(users);
		}
		return filter;
	}

	public void setUsers(ArrayList<GroupUser> users) {
		this.users = users;
		this.notifyDataSetChanged();
	}

	private BitmapUtils imageLoader;

	@Override
	public int getCount() {
		// A null list is shown as an empty grid rather than failing.
		if (users != null) {
			return users.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_user_grid, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar_ImageView);
			holder.name = (TextView) convertView.findViewById(R.id.name_TextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final GroupUser user = users.get(position);
		holder.name.setText(user.getRealname());
		imageLoader.display(holder.avatar, "http://www.learning.example/tm" + user.getAvatar());
		// The listener reads users at click time, so after filtering it sends the member now at
		// that position. The bean goes into the bundle under the key "Serializable" and must
		// implement Serializable for the cast.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Serializable", (Serializable) users.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
	}

	private class UserFilter extends Filter {

		private ArrayList<GroupUser> users;

		public UserFilter(ArrayList<GroupUser> users) {
			this.users = users;
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults result = new FilterResults();
			if (prefix == null || prefix.length() == 0) {
				result.values = users;
				result.count = users.size();
			} else {

				String prefixString = prefix.toString().toUpperCase();
				ArrayList<GroupUser> newValues = new ArrayList<GroupUser>();
				for (GroupUser user : users) {
					// Each member's real name must be non-null here.
					String value = user.getRealname().toUpperCase();
					if (value.contains(prefixString)) {
						newValues.add(user);
					}
				}
				result.values = newValues;
				result.count = newValues.size();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filtered list replaces the adapter's list outright. The filter's own reference
			// to the full list is untouched, so the next query starts again from all members.
			GroupUserAdapter.this.users = (ArrayList<GroupUser>) results.values;
			GroupUserAdapter.this.notifyDataSetChanged();
		}
	}
}
