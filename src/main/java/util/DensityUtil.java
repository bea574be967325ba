/*
 * Converts dp to pixels using the display density.
 */
package util;

import android.content.Context;

/**
 * 功能: dp与px换算
 */
public class DensityUtil {

    /**
     * @return dp值对应的像素数(四舍五入)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
