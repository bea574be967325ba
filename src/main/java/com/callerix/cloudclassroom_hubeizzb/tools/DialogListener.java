package com.callerix.cloudclassroom_hubeizzb.tools;

/**
 * DialogFragment的点击回调接口
 */
public interface DialogListener {

	/**
	 * 确定按钮的回调
	 * 
	 * @param errorId
	 *            错误标识
	 */
	void positive(int errorId);

	/**
	 * 取消按钮的回调
	 * 
	 * @param errorId
	 *            错误标识
	 */
	void negative(int errorId);
}
