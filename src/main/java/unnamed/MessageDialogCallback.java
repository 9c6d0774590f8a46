/*
 * Positive-click listener for the activity's message dialogs; it acts on the dialog fragment
 * passed in and never uses the stored activity.
 */
package unnamed;

import android.support.v4.app.DialogFragment;

import at.zenvebex.android.CoreActivity;
import at.zenvebex.android.fragments.MessageDialogFragment;

/**
 * OK on a complaint dialog only closes it.
 */
public class MessageDialogCallback implements MessageDialogFragment.MessageDialogListener {

	private final CoreActivity activity;

	public MessageDialogCallback(CoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		dialog.dismiss();
	}
}
