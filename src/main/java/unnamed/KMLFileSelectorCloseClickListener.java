/*
 * Tells the dialog's listener that choosing was cancelled; this click does not dismiss the dialog
 * itself.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;

public class KMLFileSelectorCloseClickListener implements View.OnClickListener {
	private final KMLFileSelectorDialog dialog;

	public KMLFileSelectorCloseClickListener(KMLFileSelectorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		KMLFileSelectorDialog.KMLFileSeletorListener listener =
				(KMLFileSelectorDialog.KMLFileSeletorListener) KMLFileSelectorDialog.getListener(dialog).get();
		// A null listener makes the click do nothing.
		if (listener != null) {
			listener.onKMLFileCancel();
		}
	}
}
