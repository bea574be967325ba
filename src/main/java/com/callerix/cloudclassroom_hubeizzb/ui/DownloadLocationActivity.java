/*
 * Lets the user choose where downloads go, stored as the boolean preference isStorage: true for
 * the first (internal) option, false for the external one. The two check boxes act as a radio
 * pair. Checking one unchecks the other and commits the choice, and clicking the box that is
 * already checked checks it again, so one box always stays selected. The external row and its
 * space text are shown only when StorageUtils reports an SD card.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_hubeizzb.R;

import app.util.StorageUtils;

public class DownloadLocationActivity extends BaseActivity {

	private CheckBox internalCheckBox;
	private CheckBox externalCheckBox;
	private TextView internalSpaceText;
	private TextView externalSpaceText;
	private RelativeLayout externalLayout;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_location);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.download_location);
		internalCheckBox = (CheckBox) findViewById(R.id.internal_checkbox);
		externalCheckBox = (CheckBox) findViewById(R.id.external_checkbox);
		internalSpaceText = (TextView) findViewById(R.id.internal_space);
		externalSpaceText = (TextView) findViewById(R.id.external_space);
		externalLayout = (RelativeLayout) findViewById(R.id.external_layout);
		prefsEditor = prefs.edit();
		//setting space
		String spaceString = getResources().getString(R.string.phone_storage_space, StorageUtils.getExternalTotalSize(),StorageUtils.getExternalAvailableSize());
		internalSpaceText.setText(spaceString);
		if (StorageUtils.isSdCardAvailable(this)) {
			externalLayout.setVisibility(View.VISIBLE);
			spaceString = getResources().getString(R.string.phone_storage_space, StorageUtils.getTotalSize(this),StorageUtils.getAvailableSize(this));
			externalSpaceText.setText(spaceString);
			
		} else {
			externalLayout.setVisibility(View.GONE);
		}
		// A saved external choice is kept only if external storage is still mounted. Otherwise,
		// including when no preference exists yet, the choice is reset to internal and committed
		// at once.
		if (!prefs.getBoolean("isStorage", true) && StorageUtils.isExternalStorageMounted()) {
			internalCheckBox.setChecked(false);
			externalCheckBox.setChecked(true);
			prefsEditor.putBoolean("isStorage", false);
			prefsEditor.commit();
		} else {
			internalCheckBox.setChecked(true);
			externalCheckBox.setChecked(false);
			prefsEditor.putBoolean("isStorage", true);
			prefsEditor.commit();
		}
		internalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					externalCheckBox.setChecked(false);
					internalCheckBox.setChecked(true);
					prefsEditor.putBoolean("isStorage", true);
					prefsEditor.commit();
				}
			}
		});
		
		// CompoundButton toggles its state before onClick runs, so a click on the checked box
		// arrives here unchecked. Checking it again fires the change listener above with true,
		// which commits internal again.
		internalCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!((CheckBox)v).isChecked()) {
					internalCheckBox.setChecked(true);
					prefsEditor.putBoolean("isStorage", true);
					prefsEditor.commit();
				}
			}
		});
		
		// Mirror of the internal listener. Unchecking the other box triggers that box's listener
		// with false, which does nothing, so the pair cannot loop.
		externalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					internalCheckBox.setChecked(false);
					externalCheckBox.setChecked(true);
					prefsEditor.putBoolean("isStorage", false);
					prefsEditor.commit();
				}
			}
		});
		
		externalCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!((CheckBox)v).isChecked()) {
					externalCheckBox.setChecked(true);
					prefsEditor.putBoolean("isStorage", false);
					prefsEditor.commit();
				}
			}
		});
	}

}
