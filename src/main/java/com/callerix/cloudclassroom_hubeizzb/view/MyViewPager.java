/*
 * ViewPager that takes the height of its tallest page when its height is not fixed. After the
 * normal measure, it measures each child at the pager's inner width with an unbounded height, adds
 * vertical padding, and then measures itself again at that exact height.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

// 放在ScrollView中的ViewPager：高度不固定时取页面中最高者
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先按原规格测量一次，ViewPager在此时才加入页面
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An EXACTLY spec (a fixed dp value or a parent-imposed size) is kept unchanged.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int childWidthSpec = MeasureSpec.makeMeasureSpec(
					getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// UNSPECIFIED height lets each page report its full natural height. getChildCount
				// only covers pages ViewPager currently holds as children.
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			height += getPaddingTop() + getPaddingBottom();
			// Example: pages of 300 and 420 px with 16 px padding top and bottom give an exact
			// height of 452.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
