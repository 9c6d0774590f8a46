/*
 * Click handler that keeps only the AlertDialog and dismisses it; nothing else is read or changed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;

/**
 * Cancel of the WMS layers dialog: closes it without touching the map.
 */
public class DismissDialogListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public DismissDialogListener(CoreMapActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
