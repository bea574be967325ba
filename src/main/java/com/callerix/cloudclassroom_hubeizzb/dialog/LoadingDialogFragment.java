/*
 * Shows the progressdialog layout in a Dialog styled Progress_Dialog; it is cancelable, so the
 * back key can dismiss it.
 */
package com.callerix.cloudclassroom_hubeizzb.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_hubeizzb.R;

public class LoadingDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Progress_Dialog);
		dialog.setContentView(R.layout.progressdialog);
		dialog.setCancelable(true);
		return dialog;
	}

}
