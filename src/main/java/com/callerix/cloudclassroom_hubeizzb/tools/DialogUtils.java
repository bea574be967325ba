/*
 * Shows error dialogs and a single shared loading dialog through a FragmentManager, using the tag
 * LOADINGTAG to find the loading dialog again when it is dismissed.
 */
package com.callerix.cloudclassroom_hubeizzb.tools;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.callerix.cloudclassroom_hubeizzb.dialog.LoadingDialogFragment;
import com.callerix.cloudclassroom_hubeizzb.dialog.MyDialogFragment;

public class DialogUtils {

	Context context;

	private FragmentManager mFragmentManager;

	public DialogUtils(Context context,FragmentManager mFragmentManager) {
		this.context = context;
		this.mFragmentManager=mFragmentManager;
	}

	public void showAlertDialog(int id, String msg) {
		MyDialogFragment dialogFragment = MyDialogFragment.newInstance(id, msg);
		dialogFragment.show(mFragmentManager, "ERRTAG");
	}

	public void showLoadingDialog() {
		// Looking the fragment up by tag and checking isAdded keeps repeated calls from stacking a
		// second loading dialog.
		LoadingDialogFragment fragment = (LoadingDialogFragment) mFragmentManager.findFragmentByTag("LOADINGTAG");
		if (fragment == null) {
			fragment = new LoadingDialogFragment();
		}
		if (!fragment.isAdded()) {
			fragment.show(mFragmentManager, "LOADINGTAG");
		}
	}

	public void dismissLoadingDialg() {
		// Does nothing when no fragment with the tag is present, so a second call has no effect.
		LoadingDialogFragment fragment = (LoadingDialogFragment) mFragmentManager.findFragmentByTag("LOADINGTAG");
		if (fragment != null) {
			fragment.dismiss();
		}
	}

}
