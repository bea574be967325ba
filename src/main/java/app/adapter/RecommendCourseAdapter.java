/*
 * Shows up to six recommended courses. Each row has a cover sized to half the screen width, a
 * title, a lecturer and a count line whose content depends on displayType. displayType 1 shows the
 * creation time, and 2 shows the elective count with the number colored. The type is fixed at
 * construction.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.RecommendCourse;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import app.util.BitmapLoader;

import java.util.List;

public class RecommendCourseAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<RecommendCourse> courses;
	private BitmapUtils imageLoader;
	private int displayType;  

	public RecommendCourseAdapter(Context context, List<RecommendCourse> courses2, int displayType) {
		super();
		this.context = context;
		this.courses = courses2;
		this.displayType = displayType;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = BitmapLoader.getBitmapUtils(this.context);
	}

	@Override
	public int getCount() {
		// Caps the rows at six, so 10 courses give 6 and 4 courses give 4. Items past the sixth
		// are never bound.
		if (courses.size()>6 ) {
			return  6;
		}else {
		return courses.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendCourseHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_recommend_course, null);
			holder = new RecommendCourseHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (RecommendCourseHolder) convertView.getTag();
		}

		RecommendCourse course = courses.get(position);
		
		// Cover width is half the screen minus 20 pixels, and the height scales it by 252/326 in
		// integer math. A 1080-wide screen gives 520 wide and 520 * 252 / 326 = 401 high.
		int itemWidth = (int) (MyApplication.getScreenWidth() / 2 - 20);
		int itemHeight = itemWidth*252/326;
		
		holder.coverView.setLayoutParams(new LinearLayout.LayoutParams(
				itemWidth,itemHeight));
		
		final String logoUrl = "http://www.elearning.example/tm" + course.getLogo2();
		// Both placeholders are set before each display call, so a loading cover and a failed
		// cover show the same default image.
		imageLoader.configDefaultLoadFailedImage(R.drawable.class_default_cover);
		imageLoader.configDefaultLoadingImage(R.drawable.class_default_cover);
		imageLoader.display(holder.coverView, logoUrl);
		holder.titleView.setText(course.getCourse_name());
		holder.lecturerView.setText(course.getLecturer());

		// Any displayType other than 1 or 2 sets no text on countView here.
		if (displayType == 1) {
			// 新课
			holder.countView.setText(course.getCreate_time());
		} else if (displayType == 2) {
			// 热点
			String str = course.getElective_count() + "人在学";
			// The count leads the string, so start is 0 and end is its digit count. A count of 35
			// gives "35人在学" with the span from 0 to 2, the two digits, colored red.
			int start = str.indexOf(String.valueOf(course.getElective_count()));
			int end = start + String.valueOf(course.getElective_count())
					.length();
			SpannableStringBuilder spanStr = new SpannableStringBuilder(str);
			spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.recommend_course_count_red)),
					start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.countView.setText(spanStr);
		}

		return convertView;
	}

	/**
	 * Static holder, so it holds no reference to the adapter. ViewUtils.inject fills its fields
	 * from the inflated row.
	 */
	static class RecommendCourseHolder {
		@ViewInject(R.id.cover)
		private ImageView coverView;
		@ViewInject(R.id.course_title)
		private TextView titleView;
		@ViewInject(R.id.lecturer)
		private TextView lecturerView;
		@ViewInject(R.id.count)
		private TextView countView;
	}
}
