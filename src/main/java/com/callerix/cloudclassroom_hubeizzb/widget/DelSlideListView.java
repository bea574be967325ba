/*
 * Splits each touch gesture between horizontal slides, handled here, and everything else, passed
 * to ListView.onTouchEvent. ACTION_DOWN records the start point and row. If a delete button is
 * open, it closes that button and swallows the whole gesture. A move past the touch slop that is
 * mostly horizontal sends ListView a cancel and, when leftward, calls slideOpen. openDeleteView
 * holds the one open button.
 */
package com.callerix.cloudclassroom_hubeizzb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.callerix.cloudclassroom_hubeizzb.R;

import listener.DeleteConfirmListener;

/**
 * 可滑动删除的列表：在一行上向左横滑，若监听器允许删除该行，就显示行内的删除按钮（id 为 count），
 * 向右横滑或点别处收起。删除按钮的点击由适配器转给监听器的 onDeleteRequest；
 * 行内没有删除按钮时，向左横滑直接请求删除。
 */
public class DelSlideListView extends ListView {
	private DeleteConfirmListener deleteListener;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * INVALID_POSITION also results when the touch misses every row, and slideOpen then does
	 * nothing.
	 */
	private int downPosition = INVALID_POSITION;
	/** 本次手势已判定为横滑，或只用于收起已打开的行，不再交给列表 */
	private boolean consumed;
	private View openDeleteView;

	public DelSlideListView(Context context) {
		this(context, null);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Minimum travel in pixels before a move counts as a slide.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(DeleteConfirmListener listener) {
		deleteListener = listener;
	}

	/** 收起已显示的删除按钮 */
	public void resetSlideState() {
		if (openDeleteView != null) {
			openDeleteView.setVisibility(View.GONE);
			openDeleteView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			// A tap anywhere while a button is open only closes it.
			consumed = openDeleteView != null;
			if (consumed) {
				resetSlideState();
				// Returning true on DOWN keeps the rest of the gesture coming to this view.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (consumed) {
				return true;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Example: with a slop of 8, dx -40 and dy 15 is a slide (40 > 30), while dy 25 is not
			// (40 < 50).
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
				consumed = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The synthetic cancel makes ListView drop its pressed row and scroll state, so no
				// item click fires on UP.
				super.onTouchEvent(cancel);
				cancel.recycle();
				// A rightward slide is only consumed; any open button was already closed on DOWN.
				if (dx < 0) {
					slideOpen(downPosition);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears the flag so the next gesture starts fresh.
			if (consumed) {
				consumed = false;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void slideOpen(int position) {
		// Header rows never open; adapter positions start after the headers.
		if (deleteListener == null || position == INVALID_POSITION
				|| position < getHeaderViewsCount()) {
			return;
		}
		// Example: with 1 header, list position 3 is adapter position 2.
		int adapterPosition = position - getHeaderViewsCount();
		if (!deleteListener.isDeletable(adapterPosition)) {
			return;
		}
		// The child index is relative to the first visible row; the row is null if it is off
		// screen.
		View row = getChildAt(position - getFirstVisiblePosition());
		View deleteView = row == null ? null : row.findViewById(R.id.count);
		if (deleteView == null) {
			deleteListener.onDeleteRequest(adapterPosition);
			return;
		}
		deleteView.setVisibility(View.VISIBLE);
		openDeleteView = deleteView;
	}
}
