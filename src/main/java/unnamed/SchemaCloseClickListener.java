/*
 * Close button handler: it dismisses the schema dialog, has the metadata dialog reload its items,
 * then has that dialog's adapter redraw.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.fragments.MetadataDialog;

/**
 * Closes the schema list and rebuilds the metadata rows from the changed schema.
 */
public class SchemaCloseClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;
	private final AlertDialog alertDialog;

	public SchemaCloseClickListener(MetadataDialog dialog, AlertDialog alertDialog) {
		this.dialog = dialog;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
		MetadataDialog.refreshItems(dialog);
		// The redraw comes after refreshItems, so the rows show the reloaded items and not the old
		// ones.
		MetadataDialog.getAdapter(dialog).notifyDataSetChanged();
	}
}
