/*
 * Binds a list of Subject objects to recycled list rows. Each row shows a logo fetched by URL
 * through a shared BitmapUtils loader, the subject name, a course count and a period total, with
 * the numbers coloured in the theme colour. Rows alternate between two background colours by
 * position. ViewHolder instances are kept in each row's tag so that recycled rows skip inflation
 * and view lookup, and setSubjects swaps the data and refreshes the list.
 */
package app.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Subject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.util.BitmapLoader;

import java.util.List;

public class SubjectAdapter extends BaseAdapter{

	private List<Subject> subjects;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private int limit = 10;

	public SubjectAdapter(Context context, List<Subject> subjects){
		this.context = context;
		this.subjects = subjects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapLoader.getBitmapUtils(this.context);
		// A pool size of one makes logo downloads run one at a time.
		bitmapUtils.configThreadPoolSize(1);
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
		// Makes the list call getCount and getView again for the new data.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_subject, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			// The holder is stored in the row's tag so a recycled convertView reuses its injected
			// views.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Even positions get colour a and odd positions colour b, so position 3 uses b.
		convertView.setBackgroundResource((position & 1) == 0 ? R.color.background_color_a : R.color.background_color_b);

		String logoUrl = "http://www.training.example/tm" + subjects.get(position).getLogo1();
		if(!logoUrl.equals(holder.logoView.getTag())){
			// only load when the view does not already show this URL
			bitmapUtils.display(holder.logoView, logoUrl );
			// Records the requested URL so that the next bind of this recycled view can skip an
			// identical load.
			holder.logoView.setTag(logoUrl);
		}
		// These defaults are set after the display call above, so they take effect from the next
		// display call.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.empty_default_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.empty_default_image);

		holder.nameView.setText(subjects.get(position).getName());

		int courseCount = subjects.get(position).getCourse_count();
		String countStr = String.format(context.getResources().getString(R.string.total_course), courseCount);
		// Finds the first occurrence of the count's digits in the formatted text; for a count of
		// 12 the span covers those two characters.
		int startHighlight = countStr.indexOf(String.valueOf(courseCount));
		int endHighlight = startHighlight + String.valueOf(courseCount).length();
		SpannableStringBuilder countSSB = new SpannableStringBuilder(countStr);
		countSSB.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), startHighlight, endHighlight, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		holder.countView.setText(countSSB);
		
		// Divides by 60 and rounds to one decimal: 95 gives 1.5833, then 15.833 rounds to 16,
		// giving 1.6.
		float period = (float)Math.round(subjects.get(position).getTotal_period()/60.0f * 10f) / 10f;
		String periodStr = String.format(context.getResources().getString(R.string.period_total), period);
		int start = periodStr.indexOf(String.valueOf(period));
		int end = start + String.valueOf(period).length();
		SpannableStringBuilder ssb = new SpannableStringBuilder(periodStr);
		ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		holder.periodView.setText(ssb);

		return convertView;
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	/**
	 * ViewUtils.inject fills these fields from the matching view ids in item_subject.
	 */
	private class ViewHolder{
		@ViewInject(R.id.logo)
		ImageView logoView;
		@ViewInject(R.id.name)
		TextView nameView;
		@ViewInject(R.id.num)
		TextView countView;
		@ViewInject(R.id.time)
		TextView periodView;
	}

}
