/*
 * Binds Teacher entries to grid cells with an avatar, a name and a short duty title, filled the
 * same way as the RecyclerView teacher card. With type 1 the list is capped at twelve, and a
 * category badge is drawn on positions 0, 3, 6 and 9, picked by comparing teacher_type with four
 * string resources. Cells recycle through a findViewById ViewHolder, and setList swaps the list
 * and redraws.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Teacher;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.util.BitmapLoader;
import app.util.FileUtils;

/**
 * 推荐导师Adapter
 */
public class RecommendTeacherAdapter extends BaseAdapter {
	private List<Teacher> mList;									//老师列表
	private LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Only the value 1 changes behaviour: it sets the twelve-cell cap and turns on the badges.
	 */
	private int type; //1 推荐导师
	private BitmapUtils bitmapUtils;
	
	public RecommendTeacherAdapter(Context c, List<Teacher> list, int type) {
		super();
		ctx = c;
		mList = list;
		this.type = type;
		this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapLoader.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells. Type 1 caps the count at twelve, so 15 teachers show 12,
		// and any other type shows the whole list.
		return mList != null ? (type == 1 ? (mList.size() > 12 ? 12 : mList.size()) : mList.size()) : 0;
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
		
		ViewHolder holder = null;
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.teacher_item, null);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.tv_total_course = (TextView) convertView.findViewById(R.id.tv_total_course);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Teacher teacher = mList.get(position);
		int w = MyApplication.getScreenWidth();
		int width = w/3 - 10;
		// Same sizing as the RecyclerView card: a 1080 px screen gives width 350 and height
		// (350-24)*4/3 = 434.
		int height = (width-24) * 4/3;
		holder.iv_avatar.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (teacher!=null) {
			String url = "http://www.classroom-portal.example/tm" + teacher.getAvatar();
			try {
				// encode only the file name part of the avatar url
				String fileName = FileUtils.getFileName(url);
				fileName = URLEncoder.encode(fileName, "UTF-8");
				// The '+' that URLEncoder produces becomes %20 across the whole URL, so a file "a
				// b.png" is requested as "a%20b.png".
				url = url.replace(FileUtils.getFileName(url), fileName).replace("+", "%20");
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
				bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
				bitmapUtils.display(holder.iv_avatar, url);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (type == 1) {
				// Badges fall on every third position within the twelve-item cap, that is 0, 3, 6
				// and 9; every other position hides iv.
				if (position==0 || position==3 || position==6 || position==9) {
					holder.iv.setVisibility(View.VISIBLE);
					// Each comparison calls equals on teacher_type, so that field must be non-null
					// for entries at badge positions.
					if ( teacher.getTeacher_type().equals(ctx.getResources().getString( R.string.nosocomial)) ) {//院内
						holder.iv.setImageResource(R.drawable.btn_teacher3);
					}else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.lobby))) {//履职
						holder.iv.setImageResource(R.drawable.btn_teacher2);
					}else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.abroad))) {//省外
						holder.iv.setImageResource(R.drawable.btn_teacher1);
					}else if (teacher.getTeacher_type().equals(ctx.getResources().getString(R.string.guowaimingshi))) {//国外名师
						holder.iv.setImageResource(R.drawable.btn_teacher4);
					}
				}else {
					holder.iv.setVisibility(View.INVISIBLE);
				}
			}
			holder.tv_teacher_name.setText(teacher.getTeacher_name());
			holder.tv_total_course.setText(teacher.getDuty_title_short());
			// Visibility is restored here because a recycled view may have been hidden by an
			// earlier null entry.
			holder.iv_avatar.setVisibility(View.VISIBLE);
			holder.tv_teacher_name.setVisibility(View.VISIBLE);
			holder.tv_total_course.setVisibility(View.VISIBLE);

		}else {
			// A null entry keeps its cell in the grid but hides all four views, leaving a blank
			// slot.
			holder.iv.setVisibility(View.INVISIBLE);
			holder.iv_avatar.setVisibility(View.INVISIBLE);
			holder.tv_teacher_name.setVisibility(View.INVISIBLE);
			holder.tv_total_course.setVisibility(View.INVISIBLE);
		}
		return convertView;
	} 
	
	/**
	 * Replaces the list reference and notifies the grid so that the count and cells are rebuilt;
	 * passing null empties it.
	 */
	public void setList(List<Teacher> list) {
		mList = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView  iv_avatar;
		TextView   tv_teacher_name;
		TextView   tv_total_course;
		ImageView  iv;
	}
}
