/*
 * Binds a list of Comment beans to the rows of a list view. getView reuses a recycled row when one
 * is passed in, fills its holder's views with the commenter's name, time, text and avatar, and
 * shows the score on a rating bar rounded to a whole star. The holder's fields are filled by
 * xUtils view injection from the ids in their annotations, so each of those ids must exist in the
 * item_comment layout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import app.util.BitmapLoader;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Comment;
import com.callerix.cloudclassroom_hubeizzb.view.CircularImage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.math.BigDecimal;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
	
	/**
	 * Cached row views, stored as the row's tag so a recycled row skips the lookups.
	 */
	private class CommentHolder {
		@ViewInject(R.id.name_TextView)
		TextView name;
		@ViewInject(R.id.avatar_CircularImage)
		CircularImage avatar;
		@ViewInject(R.id.time_TextView) 
    	TextView time;
		@ViewInject(R.id.content_TextView) 
    	TextView content;
		@ViewInject(R.id.ratingbar)
		RatingBar ratingBar;
	}
	
	private List<Comment> comments;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils imageLoader;
	
	public CommentAdapter(Context context, List<Comment> comments) {
		super();
		this.context = context;
		this.comments = comments;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = BitmapLoader.getBitmapUtils(this.context);
		
	}

	/**
	 * Swaps in a new list and redraws. getCount and getView read this field directly, so the list
	 * must not be null.
	 */
	public void setComments(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_comment, null);
			holder = new CommentHolder();
    		ViewUtils.inject(holder, convertView);
    		convertView.setTag(holder);
		}
		else {
			holder = (CommentHolder) convertView.getTag();
		}
		Comment comment = comments.get(position);
		holder.name.setText(comment.getRealname());
		holder.time.setText(comment.getCreate_time());
		holder.content.setText(comment.getComment());
		//头像
		imageLoader.configDefaultLoadFailedImage(R.drawable.default_avatar_course);
		imageLoader.configDefaultLoadingImage(R.drawable.default_avatar_course);
		imageLoader.display(holder.avatar,"http://www.learning.example/tm" +  comment.getAvatar());
		//rating
		double perRating = comment.getScore();
		double round = 0;
		// Rounds half up to a whole number before the value reaches the bar: a score of 3.5 shows
		// 4 stars and 3.49 shows 3.
		BigDecimal bigDecimal = new BigDecimal(perRating);
		round = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		holder.ratingBar.setRating((float)round);
		return convertView;
	}

}
