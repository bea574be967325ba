/*
 * Reads a photo's EXIF orientation and applies it. readDegree maps only the three rotate tags to
 * 90, 180 or 270; normal, flipped, missing or unreadable data all give 0. rotateBitmap turns a
 * bitmap by that angle into a new filtered bitmap and returns the input unchanged for 0 or null.
 * ImageCompressor calls the two in sequence.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 功能: 按照片EXIF方向旋转图片
 */
public class ImageRotateUtil {

    /**
     * @return 照片需要旋转的角度(0/90/180/270)
     */
    public static int readDegree(String path) {
        int degree = 0;
        // An unreadable file is logged and yields 0, meaning no rotation.
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * @return 旋转后的图片; 角度为0或图片为空时原样返回
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // For 90 or 270 the result's width and height swap: 1000x750 becomes 750x1000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
