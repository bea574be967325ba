package listener;

/**
 * 列表行删除监听：滑动删除列表先问能否删除，行内删除按钮被点击时请求删除
 */
public interface DeleteConfirmListener {

	/** 该位置的行是否允许滑出删除按钮 */
	boolean isDeletable(int position);

	/** 请求删除该位置的行 */
	void onDeleteRequest(int position);
}
