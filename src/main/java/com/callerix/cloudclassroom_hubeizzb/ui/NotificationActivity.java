/*
 * Lists the notices stored locally for the relation_id extra. Tapping a notice marks it read in
 * dataManager, refreshes the list and opens NotificationDetailActivity with the notice content.
 * The publish button opens FabuActivity for the class_id extra. It is shown only when the fabu
 * extra is true and pendingUrl is non-null and not "0".
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import app.adapter.NoticeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表
 * 
 */
public class NotificationActivity extends BaseActivity {

	@ViewInject(R.id.mold_title)
	TextView titleView;
	@ViewInject(R.id.pull_refresh_list)
	ListView listView;
	@ViewInject(R.id.fabu_button)
	ImageView publishButton;

	private NoticeAdapter adapter;
	private List<Notice> notices = new ArrayList<Notice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		ViewUtils.inject(this);
		titleView.setText(getResources().getString(R.string.lable_notice));
		String relationId = getIntent().getStringExtra("relation_id");
		boolean canPublish = getIntent().getBooleanExtra("fabu", false);
		// All three conditions must hold. For example, fabu true with pendingUrl "0" still hides
		// the button.
		if (canPublish && pendingUrl != null && !pendingUrl.equals("0")) {
			publishButton.setVisibility(View.VISIBLE);
		} else {
			publishButton.setVisibility(View.GONE);
		}
		adapter = new NoticeAdapter(this, notices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NoticeItemClickListener());
		List<Notice> ponotices = dataManager.findNoticesByUuid(relationId);
		// notices is replaced with the query result, so the click handler reads the same list the
		// adapter shows.
		notices = ponotices;
		// A null or empty result keeps the adapter's initial empty list, so no rows can be
		// clicked.
		if (ponotices != null && ponotices.size() > 0) {
			adapter.setNotices(notices);
		}
	}

	/**
	 * 处理页面按钮事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.back, R.id.fabu_button })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.fabu_button:
			// class_id is read from the launching intent at click time and passed unchanged to
			// FabuActivity.
			String class_id = getIntent().getStringExtra("class_id");
			Intent intent = new Intent(NotificationActivity.this, FabuActivity.class);
			intent.putExtra("class_id", class_id);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private class NoticeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// The row's position indexes notices directly, which relies on the adapter showing
			// this same list in the same order.
			dataManager.markNoticeRead(notices.get(arg2).getId());
			// Redraws the rows so the read state set above shows without reloading.
			adapter.notifyDataSetChanged();//刷新列表
			Intent intent = new Intent(NotificationActivity.this,
					NotificationDetailActivity.class);
			intent.putExtra("content", notices.get(arg2).getContent());
			startActivity(intent);
		}
	}
}
