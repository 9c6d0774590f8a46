/*
 * Queues a DownloadManager download of the map's first link and records the returned id and a
 * downloading flag on the MapFile. It then refreshes the list and makes sure a live background
 * thread is tracking progress.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * Yes of the download prompt: hands the map's link to DownloadManager, saving under the map's file
 * name (onResume finds a finished download by that name), and starts the progress thread unless
 * it runs.
 */
public class ConfirmDownloadListener implements DialogInterface.OnClickListener {

	private final OfflineMapActivity activity;
	private final MapFile mapFile;

	public ConfirmDownloadListener(OfflineMapActivity activity, MapFile mapFile) {
		this.activity = activity;
		this.mapFile = mapFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Only the first link is used, so getLinks must not be empty.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mapFile.getLinks().get(0)));
		request.setTitle(mapFile.getTitle());
		request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, mapFile.getFilename());

		// The id returned by enqueue identifies this download in DownloadManager, and storing it
		// on the MapFile ties the two together.
		mapFile.setDownloadReference(downloadManager.enqueue(request));
		mapFile.setDownloading(true);
		OfflineMapActivity.getMapAdapter(activity).notifyDataSetChanged();

		Thread downloadThread = OfflineMapActivity.getDownloadThread(activity);
		// One progress thread serves all downloads. A new one starts only if none exists or the
		// previous one has ended, so starting a second download while one runs reuses the live
		// thread.
		if (downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new Thread(new DownloadProgressRunnable(activity));
			OfflineMapActivity.setDownloadThread(activity, downloadThread);
			downloadThread.start();
		}
	}
}
