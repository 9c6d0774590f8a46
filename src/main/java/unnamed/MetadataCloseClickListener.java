/*
 * Close button of the metadata dialog; it goes through the same listener path as a cancel.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.MetadataDialog;

/**
 * Close button: the edits are dropped.
 */
public class MetadataCloseClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;

	public MetadataCloseClickListener(MetadataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The listener's owner closes the dialog.
		if (MetadataDialog.getListener(dialog) != null) {
			MetadataDialog.getListener(dialog).onCanceled();
		} else {
			// Without a listener no one else would close the dialog, so it closes itself.
			dialog.close();
		}
	}
}
