/*
 * Shows one loading dialog and any number of error dialogs through a single FragmentManager,
 * finding the loading dialog again by its fragment tag so show and dismiss calls from different
 * places act on the same instance.
 */
package app.util;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.callerix.cloudclassroom_hubeizzb.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_hubeizzb.dialog.MyDialogFragment;

/*使用DialogFragment的工具类*/
public class DialogFragmentHelper {
    Context context;
    private FragmentManager fragmentManager;

    /**
     * 构造
     *
     * @param context         context
     * @param fragmentManager fragmentManager
     */
    public DialogFragmentHelper(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * 显示对话框
     */
    public void showLoading() {
        // The cast expects any fragment under this tag to be a LoadingDialogFragment; another type
        // under the same tag throws ClassCastException.
        DialogFragment loadingDialog = (LoadingDialogFragment) fragmentManager.findFragmentByTag("LOADINGTAG");
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogFragment();
        }
        // The isAdded check keeps repeated calls from adding a second copy.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(fragmentManager, "LOADINGTAG");
        }
    }

    /**
     * 取消对话框
     */
    public void dismissLoading() {
        DialogFragment loadingDialog = (LoadingDialogFragment) fragmentManager.findFragmentByTag("LOADINGTAG");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 错误信息
     *
     * @param errCode errCode
     * @param errMsg  errMsg
     */
    public void showError(int errCode, String errMsg) {
        // Each call creates a new dialog, so several errors can be on screen at once under the
        // same tag.
        MyDialogFragment.newInstance(errCode, errMsg).show(fragmentManager, "ERRTAG");
    }
}
