/*
 * Pages through a PDF in a ViewPager, with one pager page per PDF page. Each page is rendered
 * through MuPDFCore in a background AsyncTask and shown when ready, with a spinner visible until
 * then. Tapping a page calls the activity's toggleControls.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.ui.StudyCourseActivity;
import com.callerix.pdf.MuPDFCore;

public class PdfPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private MuPDFCore pdfCore;
	private int pageWidth;
	private int pageHeight;
	private StudyCourseActivity activity;

	public PdfPagerAdapter(StudyCourseActivity activity, LayoutInflater inflater, MuPDFCore pdfCore) {
		super();
		this.inflater = inflater;
		this.activity = activity;
		this.pdfCore = pdfCore;
		// Every page uses the first page's aspect ratio, scaled to the screen height. A 600×800
		// first page on a screen 1920 pixels high gives a width of 1920 × 600 / 800 = 1440 pixels.
		pageHeight = MyApplication.getScreenHeight();
		PointF size = pdfCore.getPageSize(0);
		pageWidth = (int) (size.x * pageHeight / size.y);
	}

	@Override
	public int getCount() {
		return pdfCore.countPages();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = inflater.inflate(R.layout.item_pdf, null);
		final ImageView pageView = (ImageView) view.findViewById(R.id.pageImage);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(pageWidth, pageHeight);
		pageView.setLayoutParams(layoutParams);
		// Drawing happens off the UI thread. onPostExecute runs back on the UI thread, where it
		// hides the progress bar and sets the bitmap.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = pdfCore.drawPage(position, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, 0L);
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				progressBar.setVisibility(View.GONE);
				pageView.setImageBitmap(result);
			}
		}.execute();
		container.addView(view);
		
		pageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.toggleControls();
			}
		});
		// The view itself is the page key, which is why isViewFromObject compares by identity and
		// destroyItem removes that view.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
