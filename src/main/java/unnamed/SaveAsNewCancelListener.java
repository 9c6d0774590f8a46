/*
 * Cancel button of the save as dialog: it only dismisses the dialog, so nothing is written and no
 * file record changes.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class SaveAsNewCancelListener implements DialogInterface.OnClickListener {

	public SaveAsNewCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
