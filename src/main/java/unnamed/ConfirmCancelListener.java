/*
 * Dialog button that forwards to ConfirmAction.onCancel; the activity is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Cancel of CoreMapActivity.confirmDialog.
 */
public class ConfirmCancelListener implements DialogInterface.OnClickListener {

	private final ConfirmAction confirmAction;

	public ConfirmCancelListener(CoreMapActivity activity, ConfirmAction confirmAction) {
		this.confirmAction = confirmAction;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With a null action this click does nothing here.
		if (confirmAction != null) {
			confirmAction.onCancel();
		}
	}
}
