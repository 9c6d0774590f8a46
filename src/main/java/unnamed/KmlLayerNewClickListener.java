/*
 * Opens the address editor for a new layer, with no item to edit and no text to prefill.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.KmlLayerDialog;

public class KmlLayerNewClickListener implements View.OnClickListener {
	private final KmlLayerDialog dialog;

	public KmlLayerNewClickListener(KmlLayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		KmlLayerDialog.showEditDialog(dialog, new KmlLayerRenameCallback(dialog, null), null);
	}
}
