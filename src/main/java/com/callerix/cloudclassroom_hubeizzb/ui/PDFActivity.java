/*
 * Shows a PDF as a scrolling list of pages rendered through MuPDFCore and PdfPageAdapter2, with a
 * "current/total" page label. The type extra picks the source: 0 means a file name under the
 * resource directory with the title "资料"; any other value means a full path in PDFStr with the
 * scoName extra as title. The open core is kept in pdfCore and released in onDestroy.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.pdf.MuPDFCore;

import app.adapter.PdfPageAdapter2;

import java.io.File;

public class PDFActivity extends BaseActivity implements
							View.OnClickListener {
	private RelativeLayout container;
	private TextView pageIndicator;
	private ListView pageList;
	private TextView titleView;
	private PdfPageAdapter2 adapter;
	private LayoutInflater inflater;
	private int type;
	
	private String pdfPath;
	private MuPDFCore pdfCore;
	
	private void initViews(){
		titleView = (TextView)findViewById(R.id.mold_title);
		ImageView backButton = (ImageView)findViewById(R.id.back);
		pageList = (ListView)findViewById(R.id.pdfListView);
		container = (RelativeLayout)findViewById(R.id.rl_container);
		pageIndicator = (TextView)findViewById(R.id.page_indicator);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * Returns null for a document with zero pages, after releasing the core. Exceptions from
	 * opening reach showPdf and its second error dialog.
	 */
	private MuPDFCore openDocument(String path) throws Exception
	{
		String name;
		int lastSlashPos = path.lastIndexOf('/');
		if (lastSlashPos == -1)
		{
			name = path;
		}
		else
		{
			name = new String(path.substring(lastSlashPos+1));
		}

		MuPDFCore core = null;
		
		core = new MuPDFCore(this, path);

		int pageCount = core.countPages();
		// A zero-page document counts as unreadable, so the core is released here and showPdf
		// shows its first error dialog.
		if (pageCount == 0) {
			core.onDestroy();
			core = null;
		}
		return core;
	}
	
	private void showPdf(String pdfStr){
		File file = new File(pdfStr);
		MuPDFCore core;
		try {
			core = this.openDocument(file.getAbsolutePath());
			if (core == null) {
				new AlertDialog.Builder(this).setMessage("解析文件错误1!").setPositiveButton("确定",null).show();
			}else {
				// Kept in a field so onDestroy can release it.
				pdfCore = core;
				adapter = new PdfPageAdapter2(inflater, core, container);
				pageList.setAdapter(adapter);
				// Starts at page 1; the scroll listener updates it as the list moves.
				pageIndicator.setText("1/" + adapter.getCount());
			}
			pageList.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView arg0, int arg1) {
					
				}
				
				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
					// Shows the first visible row plus one over the total row count. For example,
					// first visible 4 with 12 rows shows "5/12".
					pageIndicator.setText(String.valueOf(arg1+1)+"/"+String.valueOf(arg3));
				}
			});
		} catch (Exception e1) {
			new AlertDialog.Builder(this).setMessage("解析文件错误2!").setPositiveButton("确定",null).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		inflater = getLayoutInflater();
		initViews();
		type = getIntent().getIntExtra("type", 0);
		// The default of 0 also covers intents that carry no type extra, which then take the
		// resource-directory branch.
		if (type == 0) {
			String pdfName = getIntent().getStringExtra("name");
			pdfPath = MyApplication.getResourceDir()+"/"+pdfName;
			titleView.setText("资料");
		}else {
		    //取sconame.
	        String pdfName = getIntent().getStringExtra("scoName");
			titleView.setText(pdfName);
			// A non-zero type expects a full file path in PDFStr, as MuPDFActivity sends.
			pdfPath = getIntent().getStringExtra("PDFStr");
		}
		showPdf(pdfPath);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy; the null check covers documents that failed to open.
		if (pdfCore != null) {
			pdfCore.onDestroy();
			pdfCore = null;
		}
		super.onDestroy();
	}
}
