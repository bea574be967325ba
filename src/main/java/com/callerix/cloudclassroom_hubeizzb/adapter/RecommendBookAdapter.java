/*
 * Binds a list of RecommendBook entries to rows showing a cover image, the book name, and four
 * lines built from string-resource templates for author, press, publication time and price. The
 * adapter is tied to CourseDetailOneActivity, which it uses for inflation, for resources and for
 * courseNo. courseNo is part of every cover URL, next to a books folder and the logo name, so it
 * must be set before rows are drawn. Rows reuse a Myholder kept in the view tag, with public
 * fields filled by ViewUtils from the @ViewInject ids.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.res.Resources;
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

import java.util.ArrayList;

import app.util.BitmapLoader;

public class RecommendBookAdapter extends BaseAdapter {

	private BitmapUtils mBitmapUtils;
	private ArrayList<RecommendBook> mList;
	private CourseDetailOneActivity mActivity;

	public RecommendBookAdapter(CourseDetailOneActivity activity,
			ArrayList<RecommendBook> list) {
		mActivity = activity;
		mList = list;
		mBitmapUtils = BitmapLoader.getBitmapUtils(mActivity);
	}

	@Override
	public int getCount() {
		// There is no cap here: every book in the list gets a row.
		return mList.size();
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
		RecommendBook  recommendBook = mList.get(position);
		Myholder myholder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.item_recommendbook, null);
			myholder = new Myholder();
			ViewUtils.inject(myholder, convertView);
			//设置标签
			convertView.setTag(myholder);
		}else {
			//缓存的
			myholder = (Myholder) convertView.getTag();
		}

		myholder.tv_recbook_name.setText(recommendBook.getName());
		myholder.tv_recbook_author.setText(fomatString(R.string.tv_recbook_author, recommendBook.getAuthor()));
		myholder.tv_recbook_publishing.setText(fomatString(R.string.tv_recbook_publishing, recommendBook.getPress()));
		// The isbn view is filled from the publication time, formatted through the tv_recbook_isbn
		// template.
		myholder.tv_recbook_isbn.setText(fomatString(R.string.tv_recbook_isbn, recommendBook.getPublication_time()));
		myholder.tv_recbook_money.setText(fomatString(R.string.tv_recbook_money, recommendBook.getPrice()));
		//设置图片
		mBitmapUtils.display(myholder.iv_course, "http://www.classroom-portal.example/tm/course/"+mActivity.courseNo +"/books//"+  recommendBook.getLogo()) ;

		return convertView;
	}

	/**
	 * @param resID 格式化的模版
	 * @param args 格式化的参数
	 * 返回格式化后的string
	 */
	private String fomatString (int resID, Object... args){
		//返回Resources对象
		Resources resources = mActivity.getResources();
		String patternString = resources.getString(resID);

		// Fills the resource template with the arguments; a placeholder that does not match its
		// argument type, such as %d given a String, makes String.format throw.
		return String.format(patternString, args);
	}

	class Myholder{
		@ViewInject(R.id.iv_course)             public ImageView iv_course;
		@ViewInject(R.id.tv_recbook_name)       public TextView tv_recbook_name;
		@ViewInject(R.id.tv_recbook_author)     public TextView tv_recbook_author;
		@ViewInject(R.id.tv_recbook_publishing) public TextView tv_recbook_publishing;
		@ViewInject(R.id.tv_recbook_isbn)       public TextView tv_recbook_isbn;
		@ViewInject(R.id.tv_recbook_money)      public TextView tv_recbook_money;

	}

}
