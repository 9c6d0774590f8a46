/*
 * Finishes the map activity when the dialog is cancelled, for example by the back button or a
 * touch outside the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Without the maps app the screen has no map: closing the notice closes the screen.
 */
public class MapDialogCancelListener implements DialogInterface.OnCancelListener {

	private final CoreMapActivity activity;

	public MapDialogCancelListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
