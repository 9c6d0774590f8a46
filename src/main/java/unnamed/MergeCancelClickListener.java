/*
 * Negative button of the file-merge naming dialog: it only dismisses the dialog it was clicked in,
 * so no merge starts.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;

public class MergeCancelClickListener implements DialogInterface.OnClickListener {
	public MergeCancelClickListener(KMLFileSelectorDialog dialog) {
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
