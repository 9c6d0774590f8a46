/*
 * The dialog's own layer list is changed in place and the adapter is told to redraw. Removal
 * happens at once. Adding or editing waits for DownloadKmlLayerOperator, and its completion
 * callback runs the checks and the list change.
 */
package unnamed;

import android.widget.Toast;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.KmlLayerItem;
import at.zenvebex.android.fragments.KmlLayerDialog;
import at.zenvebex.android.operators.DownloadKmlLayerOperator;

import java.io.File;
import java.util.List;

/**
 * Takes the address entered for a layer. The file is downloaded; then a new layer is added, or
 * the edited layer points at the new file. An empty address removes the edited layer.
 */
public class KmlLayerRenameCallback {
	private final KmlLayerDialog dialog;
	private final KmlLayerItem item;

	/**
	 * item is null for a new layer.
	 */
	public KmlLayerRenameCallback(KmlLayerDialog dialog, KmlLayerItem item) {
		this.dialog = dialog;
		this.item = item;
	}

	public void onRename(final String url) {
		final List<KmlLayerItem> items = KmlLayerDialog.getLayerItems(dialog);
		// url must not be null; the confirm listener passes trimmed text.
		if (url.length() == 0) {
			if (item != null) {
				item.remove();
				items.remove(item);
				KmlLayerDialog.getAdapter(dialog).notifyDataSetChanged();
			}
			return;
		}
		new DownloadKmlLayerOperator(dialog.getContext(), url, new DownloadKmlLayerOperator.DownloadKmlLayerCallback() {
			@Override
			public void onCompleted(File file) {
				// A missing, non-regular or empty download counts as failure, and an empty file
				// left behind is deleted.
				if (file == null || !file.isFile() || file.length() == 0) {
					if (file != null) {
						file.delete();
					}
					// The dialog may have lost its context by the time the download ends.
					if (dialog.getContext() != null) {
						Toast.makeText(dialog.getContext(), R.string.message_downloadError, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				if (item == null) {
					items.add(new KmlLayerItem(url, file.getAbsolutePath()));
				} else {
					// The old layer is removed before the item is pointed at the new URL and file.
					item.remove();
					item.setKmlUrl(url);
					item.checkIfUrl(url);
					item.setKmlFile(file.getAbsolutePath());
				}
				// Checked for the same reason as the context above.
				if (KmlLayerDialog.getAdapter(dialog) != null) {
					KmlLayerDialog.getAdapter(dialog).notifyDataSetChanged();
				}
			}
		}).execute();
	}
}
