/*
 * Positive button that passes the chosen MapFile to OfflineMapActivity.deleteMapInBackground; the
 * activity and the MapFile are fixed when the listener is built.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * Yes of the delete prompt: removes the downloaded map in the background.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

	private final OfflineMapActivity activity;
	private final MapFile mapFile;

	public ConfirmDeleteListener(OfflineMapActivity activity, MapFile mapFile) {
		this.activity = activity;
		this.mapFile = mapFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		OfflineMapActivity.deleteMapInBackground(activity, mapFile);
	}
}
