package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.view.BadgeView;

/**
 * 进入群组显示页
 */
public class GoGroupActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private ImageView backButton;
	private String groupName, groupUuid;
	private int groupId;
	private BadgeView unreadBadge;

	private RelativeLayout photoLayout, chatLayout, groupListLayout,
			teachResLayout, notificationLayout;

	private void initViews() {
		titleText = (TextView) findViewById(R.id.topbar_title);
		backButton = (ImageView) findViewById(R.id.topbar_back_img);
		groupListLayout = (RelativeLayout) findViewById(R.id.layout_school_notice);
		teachResLayout = (RelativeLayout) findViewById(R.id.layout_teach_res);
		notificationLayout = (RelativeLayout) findViewById(R.id.layout_online_notify);
		photoLayout = (RelativeLayout) findViewById(R.id.layout_class_photo);
		chatLayout = (RelativeLayout) findViewById(R.id.layout_class_interactive);
		unreadBadge = (BadgeView) findViewById(R.id.unreadbadge);
		backButton.setOnClickListener(this);
		groupListLayout.setOnClickListener(this);
		photoLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		teachResLayout.setOnClickListener(this);
		notificationLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topbar_back_img:
			finish();
			break;
		case R.id.layout_school_notice:
			// Each target reads a different extras layout. The group list and teaching resources
			// expect a Bundle under "bun", while photos, chat and notifications take flat extras.
			Intent i = new Intent(this, GroupListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("group_id", groupId);
			bundle.putString("uuid", groupUuid);
			bundle.putString("name",
					getResources().getString(R.string.notice_title));
			i.putExtra("bun", bundle);
			startActivity(i);
			break;
		case R.id.layout_class_photo:
			Intent intenta = new Intent();
			intenta.setClass(this, PhotoActivity.class);
			intenta.putExtra("uuid", groupUuid);
			intenta.putExtra("name", "班级相册");
			startActivity(intenta);
			break;

		case R.id.layout_class_interactive:
			Intent intentb = new Intent();
			intentb.setClass(this, ChatActivity.class);
			intentb.putExtra("uuid", groupUuid);
			intentb.putExtra("name", "班级交流");
			startActivity(intentb);
			break;

		case R.id.layout_teach_res:
			Intent intentc = new Intent(this, TeachResActivity.class);
			Bundle bundlea = new Bundle();
			bundlea.putString("uuid", groupUuid);
			intentc.putExtra("bun", bundlea);
			startActivity(intentc);
			break;

		case R.id.layout_online_notify:
			Intent intentd = new Intent(this, NotificationActivity.class);
			// The notification screen takes the group uuid under the key relation_id.
			intentd.putExtra("relation_id", groupUuid);
			startActivity(intentd);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_layout);
		// The caller must pass a Bundle under "bun" holding group_name, group_id and uuid. All
		// three reads fail if that Bundle is absent.
		groupName = getIntent().getBundleExtra("bun").getString("group_name");
		groupId = getIntent().getBundleExtra("bun").getInt("group_id");
		groupUuid = getIntent().getBundleExtra("bun").getString("uuid");
		initViews();
		titleText.setText(groupName);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so the badge refreshes after returning from chat or notifications.
		// A count of zero hides the badge.
		int count = 0;
		super.onStart();
		count = dataManager.countUnreadNotices(groupUuid);
		if (count > 0) {
			unreadBadge.setVisibility(View.VISIBLE);
			unreadBadge.setText("" + count);
		} else {
			unreadBadge.setVisibility(View.GONE);
		}
	}

}
