/*
 * Dialog button handler that cancels the GPS alert; unlike dismiss, cancel also runs any cancel
 * listener set on the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class GpsAlertCancelListener implements DialogInterface.OnClickListener {

	public GpsAlertCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
