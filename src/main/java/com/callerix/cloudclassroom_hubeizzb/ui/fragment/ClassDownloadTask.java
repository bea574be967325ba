/*
 * A Runnable that POSTs the fragment's user id, plus a signature from fetchServerTime, to url, and
 * has HttpUtils write the response body to path. The ClassDownloadCallback it passes later reads
 * that same file back.
 */
package com.callerix.cloudclassroom_hubeizzb.ui.fragment;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

class ClassDownloadTask implements Runnable {
	final MyClassFragment fragment;
	final String url;
	final String path;
	final int dataType;
	final int mode;
	
	ClassDownloadTask(MyClassFragment fragment,String url,String path,int dataType,int mode){
		this.fragment=fragment;
		this.url=url;
		this.path=path;
		this.dataType=dataType;
		this.mode=mode;
	}
	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", this.fragment.userId);
		params.addBodyParameter("signature", this.fragment.fetchServerTime());
		this.fragment.serverClient.getHttpUtils().download(HttpRequest.HttpMethod.POST,url,
				path, params, new ClassDownloadCallback(this));
	}
	
}
