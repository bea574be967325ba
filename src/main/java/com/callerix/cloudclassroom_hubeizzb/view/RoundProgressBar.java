/*
 * Draws a ring-shaped progress indicator. onDraw fits a square into the padded area, paints a full
 * light-grey ring, then paints a coloured arc clockwise from the top covering progress/max of the
 * circle. The setters only store the value and call postInvalidate, so they work from any thread.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// 圆形下载进度条：灰色圆环上按 progress/max 画出进度弧
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float ringWidth;
	/**
	 * Volatile so values written by a download thread are seen by onDraw on the UI thread.
	 */
	private volatile int max = 100;
	private volatile int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke width of 3 dp converted to pixels.
		ringWidth = 3 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
	}

	/** 可在下载回调线程中调用 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = ringWidth / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The oval is inset by half the stroke because the stroke is centred on the path; without
		// the inset, the outer half of the ring would be clipped.
		oval.set(left + half, top + half, left + size - half, top + size - half);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		// Reads both fields once and clamps progress into 0..max. Example: progress 150 with max
		// 100 draws 100, and -5 draws nothing.
		int m = max, p = Math.max(0, Math.min(progress, max));
		if (m > 0 && p > 0) {
			paint.setColor(0xFF2EA7E0);
			// A start angle of -90 is the top of the circle. Example: 25 of 100 sweeps 90 degrees.
			canvas.drawArc(oval, -90, 360f * p / m, false, paint);
		}
	}
}
