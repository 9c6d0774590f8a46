/*
 * Negative button of OfflineMapActivity's prompts: it dismisses the prompt and does nothing else,
 * and the activity is not stored.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.mapin.OfflineMapActivity;

/**
 * No of the offline maps screen's delete and download prompts: closes the prompt.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {

	public CancelDialogListener(OfflineMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
