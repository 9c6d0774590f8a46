/*
 * Receiver for DownloadManager completions. It matches the broadcast's download id against every
 * downloading map in every group, hands each match to OfflineMapActivity.completeDownload, and
 * refreshes the lists once afterwards.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import at.zenvebex.map.MapFile;
import at.zenvebex.map.MapGroup;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * A finished download of a catalogue map: moves the file into place and records it, then reloads
 * the lists of the offline maps screen.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	private final OfflineMapActivity activity;

	public DownloadCompleteReceiver(OfflineMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Without the extra the id is -1.
		long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		boolean completed = false;
		for (MapGroup group : OfflineMapActivity.getMapGroups(activity)) {
			for (MapFile map : group.getMaps()) {
				if (map.isDownloading() && map.getDownloadReference() == reference) {
					OfflineMapActivity.completeDownload(activity, map);
					completed = true;
				}
			}
		}
		// The lists are redrawn only when a map was completed, so broadcasts for other downloads
		// cause no refresh.
		if (completed) {
			OfflineMapActivity.refreshMaps(activity);
			OfflineMapActivity.getMapAdapter(activity).notifyDataSetChanged();
		}
	}
}
