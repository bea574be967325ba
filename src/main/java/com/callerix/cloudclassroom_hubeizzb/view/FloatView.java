/*
 * An image view that follows the finger within a window-manager window and, when released, jumps
 * to one of the two horizontal screen edges. Each touch event recomputes the finger position.
 * ACTION_MOVE moves the window; ACTION_UP snaps it and calls the stored listener only if the
 * finger ended where it started.
 */
package com.callerix.cloudclassroom_hubeizzb.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;

// 可拖动并吸附到屏幕边缘的悬浮view
public class FloatView extends ImageView {
    private float nX, nY;
    private float mTouchX, mTouchY;
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    private WindowManager.LayoutParams layoutParams = ((MyApplication) this.getContext().getApplicationContext()).getFloatLayoutParams();
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private float mX, mY;
    private OnClickListener clickListener;
    public FloatView(Context context) {
        super(context);
    }
    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updatePosition() {
        // Subtracting the touch offset inside the view keeps it from jumping so that its corner
        // sits under the finger.
        layoutParams.y = (int) (nY - mTouchY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    private void snapToEdge() {
        int dstX = 0;
        // With a 1080-pixel width, a position of 400 is below 540 and snaps to 0, while a position
        // of 700 snaps to 1080.
        if ((int) (nX - mTouchX) < screenWidth / 2) {
            dstX = 0;
        } else {
            dstX = screenWidth;
        }
        layoutParams.x = dstX;
        updatePosition();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // 状态栏的高度
        int statusHeight = frame.top;
        // 当前点距屏幕右边的距离
        nX = screenWidth - event.getRawX();
        // 当前点在状态栏下方的纵坐标
        nY = event.getRawY() - statusHeight;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchX = event.getX();
            mTouchY = event.getY();
            mX = nX;
            mY = nY;
            break;
        case MotionEvent.ACTION_MOVE:
            layoutParams.x = (int) (nX - mTouchX);
            updatePosition();
            break;
        case MotionEvent.ACTION_UP:
            snapToEdge();
            // The offsets are reset only after snapToEdge has used them.
            mTouchY = mTouchX = 0;
            float diffX = nX - mX;
            float diffY = nY - mY;
            // Exact equality means that a drag of even one pixel does not count as a click.
            if (diffX == 0F && diffY == 0F && clickListener != null) {
                clickListener.onClick(this);
            }
            break;
        }

        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is only stored, not passed to ImageView, so clicks come only from
        // onTouchEvent.
        clickListener = l;
    }
}
