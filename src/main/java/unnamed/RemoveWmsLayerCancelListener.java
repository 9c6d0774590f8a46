/*
 * Dialog button handler that dismisses the dialog and changes nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class RemoveWmsLayerCancelListener implements DialogInterface.OnClickListener {

	public RemoveWmsLayerCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
