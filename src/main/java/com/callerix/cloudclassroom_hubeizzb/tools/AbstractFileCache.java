/*
 * Maps URLs to cache file paths under a directory chosen by the subclass, creates that directory
 * on construction, and clear deletes it recursively.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import android.content.Context;

import java.io.File;

import app.util.DirUtils;
import app.util.FileUtils;

public abstract class AbstractFileCache {
	/**
	 * This initializer runs inside the base constructor, before subclass fields are set, so a
	 * getCacheDir override must not depend on instance state.
	 */
	private String dirString = getCacheDir();

	public AbstractFileCache(Context context) {
		DirUtils.createDirectory(dirString);
	}

	/**
	 * 获得缓存文件路径
	 */
	public abstract String getSavePath(String url);
	public abstract String getSavePath1(String url);

	/**
	 * 获得缓存图片的地址
	 */
	public File getFile(String url) {
		File f = new File(getSavePath(url));
		return f;
	}
	public File getFile1(String url) {
		File f = new File(getSavePath1(url));
		return f;
	}
	/**
	 * 清除缓存
	 */
	public void clear() {
		FileUtils.deleteRecursive(new File(dirString));
	}

	/**
	 * 获取缓存的目录地址
	 */
	public abstract String getCacheDir();
}
