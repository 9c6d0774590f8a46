/*
 * Finishes the map activity whenever the dialog is dismissed, which covers every way it closes,
 * including buttons and cancellation.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Without the maps app the screen has no map: closing the notice closes the screen.
 */
public class MapDialogDismissListener implements DialogInterface.OnDismissListener {

	private final CoreMapActivity activity;

	public MapDialogDismissListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
