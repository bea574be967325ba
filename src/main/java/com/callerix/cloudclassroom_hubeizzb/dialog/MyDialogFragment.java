/*
 * Builds an error dialog whose two buttons both report the same errCode back to the host activity.
 * Create it with newInstance, because onCreateDialog reads errCode and msg from the arguments
 * Bundle and does not check for null.
 */
package com.callerix.cloudclassroom_hubeizzb.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.callerix.cloudclassroom_hubeizzb.tools.DialogListener;

/**
 * 错误提示框: shows msg with OK and Cancel; when the host activity is a DialogListener it gets
 * positive(errCode) or negative(errCode).
 */
public class MyDialogFragment extends DialogFragment {

	/**
	 * The values go into the arguments Bundle, which the fragment keeps when the system re-creates
	 * it, so the dialog can be rebuilt after a rotation.
	 */
	public static MyDialogFragment newInstance(int errCode, String msg) {
		MyDialogFragment fragment = new MyDialogFragment();
		Bundle args = new Bundle();
		args.putInt("errCode", errCode);
		args.putString("msg", msg);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int errCode = getArguments().getInt("errCode");
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getString("msg"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If the host is not a DialogListener, or getActivity() returns null after
						// detaching, instanceof is false and the button only dismisses the dialog.
						if (getActivity() instanceof DialogListener) {
							((DialogListener) getActivity()).positive(errCode);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getActivity() instanceof DialogListener) {
							((DialogListener) getActivity()).negative(errCode);
						}
					}
				})
				.create();
	}
}
