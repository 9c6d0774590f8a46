package at.zenvebex.android.fragments;

import android.support.v4.app.DialogFragment;

public interface MessageDialogFragment$MessageDialogListener {
	/**
	 * Receives the dialog whose OK button was pressed.
	 */
	public void onDialogPositiveClick(final DialogFragment dialog);
}
