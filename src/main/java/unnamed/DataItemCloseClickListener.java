/*
 * Close button of MetadataDialog's schema field editor: it dismisses the editor's alert dialog and
 * stores nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.fragments.MetadataDialog;

public class DataItemCloseClickListener implements View.OnClickListener {
	private final AlertDialog alertDialog;

	public DataItemCloseClickListener(MetadataDialog dialog, AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
	}
}
