/*
 * Shows notices as rows of content text with line breaks removed, creation time and an unread
 * mark. Read state is looked up per row in the local learning database, so a change stored there
 * shows up on the next redraw; setNotices replaces the list and redraws.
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
import com.callerix.cloudclassroom_hubeizzb.bean.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.data.LearningDatabase;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private class NoticeViewHolder {
		@ViewInject(R.id.notice_content)
		TextView contentView;
		@ViewInject(R.id.notice_time)
		TextView timeView;
		@ViewInject(R.id.unread_mark)
		ImageView unreadMark;
	}

	private Context context;
	private List<Notice> notices;
	private LayoutInflater inflater;
	private LearningDatabase readStore;

	public NoticeAdapter(Context context, List<Notice> notices) {
		super();
		this.context = context;
		this.notices = notices;
		// Shared database instance queried for the read status of each bound notice.
		readStore = LearningDatabase.getInstance(context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setNotices(List<Notice> notices) {
		this.notices = notices;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_notice, null);
			holder = new NoticeViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}

		Notice notice = notices.get(position);
		// Removes carriage returns and line feeds without inserting spaces, so the end of one line
		// runs straight into the start of the next, then trims the ends.
		holder.contentView.setText(notice.getContent().replaceAll("\r", "")
				.replaceAll("\n", "").trim());
		holder.timeView.setText(notice.getCreate_time());
		// A read status of 0 shows the mark; any other value hides it while keeping its space.
		if (readStore.getNoticeReadStatus(notice.getId()) == 0) {
			holder.unreadMark.setVisibility(View.VISIBLE);
		} else {
			holder.unreadMark.setVisibility(View.INVISIBLE);
		}
		
		// Even positions use the list item drawable, odd ones the alternate row colour.
		convertView.setBackgroundResource((position & 1) == 0? R.drawable.list_item_bkg:R.color.notice_row_bg_alt);
		return convertView;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
