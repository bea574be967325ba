/*
 * Shows a grid of Photo thumbnails with a like count in each cell. Thumbnail URLs are built from
 * each photo's stored path and loaded through BitmapUtils, with the same placeholder for loading
 * and failure. The like count is read from MyDbHelper by photo id on each bind. setPhoto replaces
 * the list and redraws.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Photo;
import com.callerix.cloudclassroom_hubeizzb.db.MyDbHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.List;

import app.util.BitmapLoader;
import app.util.ImageLoader;

/**
 * 相册适配器
 */
public class PhotoAdapter extends BaseAdapter {

    private Context ctx;
    private MyDbHelper dbHelper;
    private List<Photo> list;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bigPicDisplayConfig;

    public PhotoAdapter(Context c, List<Photo> photos) {
        this.ctx = c;
        this.list = photos;
        dbHelper = MyDbHelper.getInstance(ctx);
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = new ImageLoader(ctx);
        bitmapUtils = BitmapLoader.getBitmapUtils(ctx);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
        //显示大图配置
        bigPicDisplayConfig = new BitmapDisplayConfig();
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving the memory each
        // thumbnail uses.
        bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
        // Caps decoded bitmaps at the screen size.
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(c));
    }

    // 获取数据的数量
    @Override
    public int getCount() {
        return list.size();
    }

    // 返回指定位置
    @Override
    public Object getItem(int position) {
        // Returns the position, not the Photo; callers must look the photo up in their own list.
        return position;
    }

    // 获取指定位置的Id
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 每次加载到item时触发
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.photo_item, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_photo);
        final TextView tv_zan = (TextView) view.findViewById(R.id.tv_zan);
        // Makes each cell square, sized for three columns; a parent 1083px wide gives cells (1083
        // - 3) / 3 = 360px.
        view.setLayoutParams(new AbsListView.LayoutParams((parent.getWidth() - 3) / 3, (parent.getWidth() - 3) / 3));
        Photo p = list.get(position);
        // Takes the second, third and fourth segments of the stored path and prefixes the last
        // with "s_", so "/a/b/c.jpg" becomes .../a/b/s_c.jpg. Paths with fewer segments throw
        // ArrayIndexOutOfBoundsException.
        String p_url = "http://www.training.example/tm/" + p.getUrl().split("/")[1] + "/" + p.getUrl().split("/")[2] + "/s_" + p.getUrl().split("/")[3];
        bitmapUtils.display(iv, p_url, bigPicDisplayConfig);
        int zanCount = dbHelper.getZanCount(p.getId());
        tv_zan.setText(zanCount + "");
        return view;
    }

    /**
     * Replaces the list without copying it, so later changes the caller makes to it show on the
     * next redraw.
     */
    public void setPhoto(List<Photo> photos) {
        this.list = photos;
        notifyDataSetChanged();
    }


}
