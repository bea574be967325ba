/*
 * Shrinks a photo before upload. It first reads only the image bounds, picks a power-of-two sample
 * size, decodes at that size, turns the bitmap upright from its EXIF orientation, and writes it as
 * a JPEG into the cache dir. The original file is returned when decoding or writing fails.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能: 上传前压缩图片(缩小到长边不超过MAX_SIDE, JPEG质量QUALITY), 结果写入缓存目录
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * @return 压缩后的文件; 图片无法解码时返回原文件
     */
    public static File compress(String path, Context context) {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the long side divided by it is at most 1280; for example,
        // 4000x3000 gives 4000, then 2000, then 1000, so the sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null bitmap means the file could not be decoded, so the caller gets the untouched
        // source.
        if (bitmap == null) {
            return source;
        }
        bitmap = ImageRotateUtil.rotateBitmap(ImageRotateUtil.readDegree(path), bitmap);
        // The name is derived only from the source file name, so compressing the same name again
        // overwrites the earlier result.
        File target = new File(context.getCacheDir(), "compress_" + source.getName());
        try {
            FileOutputStream out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the caller falls back to the uncompressed source.
            return source;
        }
        return target;
    }
}
