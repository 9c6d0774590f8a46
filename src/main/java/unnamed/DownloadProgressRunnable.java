/*
 * Loop meant for a worker thread. Each pass asks DownloadManager for the bytes of every
 * downloading map, stores them on the MapFile, and posts an adapter refresh to the UI thread.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import at.zenvebex.map.MapFile;
import at.zenvebex.map.MapGroup;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * Polls DownloadManager about once a second for the bytes of each downloading map and refreshes
 * the catalogue list, until interrupted or no map is downloading any more.
 */
public class DownloadProgressRunnable implements Runnable {

	private final OfflineMapActivity activity;

	public DownloadProgressRunnable(OfflineMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		while (!Thread.currentThread().isInterrupted()) {
			// Reset on every pass. It stays false when no map is downloading, which ends the loop
			// after one last refresh.
			boolean downloading = false;
			for (MapGroup group : OfflineMapActivity.getMapGroups(activity)) {
				for (MapFile map : group.getMaps()) {
					if (map.isDownloading()) {
						downloading = true;
						Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(map.getDownloadReference()));
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								map.setByteDownloaded(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
							}
							cursor.close();
						}
					}
				}
			}

			// The adapter may only be notified on the UI thread. This post also runs on the final
			// pass, so finished downloads get redrawn.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					OfflineMapActivity.getMapAdapter(activity).notifyDataSetChanged();
				}
			});

			if (!downloading) {
				return;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
