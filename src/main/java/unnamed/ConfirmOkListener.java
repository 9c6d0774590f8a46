/*
 * Dialog button that forwards to ConfirmAction.onConfirm; the activity is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Yes of CoreMapActivity.confirmDialog.
 */
public class ConfirmOkListener implements DialogInterface.OnClickListener {

	private final ConfirmAction confirmAction;

	public ConfirmOkListener(CoreMapActivity activity, ConfirmAction confirmAction) {
		this.confirmAction = confirmAction;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With a null action the click does nothing here.
		if (confirmAction != null) {
			confirmAction.onConfirm();
		}
	}
}
