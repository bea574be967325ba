/*
 * Dismisses a popup when a horizontal fling is fast enough and travels more than half the given
 * width in the configured direction.
 */
package app.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.PopupWindow;

/**
 * 滑动关闭手势监听
 */
public class FlingDismissListener extends GestureDetector.SimpleOnGestureListener {
   private PopupWindow popup;
   private int minVelocity;
   private int threshold;
   private int direction;
   
   public FlingDismissListener(PopupWindow popup, int width, int type){
      this.popup = popup;
      direction = type;  // 0-left to right, 1-right to left
      // For a width of 800, threshold is 400 and minVelocity is 200.
      threshold = width / 2;
      minVelocity = width / 4;
   }
   
   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
      // Every path returns true; a null or hidden popup, or |vX| at or below minVelocity, ends the
      // gesture without dismissing.
      if (popup == null || !popup.isShowing() || Math.abs(vX)<=minVelocity )
         return true;
      
      // With width 800, a start x of 600 and an end x of 100 give 500 > 400 and dismiss; direction
      // values other than 0 or 1 never dismiss.
      if (direction == 1) {
         if (e1.getX() - e2.getX() > threshold){
            popup.dismiss();
         }
      } else if (direction == 0){
         if (e2.getX() - e1.getX() > threshold)  {
            popup.dismiss();
         }
      }
      return true;
   }
}
