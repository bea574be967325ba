/*
 * Runs a push receiver in which only the e, f and h overrides have code. e starts a
 * NoticeDownloadTask on a new thread, passing this receiver so that NoticeDownloadCallback can
 * later broadcast updateListIntent. h parses a non-empty text payload as JSON and reads its "key"
 * field. The other overrides are empty.
 */
package com.callerix.cloudclassroom_hubeizzb.receiver;

import android.content.Context;
import android.content.Intent;

import com.callerix.cloudclassroom_hubeizzb.MyApplication;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.c_2;
import com.tencent.android.tpush.d_2;

import app.util.ServerClient;

import org.json.JSONException;
import org.json.JSONObject;

import p.e_2;
import p.h_2;

public class MessageReceiver extends XGPushBaseReceiver {

	/**
	 * Broadcast by NoticeDownloadCallback once downloaded notices have been parsed into the
	 * database, so list screens listening for this action can reload.
	 */
	Intent updateListIntent = new Intent("com.callerix.training.activity.UPDATE_LISTVIEW");

	@Override
	public void e(Context context, h_2 longMessage) {
		if(context != null && longMessage != null){
			MyApplication application = (MyApplication) context.getApplicationContext();
			ServerClient client = ServerClient.getInstance(context);
			// NoticeDownloadTask makes a blocking sendSync request, so it runs on its own thread
			// instead of the thread that calls e.
			new Thread(new NoticeDownloadTask(this, client, context)).start();
		}
		
	}

	@Override
	public void f(Context context, int errorCode , c_2 message) {
		if(context != null && message != null){
			// An errorCode of 0 is the only case that reads message.a().
			if (errorCode == 0) {
				message.toString();
				message.a();
			} else {
				message.toString();
			}
		}
	}

	@Override
	public void g(Context context, int errorCode, String tagName) {

	}

	@Override
	public void h(Context context, d_2 textMessage) {
		textMessage.toString();
		String message = textMessage.a();
		// Returns before parsing, so new JSONObject never gets a null or empty payload.
		if(message == null || message.length() == 0) return;
		try {
			JSONObject jsonObject = new JSONObject(message);	
			if(!jsonObject.isNull("key")){
				jsonObject.getString("key");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void i(Context context, int errorCode) {
	}

	@Override
	public void d(Context context, e_2 result) {

	}

	@Override
	public void c(Context context, int errorCode, String tagName) {

	}
}
