/*
 * Shows each page of a MuPDFCore1 document, one row per page, as a bitmap as wide as parentView.
 * getView sizes the ImageView at once from the page's aspect ratio and shows a progress bar. It
 * then starts an AsyncTask that draws the page away from the UI thread. The page number stored as
 * the ImageView tag lets the finished task skip a view recycled to another page meanwhile.
 */
package com.callerix.cloudclassroom_hubeizzb.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.pdf.MuPDFCore1;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * pdf图片适配器
 */
public class PdfAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private MuPDFCore1 core;
    private View parentView;

    public PdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore1 core, View parentView) {
        this.mLayoutInflater = mLayoutInflater;
        this.core = core;
        this.parentView = parentView;
    }

    @Override
    public int getCount() {
        // Row count equals the document's page count.
        return core.countPages();
    }

    @Override
    public Object getItem(int position) {
        // Items are page indexes; the page bitmap is only produced inside getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PointF pageSize = core.getPageSize(position);
        int pageViewWidth = parentView.getWidth();
        // Keeps the page's aspect ratio at parentView's width; a 595x842 page at 1080px wide gives
        // 842*1080/595 = 1528px. If parentView has not been laid out, its width is 0 and so is the
        // height.
        int pageViewHeight = (int) (pageSize.y * pageViewWidth / pageSize.x);
        holder.iv.setLayoutParams(new FrameLayout.LayoutParams(pageViewWidth, pageViewHeight));
        // Records the page this view now shows, for the check in onPostExecute.
        holder.iv.setTag(position);
        holder.pb.setVisibility(View.VISIBLE);
        holder.iv.setVisibility(View.INVISIBLE);
        final ViewHolder holder1 = holder;
        // A new task is started on every bind, including rebinding the same page, and each draws
        // the page again.
        AsyncTask<Void, Void, Bitmap> mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Recomputes the size off the UI thread so the bitmap matches the width at draw
                // time.
                PointF pageSize = core.getPageSize(position);
                int pageViewWidth = parentView.getWidth();
                int pageViewHeight = (int) (pageSize.y * pageViewWidth / pageSize.x);
                return core.drawPage(position, pageViewWidth, pageViewHeight, 0, 0, pageViewWidth, pageViewHeight);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                // Shows the bitmap only if the view still belongs to this page; results for a view
                // since recycled to another page are dropped.
                if ((int) (holder1.iv.getTag()) == position) {
                    holder1.pb.setVisibility(View.GONE);
                    holder1.iv.setVisibility(View.VISIBLE);
                    holder1.iv.setImageBitmap(bm);
                }
            }
        };
        mDrawEntire.execute();
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.item)
        private FrameLayout item;
        @ViewInject(R.id.pb)
        private ProgressBar pb;
        @ViewInject(R.id.iv)
        private ImageView iv;

    }
}
