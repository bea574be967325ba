/*
 * Feeds a list view with one row per Channel1, showing only the channel name. The list starts out
 * null, so the view shows nothing until setChannels supplies a list and asks for a redraw. Rows
 * reuse their views through a holder stored in the view's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Channel1;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter{

	
	private LayoutInflater inflater;
	private ArrayList<Channel1> channels;
	private Context context;
	

	
	public ChannelAdapter(Activity activity) {
		this.context = activity;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show on the next
	 * redraw. It also replaces the stored context.
	 */
	public void setChannels(Activity activity, ArrayList<Channel1> channels1) {
		this.channels = channels1;
		this.context = activity;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, as before the first setChannels call.
		if (channels!=null) {
			return channels.size();
		}else {
		return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelHolder holder;
		// Only a freshly inflated row looks up its TextView. A recycled row takes the holder saved
		// in its tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_channel, null);
			holder = new ChannelHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.channel_name);
			convertView.setTag(holder);
		} else {
			holder = (ChannelHolder) convertView.getTag();
		}

		Channel1 channel = channels.get(position);
		holder.nameText.setText(channel.getChannel_name());
		return convertView;
	}

	class ChannelHolder {

		TextView nameText;
	}
	
	
}
