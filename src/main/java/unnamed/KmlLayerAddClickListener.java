/*
 * Any click on the view this is attached to closes the layer dialog through close().
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.KmlLayerDialog;

/**
 * Confirms the layer list: close() saves it and lets the map reload its layers.
 */
public class KmlLayerAddClickListener implements View.OnClickListener {
	private final KmlLayerDialog dialog;

	public KmlLayerAddClickListener(KmlLayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.close();
	}
}
