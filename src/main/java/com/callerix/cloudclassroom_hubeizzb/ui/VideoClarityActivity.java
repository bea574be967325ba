/*
 * Lets the user pick one of three video clarity levels and stores the choice as an int under "key"
 * in prefs, with 2 as the default. The screen opens full-screen with a check mark on the stored
 * level; tapping an option moves the check and changes clarityLevel in memory only. Only the
 * confirm button writes the preference, and it then closes the screen. A tap on the background, or
 * a touch that no view consumes, closes it without saving.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;

/**
 * 画质选择
 */
public class VideoClarityActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText, captionText, descriptionText;
	private LinearLayout rootLayout;
	private RelativeLayout clarityOption3, clarityOption2, clarityOption1;
	private ImageView confirmButton, check1, check2, check3;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Levels run from 1 to 3 and match option_1 to option_3 and check1 to check3.
	 */
	private int clarityLevel = 2;

	public void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.root_view);
		titleText = (TextView) findViewById(R.id.clarity_title);
		captionText = (TextView) findViewById(R.id.caption_text);
		descriptionText = (TextView) findViewById(R.id.description_text);
		clarityOption1 = (RelativeLayout) findViewById(R.id.option_1);
		clarityOption3 = (RelativeLayout) findViewById(R.id.option_3);
		clarityOption2 = (RelativeLayout) findViewById(R.id.option_2);
		confirmButton = (ImageView) findViewById(R.id.confirm_btn);
		check1 = (ImageView) findViewById(R.id.check1);
		check2 = (ImageView) findViewById(R.id.check2);
		check3 = (ImageView) findViewById(R.id.check3);

		clarityOption1.setOnClickListener(this);
		clarityOption3.setOnClickListener(this);
		clarityOption2.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
	}

	public void hideAllChecks() {
		check1.setVisibility(View.INVISIBLE);
		check2.setVisibility(View.INVISIBLE);
		check3.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_setting);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		prefsEditor = prefs.edit();
		hideAllChecks();
		// A stored value outside 1 to 3 leaves every check mark hidden.
		clarityLevel = prefs.getInt("key", 2);
		
		switch (clarityLevel) {
		case 1:
			check1.setVisibility(View.VISIBLE);
			break;
		case 2:
			check2.setVisibility(View.VISIBLE);
			break;
		case 3:
			check3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			prefsEditor.putInt("key", clarityLevel);
			// No break here: confirm falls through to the root_view case and closes the screen
			// after committing.
			prefsEditor.commit();
		case R.id.root_view:
			finish();
			break;
		case R.id.option_1:
			hideAllChecks();
			check1.setVisibility(View.VISIBLE);
			clarityLevel = 1;
			break;
		case R.id.option_2:
			hideAllChecks();
			check2.setVisibility(View.VISIBLE);
			clarityLevel = 2;
			break;
		case R.id.option_3:
			hideAllChecks();
			check3.setVisibility(View.VISIBLE);
			clarityLevel = 3;
			break;
		default:
			// Any other clicked view also closes the screen without saving.
			finish();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached for touches that no child view consumed; closes the screen without saving.
		finish();
		return super.onTouchEvent(event);
	}
}
