/*
 * Supplies list rows for a chat conversation, putting each message on the right when it came from
 * the logged-in user and on the left, with the sender's name, otherwise. The constructor reads
 * that user's id once from prefs "config". getView inflates item_chat only when no row is offered
 * for reuse, binds its views into a ChatViewHolder kept as the row's tag, and then fills whichever
 * side applies. setChats swaps in a new list and makes the list redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.HttpUrls;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Chat;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.util.BitmapLoader;

import java.util.List;

/**
 * Chat messages: the user's own (user_id equal to the stored user_id) on the right, the others'
 * with name on the left.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * ViewUtils.inject fills these fields from their R.id annotations once per inflated row, so a
	 * reused row needs no view lookups.
	 */
	private class ChatViewHolder {
		@ViewInject(R.id.chat_time)
		TextView timeView;
		@ViewInject(R.id.chat_other)
		LinearLayout otherLayout;
		@ViewInject(R.id.chat_other_avatar)
		ImageView otherAvatar;
		@ViewInject(R.id.chat_other_name)
		TextView otherName;
		@ViewInject(R.id.chat_other_content)
		TextView otherContent;
		@ViewInject(R.id.chat_self)
		LinearLayout selfLayout;
		@ViewInject(R.id.chat_self_avatar)
		ImageView selfAvatar;
		@ViewInject(R.id.chat_self_content)
		TextView selfContent;
	}

	private List<Chat> chats;
	private String userType;
	private String userId;
	private LayoutInflater inflater;
	private BitmapUtils imageLoader;

	public ChatAdapter(Context context, List<Chat> chats, String userType) {
		this.chats = chats;
		this.userType = userType;
		// With no stored id the default "no" never equals String.valueOf of an int, so every
		// message then shows on the left.
		userId = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("user_id", "no");
		inflater = LayoutInflater.from(context);
		imageLoader = BitmapLoader.getBitmapUtils(context);
	}

	public void setChats(List<Chat> chats) {
		// The list is kept by reference, not copied; notifyDataSetChanged makes the list call
		// getCount and getView again.
		this.chats = chats;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder attached; otherwise the holder saved by setTag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_chat, null);
			holder = new ChatViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		Chat chat = chats.get(position);
		// The int user_id is compared as text, so user_id 42 matches a stored "42" and the message
		// is treated as the user's own.
		boolean own = userId.equals(String.valueOf(chat.getUser_id()));
		holder.timeView.setText(chat.getCreate_time());
		// Both sides are set on every bind because a reused row may last have shown the opposite
		// side.
		holder.selfLayout.setVisibility(own ? View.VISIBLE : View.GONE);
		holder.otherLayout.setVisibility(own ? View.GONE : View.VISIBLE);
		if (own) {
			holder.selfContent.setText(chat.getContent());
			// The avatar URL is HttpUrls.HTTP followed by the chat's avatar path.
			imageLoader.display(holder.selfAvatar, HttpUrls.HTTP + chat.getAvatar());
		} else {
			holder.otherName.setText(chat.getRealname());
			holder.otherContent.setText(chat.getContent());
			imageLoader.display(holder.otherAvatar, HttpUrls.HTTP + chat.getAvatar());
		}
		return convertView;
	}
}
