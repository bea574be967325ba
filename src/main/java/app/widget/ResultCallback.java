package app.widget;

/**
 * 结果回调接口
 */
public interface ResultCallback {
	/**
	 * 处理回调
	 * @param cmd 命令
	 * @param flag 结果
	 */
	public void onResult(int cmd,int flag);
}
