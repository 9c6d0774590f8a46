/*
 * Save button of the metadata dialog; it works on the dialog's own ExtendedData object.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.fragments.MetadataDialog;

/**
 * Save button: fields without a value are dropped and the rest go to the listener.
 */
public class MetadataSaveClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;

	public MetadataSaveClickListener(MetadataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		ExtendedData extendedData = MetadataDialog.getExtendedData(dialog);
		// Empty items are removed from this same object, which is then passed on, so the listener
		// gets the trimmed data.
		extendedData.clearEmptyItem();
		// The listener's owner closes the dialog.
		if (MetadataDialog.getListener(dialog) != null) {
			MetadataDialog.getListener(dialog).onSaved(extendedData);
		} else {
			// Without a listener nothing is saved; the dialog only closes.
			dialog.close();
		}
	}
}
