/*
 * Close button of MetadataDialog's text editor: it dismisses the alert dialog, discards the typed
 * text and calls no listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.fragments.MetadataDialog;

public class TextEditorCloseClickListener implements View.OnClickListener {
	private final AlertDialog alertDialog;

	public TextEditorCloseClickListener(MetadataDialog dialog, AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		alertDialog.dismiss();
	}
}
