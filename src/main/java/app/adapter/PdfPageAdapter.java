/*
 * Shows each page of a PDF document as a bitmap rendered on a background task, with a progress bar
 * until the bitmap arrives. Row height follows each page's aspect ratio, and the position stored
 * in the image view's tag keeps a late bitmap from landing in a row that has been reused for
 * another page.
 */
package app.adapter;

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
import com.callerix.pdf.MuPDFCore;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PdfPageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private MuPDFCore core;
	/**
	 * Available width in pixels; the image view is 20 px narrower and the rendered bitmap 50 px
	 * narrower.
	 */
	private int pageWidth;

	public PdfPageAdapter(LayoutInflater inflater, MuPDFCore core,
			int pageWidth) {
		super();
		this.inflater = inflater;
		this.core = core;
		this.pageWidth = pageWidth;
	}

	static class PageViewHolder {
		@ViewInject(R.id.page_image)
		private ImageView pageImage;
		@ViewInject(R.id.pb)
		private ProgressBar progressBar;
	}

	@Override
	public int getCount() {
		return core.countPages();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PageViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pdf_page, null);
			holder = new PageViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (PageViewHolder) convertView.getTag();
		}

		PointF pageSize = core.getPageSize(position);
		final int bw = (pageWidth-20);
		// Keeps the page's aspect ratio: for pageWidth 1000 and a 600 x 800 page, bw is 980 and bh
		// is 800 * 980 / 600 = 1306 after truncation.
		final int bh = (int) (pageSize.y * bw / pageSize.x);
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bw, bh);
		holder.pageImage.setLayoutParams(lp);

		// The tag tells whether the view was recycled before the page finished rendering
		holder.pageImage.setTag(position);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.pageImage.setVisibility(View.INVISIBLE);

		// A new task starts on every bind, including when a recycled row is bound again to the
		// same page.
		new AsyncTask<Void, Void, Bitmap>() {

			protected Bitmap doInBackground(Void... args) {
				PointF pageSize = core.getPageSize(position);
				// For the same example page this renders at 950 x 1266, smaller than the 980 x
				// 1306 view it is shown in.
				int mWidth = (pageWidth- 50);
				int mHeight = (int) (pageSize.y * mWidth / pageSize.x);
				Bitmap bm = core.drawPage(position, mWidth, mHeight, 0,
						0, mWidth, mHeight, 0L);
				return bm;
			}

			protected void onPostExecute(Bitmap bitmap) {
				if ((Integer) holder.pageImage.getTag() == position) {
					holder.progressBar.setVisibility(View.GONE);
					holder.pageImage.setVisibility(View.VISIBLE);
					holder.pageImage.setImageBitmap(bitmap);
				}
			}
		}.execute();

		return convertView;
	}
}
