/*
 * Negative button of the offline-map download prompt; it only dismisses the prompt and leaves the
 * map as it is.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class OfflineDownloadCancelListener implements DialogInterface.OnClickListener {

	public OfflineDownloadCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
