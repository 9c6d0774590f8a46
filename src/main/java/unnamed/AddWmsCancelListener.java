/*
 * Cancel button of the WMS link dialog: it only dismisses the dialog, and the activity passed in
 * is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class AddWmsCancelListener implements DialogInterface.OnClickListener {

	public AddWmsCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
