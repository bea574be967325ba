package com.callerix.cloudclassroom_hubeizzb.ui;

import android.app.Activity;
import android.os.Bundle;

import com.callerix.cloudclassroom_hubeizzb.R;

public class MuPDFActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mupdf);
	}
}
