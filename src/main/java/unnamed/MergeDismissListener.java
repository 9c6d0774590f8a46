/*
 * When the merge naming dialog is cancelled, by back or by a touch outside it, the soft keyboard
 * opened for the filename field is hidden using that field's window token.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;
import at.zenvebex.android.ui.EditTextPlus;

public class MergeDismissListener implements DialogInterface.OnCancelListener {
	private final KMLFileSelectorDialog dialog;
	private final EditTextPlus filenameView;

	public MergeDismissListener(KMLFileSelectorDialog dialog, EditTextPlus filenameView) {
		this.dialog = dialog;
		this.filenameView = filenameView;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		dialog.hideSoftKeyboard(filenameView.getWindowToken());
	}
}
