/*
 * Names each cached file by the decimal, possibly negative, hashCode of its URL inside
 * FileManager's save directory; both path methods give the same result.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import android.content.Context;

public class FileCache extends AbstractFileCache {
	public FileCache(Context context) {
		super(context);
	}

	public String getSavePath(String url) {
		 String filename=String.valueOf(url.hashCode());
		 return getCacheDir()+filename;
	}
	public String getSavePath1(String url) {
		 String filename=String.valueOf(url.hashCode());
		 return getCacheDir()+filename;
	}

	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}
}
