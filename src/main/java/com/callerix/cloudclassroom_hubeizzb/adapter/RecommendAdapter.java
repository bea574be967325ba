/*
 * Adapts a list of RecommendCourse items into at most six grid cells. Each cell holds a cover
 * image sized from the screen width, the course name, the lecturer, and a third line chosen by the
 * type passed to the constructor. getView recycles cells through a MyHolder stored as the view
 * tag, and ViewUtils fills its fields from the @ViewInject ids. Cover images load through the
 * BitmapUtils obtained once in the constructor.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import java.util.List;

import app.util.BitmapLoader;

/**
 * 推荐课程Adapter
 * @param type 1 最新, 2 最热
 */
public class RecommendAdapter extends BaseAdapter{

	private List<RecommendCourse> mList;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private Context ctx;
	/**
	 * Chooses the third text line in getView: 1 shows the creation time, 2 shows the elective
	 * count with the number in blue, and any other value leaves that line as it is.
	 */
	private int type;
	
	
	public RecommendAdapter(Context c, List<RecommendCourse> list, int type) {
		super();
		ctx = c;
		mList = list;
		this.type = type;
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapLoader.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// Caps the cell count at six, so getView is only asked for positions 0 to 5 even when the
		// list is longer; an empty list yields zero cells.
		return mList.size() <= 6 ? mList.size() : 6;
	}
	
	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.grid_course_item, null);
			holder = new MyHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else {
			holder = (MyHolder) convertView.getTag();
		}
		RecommendCourse recommendCourse = mList.get(position);
		// The width is half the screen width minus 20 px, and the height follows a 326:252 ratio.
		// Multiplying before dividing keeps integer precision: a 1080 px screen gives width 520
		// and height 520*252/326 = 401.
		int width = MyApplication.getScreenWidth()/2 - 20;
		int height = width * 252/326;
		holder.iv_course.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		
		
		final String imageUrl = "http://www.classroom-portal.example/tm"  + recommendCourse.getLogo2();
		
		// The placeholders are set on the BitmapUtils before display, so this load shows the
		// course background while loading or when it fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
		bitmapUtils.display(holder.iv_course, imageUrl);
		
		holder.tv_coursename.setText(recommendCourse.getCourse_name());
		holder.tv_courselecturer.setText(recommendCourse.getLecturer());
		
		if (type==1) {
			holder.tv_create_time.setText(recommendCourse.getCreate_time());
		}else if (type==2) {
			String str = recommendCourse.getElective_count() + "人在学";
		    // The count string starts the text, so start is 0 and end is the count's length: for
		    // 35 the text is "35人在学" and characters 0 to 2 are colored blue.
		    int start = str.indexOf(String.valueOf(recommendCourse.getElective_count()));
		    int end = start + String.valueOf(recommendCourse.getElective_count()).length();
		    SpannableStringBuilder builder  = new SpannableStringBuilder(str);
		    builder.setSpan(new ForegroundColorSpan
		    		(ctx.getResources().getColor(R.color.blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		    holder.tv_create_time.setText(builder);
		}
		return convertView;
	}
	static class MyHolder{
		@ViewInject(R.id.iv_course)	               private ImageView iv_course;
		@ViewInject(R.id.tv_coursename)        private TextView      tv_coursename;
		@ViewInject(R.id.tv_courselecturer)    private TextView      tv_courselecturer;
		@ViewInject(R.id.tv_create_time)	       private TextView      tv_create_time;
	} 
	
		



}
