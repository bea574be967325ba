/*
 * Lists recommended books for the course detail screen, one row per book with name, author, press,
 * publication date, price and cover. Each row's text comes from formatted string resources. The
 * shared BitmapUtils fetches the cover from a path built from the screen's course number and the
 * book's logo file name.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendBook;
import com.callerix.cloudclassroom_hubeizzb.ui.CourseDetailOneActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.util.BitmapLoader;

import java.util.ArrayList;

public class RecommendBookAdapter extends BaseAdapter{

	private CourseDetailOneActivity activity;
	private ArrayList<RecommendBook> books;
	private BitmapUtils imageLoader;
	
	public RecommendBookAdapter(CourseDetailOneActivity activity,  
			ArrayList<RecommendBook> books) {
		this.activity = activity;
		this.books = books;
		imageLoader = BitmapLoader.getBitmapUtils(activity);
	}
	
	/**
	 * Reads the format pattern from resources and fills it with args via String.format. The
	 * pattern's placeholders must match the number and types of the arguments.
	 */
	private String getFormattedString(int formatResId, Object... args) {
		return String.format(activity.getResources().getString(formatResId), args);
	}
	
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendBook book = books.get(position);
		RecommendBookHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.adapter_book, null);
			holder = new RecommendBookHolder();
			// xUtils fills each @ViewInject field of the holder with the view of that id found in
			// the inflated row.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RecommendBookHolder) convertView.getTag();
		}
		
		holder.nameView.setText(book.getName());
		holder.authorView.setText(getFormattedString(R.string.recommend_book_author, book.getAuthor()));
		holder.pressView.setText(getFormattedString(R.string.recommend_book_press, book.getPress()));
		holder.timeView.setText(getFormattedString(R.string.recommend_book_date, book.getPublication_time()));
		holder.priceView.setText(getFormattedString(R.string.recommend_book_price, book.getPrice()));
		
		// The cover path reads activity.courseNo at bind time, so that field must be set before
		// the list is drawn.
		imageLoader.display(holder.coverView, "http://www.elearning.example/tm/course/" + activity.courseNo + "/books/" + book.getLogo());
		
		return convertView;
	}

	
	/**
	 * Holder built only for new rows and then reused through the view tag, so the injection
	 * lookups run once per inflated view.
	 */
	class RecommendBookHolder {
		@ViewInject(R.id.name)
		public TextView nameView;
		@ViewInject(R.id.author)
		public TextView authorView;
		@ViewInject(R.id.press)
		public TextView pressView;
		@ViewInject(R.id.date)
		public TextView timeView;
		@ViewInject(R.id.price)
		public TextView priceView;
		@ViewInject(R.id.cover)
		public ImageView coverView;
	}
}
