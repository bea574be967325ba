/*
 * Single-purpose screen that reads content once in onCreate and closes on the back control.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通知详情: shows the notice text given in the extra "content".
 */
public class NotificationDetailActivity extends BaseActivity {
	@ViewInject(R.id.notification_content)
	TextView contentView;

	@OnClick(R.id.notification_detail_back)
	public void onClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		ViewUtils.inject(this);
		String content = getIntent().getStringExtra("content");
		// The content is parsed as HTML, so its tags render as formatting. A missing extra shows
		// an empty view instead of being passed to fromHtml.
		contentView.setText(content == null ? "" : Html.fromHtml(content));
	}
}
