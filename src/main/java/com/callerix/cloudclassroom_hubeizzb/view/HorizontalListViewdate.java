/*
 * Lays out one child per adapter item in a single row and scrolls that row with its own touch
 * handling and an OverScroller fling. fillViews rebuilds the children whenever the adapter is set
 * or notifies a change. onMeasure and onLayout then size and place them, and the scroll position
 * stays within 0..maxScroll. A tap without a drag is mapped to the child under it and reported
 * through performItemClick.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

// 横向列表（时长、年份、月份过滤条）：适配器的全部条目排成一行，可左右拖动，点击条目回调OnItemClickListener
public class HorizontalListViewdate extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Starts at 0, so getSelectedView returns the first child until setSelection is called.
	 */
	private int selection;
	private final OverScroller scroller;
	private final int touchSlop;
	private float downX, lastX;
	private boolean dragging;
	private VelocityTracker velocityTracker;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListViewdate(Context context) {
		this(context, null);
	}

	public HorizontalListViewdate(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its changes no longer rebuild this row.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fillViews();
	}

	/** 按适配器重建全部条目视图，旧视图作为convertView复用 */
	private void fillViews() {
		// Children are reused by index: the view that showed item i is offered as convertView for
		// item i, whatever its type.
		int oldCount = getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			old[i] = getChildAt(i);
		}
		// The InLayout variants avoid a layout request per child; one requestLayout follows after
		// all children are added.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < oldCount ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children get the inner height as an upper bound, or no bound when the parent gives none.
		// Their width is unbounded, so each child takes its natural width.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
		int totalWidth = 0, maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// For example, three items of 200 px under AT_MOST 400 give content 600 and width 400,
		// leaving 200 px to scroll.
		int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int h = child.getMeasuredHeight();
			// Items are centred vertically; for example, inner height 100 and an item of 40 give y
			// = top padding + 30. An item taller than the row is top-aligned.
			int y = getPaddingTop() + Math.max(0, (innerHeight - h) / 2);
			child.layout(x, y, x + child.getMeasuredWidth(), y + h);
			x += child.getMeasuredWidth();
		}
		// Re-clamps the scroll because the content may have shrunk, for example to fewer items
		// after a data change.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int maxScroll() {
		int content = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth();
		}
		return Math.max(0, content - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public View getSelectedView() {
		return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
	}

	/** 记录选中位置并把该条目滚动到可见处 */
	@Override
	public void setSelection(int position) {
		selection = position;
		View child = getSelectedView();
		// Child positions are in content coordinates, and the row scrolls just enough to bring a
		// cut-off item fully into view. Before the first layout the width is 0, and only position
		// 0 resets the scroll.
		if (child != null && getWidth() > 0) {
			if (child.getLeft() < getScrollX()) {
				scrollTo(clamp(child.getLeft()), 0);
			} else if (child.getRight() > getScrollX() + getWidth()) {
				scrollTo(clamp(child.getRight() - getWidth()), 0);
			}
		} else if (child != null && position == 0) {
			scrollTo(0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the move passes touch slop, the gesture is taken from the child item, and lastX
			// is set so the first drag step starts from this point.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker may first be obtained on a MOVE when the drag began in
		// onInterceptTouchEvent. It is recycled on UP or CANCEL.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				// Keeps an enclosing scroll view from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// A finger moving left scrolls the row right: lastX 200 to x 150 adds 50 to
				// scrollX.
				scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				int vx = (int) velocityTracker.getXVelocity();
				// The velocity is negated for the same reason. The fling stays within
				// 0..maxScroll, and computeScroll advances it each frame.
				scroller.fling(getScrollX(), 0, -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidate();
			} else {
				// The tap x is converted to content coordinates; for example, 120 on screen with
				// scrollX 200 hits content x 320.
				performClickAt((int) ev.getX() + getScrollX());
			}
			recycleTracker();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleTracker();
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/** 点击位置落在哪个条目上，就以 (this, 条目视图, 位置, id) 回调 */
	private void performClickAt(int x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				// Only the item click listener is called; the selection is left unchanged.
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
