/*
 * Cancel button of the KML link dialog: it dismisses the dialog and loads nothing.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class AddKmlLinkCancelListener implements DialogInterface.OnClickListener {

	/**
	 * The activity argument is not kept.
	 */
	public AddKmlLinkCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
