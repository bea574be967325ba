package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.callerix.cloudclassroom_hubeizzb.R;

public class MuPDFActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mupdf);
		// A document opened with a file Uri (ResourceListAdapter, doc_type 2) is shown by PDFActivity.
		Uri data = getIntent().getData();
		if (data != null) {
			Intent pdfIntent = new Intent(this, PDFActivity.class);
			pdfIntent.putExtra("type", 1);
			pdfIntent.putExtra("scoName", getIntent().getStringExtra("name"));
			pdfIntent.putExtra("PDFStr", data.getPath());
			startActivity(pdfIntent);
			finish();
		}
	}
}
