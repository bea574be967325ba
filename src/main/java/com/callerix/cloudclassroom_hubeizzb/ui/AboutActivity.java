/*
 * Screen that fills two injected TextViews once in onCreate and closes on the back control.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于: the app name and the version from the package info.
 */
public class AboutActivity extends BaseActivity {
	@ViewInject(R.id.about_app_name)
	TextView appNameView;
	@ViewInject(R.id.about_version)
	TextView versionView;

	@OnClick(R.id.about_back)
	public void onClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection must come after setContentView, otherwise the annotated views are not found
		// and stay null.
		ViewUtils.inject(this);
		appNameView.setText(R.string.app_name);
		// Reading the app's own package info is declared to throw, so any failure shows the
		// fallback text instead of crashing.
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionView.setText("版本 " + packInfo.versionName);
		} catch (Exception e) {
			versionView.setText("版本号未知");
		}
	}
}
