/*
 * Opens the dialog's merge prompt with a file name built from the current local time.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The merge footer opens the merge dialog with a dated file name.
 */
public class KMLFileSelectorFooterClickListener implements View.OnClickListener {
	private final KMLFileSelectorDialog dialog;

	public KMLFileSelectorFooterClickListener(KMLFileSelectorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The pattern gives year, month, day, an underscore, then hour 0 to 23, minute and second.
		// Locale.US keeps the digits ASCII whatever the device locale is.
		KMLFileSelectorDialog.showMergeDialog(dialog,
				"merged_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".kml");
	}
}
