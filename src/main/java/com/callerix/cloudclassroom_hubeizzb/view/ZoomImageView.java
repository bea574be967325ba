/*
 * Shows an image with pinch zoom and one-finger panning, all done through a single Matrix applied
 * with setImageMatrix. fitCenter rebuilds the matrix whenever the drawable or the view size
 * changes: it scales the image to fit and centres it, and records that scale as baseScale. onScale
 * multiplies the scale around the pinch focus, clamped between baseScale and four times baseScale.
 * onTouchEvent feeds every event to the scale detector and pans while zoomed. After each change,
 * keepInside shifts the image so it stays centred on an axis where it is smaller than the view and
 * leaves no gap where it is larger.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// 双指缩放的图片：先居中适配，再按手势在1到4倍之间缩放，单指可拖动放大后的图片
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * The fitted scale. It is the lower zoom limit and the reference for deciding whether the
	 * image counts as zoomed.
	 */
	private float baseScale = 1f;
	private float lastX, lastY;
	private boolean dragging;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitCenter();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitCenter();
	}

	/** 图片缩放到视图内并居中 */
	private void fitCenter() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54. The image
		// is drawn at 1080x540 and translated by (0, 690).
		baseScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix only ever gets uniform scales and translations, so MSCALE_X alone is the
		// current zoom.
		return values[Matrix.MSCALE_X];
	}

	/** 缩放或拖动后把图片拉回：小于视图时居中，大于视图时不留边 */
	private void keepInside() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// Example: a 900 px wide image in a 1080 px view at left 50 moves by 90 - 50 = 40, which
		// centres it.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return false;
		}
		float scale = currentScale();
		float factor = detector.getScaleFactor();
		// Example: base 0.54, current 0.54, pinch factor 0.9. The result 0.486 is clamped to 0.54.
		float target = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, scale * factor));
		// The factor is recomputed from the clamped target so the post-scale lands exactly on the
		// limit.
		factor = target / scale;
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		keepInside();
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, including those arriving while no drawable is set.
		scaleDetector.onTouchEvent(event);
		if (getDrawable() == null) {
			return true;
		}
		// The one percent margin keeps float drift after zooming back to the base scale from
		// counting as zoomed.
		boolean zoomed = currentScale() > baseScale * 1.01f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			dragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Once a second finger touches, panning stays off until the next ACTION_DOWN.
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging && !scaleDetector.isInProgress() && zoomed) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
				setImageMatrix(matrix);
			}
			// The last point is updated even when not panning, so a later pan never jumps by an
			// old delta.
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// 放大时不让外层ViewPager翻页
		if (getParent() != null) {
			// The parent may take the gesture only when the image is at base scale and a single
			// finger is down.
			getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		}
		return true;
	}
}
