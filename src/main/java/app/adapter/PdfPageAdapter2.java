/*
 * Shows every page of a PDF held by a MuPDFCore as one list row, scaled to the screen width. Each
 * bind sizes the image from the page's aspect ratio, shows a progress bar and renders the page on
 * an AsyncTask. The rendered bitmap is applied only if the row's image still carries the same
 * position tag.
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

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.pdf.MuPDFCore;

public class PdfPageAdapter2 extends BaseAdapter{

	private LayoutInflater inflater;
	private MuPDFCore core;
	private Bitmap pageBitmap;
	private View containerView;

	public PdfPageAdapter2(LayoutInflater inflater, MuPDFCore core2, View containerView) {
		this.inflater = inflater;
		this.core = core2;
		this.containerView = containerView;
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		PageHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_pdf_page, null);
			holder = new PageHolder();
			holder.pageImage = (ImageView) convertView.findViewById(R.id.pageImage);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			
			// Allocated on the first inflation, and again only if the screen size no longer
			// matches the existing bitmap.
			if(pageBitmap == null 
					|| pageBitmap.getWidth() != MyApplication.getScreenWidth()
					|| pageBitmap.getHeight() != MyApplication.getScreenHeight()) {
				pageBitmap = Bitmap.createBitmap(MyApplication.getScreenWidth(), MyApplication.getScreenHeight(), Bitmap.Config.ARGB_8888);
			}
			convertView.setTag(holder);
		} else {
			holder = (PageHolder) convertView.getTag();
		}
		
		final PointF pageSize = core.getPageSize(position);
		int width = MyApplication.getScreenWidth();
		// Height keeps the page's aspect ratio at full screen width. A 600 by 800 page on a
		// 1080-wide screen gets 800 * 1080 / 600 = 1440, and any fraction is truncated to an int.
		int height = (int) (pageSize.y * width / pageSize.x);
		
		holder.pageImage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		// The position tag records which page this image view currently belongs to; onPostExecute
		// compares against it.
		holder.pageImage.setTag(position);
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.pageImage.setVisibility(View.INVISIBLE);
		
		final PageHolder finalHolder = holder;
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				// The size is recomputed on the worker thread with the same formula, so the
				// rendered bitmap matches the layout set above.
				PointF pageSize = core.getPageSize(position);
				int width = MyApplication.getScreenWidth();
				int height = (int) (pageSize.y * width / pageSize.x);
				
				return core.drawPage(position, width, height, 
						0, 0, width, height, 0);
			}
			
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Skip if the view was recycled for another page meanwhile
				if((Integer) finalHolder.pageImage.getTag() == position) {
					finalHolder.progressBar.setVisibility(View.GONE);
					finalHolder.pageImage.setVisibility(View.VISIBLE);
					finalHolder.pageImage.setImageBitmap(bitmap);
				}
			}
		}.execute();
		
		return convertView;
	}
	
	class PageHolder{
		private ImageView pageImage;
		private ProgressBar progressBar;
	}
}
