/*
 * Wraps ExpandableListView so that it measures to its full content height. It also exposes two
 * flags that an adapter can query from getView.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

// 嵌在ScrollView中的ExpandableListView：高度展开为全部内容；
// isMeasure() 在测量期间为真，isScrolling() 在列表滚动期间为真（适配器据此复用已有的行）
public class CustomExpandableListView extends ExpandableListView {
	private boolean measuring;
	private boolean scrolling;
	private OnScrollListener userScrollListener;

	public CustomExpandableListView(Context context) {
		this(context, null);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installed through super because the overridden setter below only stores the caller's
		// listener; this internal listener forwards both callbacks to it.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// True during a touch scroll or a fling, and false once the list is idle.
				scrolling = scrollState != SCROLL_STATE_IDLE;
				if (userScrollListener != null) {
					userScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (userScrollListener != null) {
					userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** 调用者的监听器由内部监听器转发，滚动状态仍由本类记录 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public boolean isMeasure() {
		return measuring;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// measuring is true only around super.onMeasure, which is when rows are built for
		// measurement.
		measuring = true;
		// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can hold; with AT_MOST the list sizes itself to all of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		measuring = false;
	}
}
