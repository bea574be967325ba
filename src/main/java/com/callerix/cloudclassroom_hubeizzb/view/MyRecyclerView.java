/*
 * RecyclerView that measures to its full content height and passes scrolling to the parent, so it
 * can sit inside a ScrollView.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// 不滚动的RecyclerView，高度展开为全部内容，用于嵌在ScrollView中
public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context) {
		this(context, null);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With nested scrolling off, flings and drags are not shared with the parent, which
		// scrolls the whole page.
		setNestedScrollingEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Mode bits take the top two bits of a MeasureSpec, hence the shift. AT_MOST asks the
		// layout manager for the height of all items.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
