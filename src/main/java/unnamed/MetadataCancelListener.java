/*
 * When the metadata dialog is cancelled by back or by a touch outside it, its listener gets
 * onCanceled; without a listener nothing more happens.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.fragments.MetadataDialog;

public class MetadataCancelListener implements DialogInterface.OnCancelListener {
	private final MetadataDialog dialog;

	public MetadataCancelListener(MetadataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (MetadataDialog.getListener(dialog) != null) {
			MetadataDialog.getListener(dialog).onCanceled();
		}
	}
}
