/*
 * Shows one group member's profile and offers three actions: open the dialer, open an SMS
 * composer, or add the member to the phone's contacts. onCreate reads the member from the
 * "Serializable" intent extra and sets the image-loader placeholders before initViews fills the
 * views from that member. Adding a contact needs WRITE_CONTACTS at runtime. Without it, onClick
 * requests the permission with code 800, and onRequestPermissionsResult runs the same insert once
 * the user grants it.
 */
package com.callerix.cloudclassroom_hubeizzb.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_hubeizzb.R;
import com.callerix.cloudclassroom_hubeizzb.bean.GroupUser;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate. initViews and every click handler read it, so it must be assigned
	 * before initViews runs.
	 */
	private GroupUser user;
	/**
	 * Reused by the call and SMS clicks; each click builds a new intent and URI and overwrites
	 * these fields.
	 */
	private Intent intent;
	private Uri uri;
	Boolean trueValue = true;
	private boolean falseValue = false;
	private boolean enabled = true;
	
	
	/**
	 * Points the back button and the call, SMS and contact rows at this activity's onClick, then
	 * copies the member's fields into the text views.
	 */
	private void initViews(){
		TextView tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_header_title.setText(getResources().getString(R.string.text_personinfo));
		LinearLayout linear_call = (LinearLayout) findViewById(R.id.linear_call);
		LinearLayout linear_sms = (LinearLayout) findViewById(R.id.linear_sms);
		LinearLayout linear_contact = (LinearLayout) findViewById(R.id.linear_contact);
		TextView tv_sexfolk = (TextView) findViewById(R.id.tv_sexfolk);
		linear_call.setOnClickListener(this);
		linear_sms.setOnClickListener(this);
		linear_contact.setOnClickListener(this);
		
		
		
		ImageView iv_headphoto= (ImageView) findViewById(R.id.iv_headphoto);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		TextView tv_levelcourse = (TextView) findViewById(R.id.tv_levelcourse);
		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		// The avatar value is appended to a fixed server prefix. The loading and failure
		// placeholders used here are set in onCreate just before this runs.
		imageLoader.display(iv_headphoto, "http://www.classroom-server.example/tm"+user.getAvatar());
		tv_name.setText(user.getRealname());
		tv_email.setText(user.getEmail());
		tv_mobile.setText(user.getMobile());
		tv_levelcourse.setText(user.getIntroduction());
		// Sex and folk share one view, joined by a comma, for example "A" and "B" become "A,B".
		tv_sexfolk.setText(user.getSex()+","+user.getFolk());
		
	}
	
	/**
	 * 添加到通讯录
	 */
	private void addContact(){
		String strUri = "content://com.android.contacts/raw_contacts";
		Uri uri = Uri.parse(strUri);
		ContentResolver resolver = this.getContentResolver();
		ContentValues values = new ContentValues();
		// Inserting an empty ContentValues creates a bare raw contact. parseId takes the new row
		// id from the last segment of the returned URI, and both data rows below are linked to
		// that id.
		Uri newContactUri = resolver.insert(uri, values);
		long rawId = ContentUris.parseId(newContactUri);
		
		strUri = "content://com.android.contacts/data";
		uri = Uri.parse(strUri);
		// The same values object is reused; it is still empty at this point because the
		// raw-contact insert put nothing in it.
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, user.getRealname());
		resolver.insert(uri, values);
		// Cleared so the name row's columns are not carried into the phone row.
		values.clear();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, user.getMobile());
		resolver.insert(uri, values);
		values.clear();
		Toast.makeText(getApplicationContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.linear_call:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call, so
			// no call permission is needed.
			intent = new Intent(Intent.ACTION_DIAL);
			uri = Uri.parse("tel://"+user.getMobile());
			intent.setData(uri);  
		    startActivity(intent);
			break;
		case R.id.linear_sms:
			intent = new Intent(Intent.ACTION_VIEW);
			// The smsto: scheme opens a message composer already addressed to the member's mobile.
			uri = Uri.parse("smsto:"+user.getMobile());
			intent.setData(uri);  
		    startActivity(intent);
			break;
		case R.id.linear_contact:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 800 must match the case in onRequestPermissionsResult, or the
                    // grant never leads to the insert.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 800);
            }else{
            	try {
            		 addContact();
            	    } catch (Exception e) {
            	        e.printStackTrace();
            	    }
            }
           
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p_personinfo_detail);
		// The key must match the one used by the activity that starts this screen. If the extra is
		// missing, user is null and initViews fails.
		user = (GroupUser) getIntent().getSerializableExtra("Serializable");
		// The placeholders are configured before initViews, because initViews starts the avatar
		// load.
		imageLoader.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		imageLoader.configDefaultLoadingImage(R.drawable.ic_launcher);
		initViews();
		
	}
	
	//在处理权限请求结果的回调
		@Override
	    public void onRequestPermissionsResult(int requestCode,
	            @NonNull String permissions[], @NonNull int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	        switch (requestCode) {
	        case 800:
	            // grantResults can be empty when the request is interrupted, so its length is
	            // checked before index 0 is read.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	try {
	               	 addContact();
	           	    } catch (Exception e) {
	           	        e.printStackTrace();
	           	    }
	            } else {
	            	 // Any denial only shows a long toast; the contact is not added.
	            	 Toast.makeText(getApplicationContext(), "本功能需要通讯录权限！", Toast.LENGTH_LONG).show();
	            	 
	            }
	        }
	        
	    }

}
