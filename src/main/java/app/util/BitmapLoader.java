/*
 * Lazily builds one shared xUtils BitmapUtils that decodes to RGB_565 (two bytes per pixel, no
 * alpha) and fades images in over 500 ms; later calls ignore their context.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

import com.lidroid.xutils.BitmapUtils;

public class BitmapLoader {
    private static BitmapUtils instance;

    public static BitmapUtils getBitmapUtils(Context context) {
        if (instance == null) {
            instance = new BitmapUtils(context);
            instance.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(500);
            instance.configDefaultImageLoadAnimation(anim);
        }
        return instance;
    }
}
