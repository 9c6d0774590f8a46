/*
 * Button listener that re-applies the WMS overlays on the map fragment and closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;

/**
 * Apply of the WMS layers dialog: redraws the WMS overlays as stored, then closes the dialog.
 */
public class ApplyWmsListener implements View.OnClickListener {

	private final CoreMapActivity activity;
	private final AlertDialog dialog;

	public ApplyWmsListener(CoreMapActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Without a map fragment nothing is redrawn, but the dialog still closes.
		if (activity.mapFragment != null) {
			activity.mapFragment.setupWmsLayer();
		}
		dialog.dismiss();
	}
}
