/*
 * When the prompt's confirm button is pressed, passes the trimmed text of the address field to the
 * rename callback.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.fragments.KmlLayerDialog;
import at.zenvebex.android.ui.EditTextPlus;

public class KmlLayerNameConfirmListener implements DialogInterface.OnClickListener {
	private final EditTextPlus filenameView;
	private final KmlLayerRenameCallback callback;

	public KmlLayerNameConfirmListener(KmlLayerDialog dialog, EditTextPlus filenameView, KmlLayerRenameCallback callback) {
		this.filenameView = filenameView;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		if (callback != null) {
			// Text of only spaces arrives as an empty string, which the callback treats as
			// removing the edited layer.
			callback.onRename(filenameView.getText().toString().trim());
		}
	}
}
