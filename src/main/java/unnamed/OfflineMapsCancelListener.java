/*
 * Negative button of the offline maps list dialog; it dismisses the list without changing the map
 * type.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class OfflineMapsCancelListener implements DialogInterface.OnClickListener {

	public OfflineMapsCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
