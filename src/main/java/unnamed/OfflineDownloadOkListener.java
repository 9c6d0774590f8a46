/*
 * Positive answer to the offline download prompt.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * Yes opens the offline maps screen, where a map is downloaded.
 */
public class OfflineDownloadOkListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;

	public OfflineDownloadOkListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An explicit intent starts OfflineMapActivity on top of the map screen; this handler does
		// not dismiss the prompt.
		activity.startActivity(new Intent(activity, OfflineMapActivity.class));
	}
}
