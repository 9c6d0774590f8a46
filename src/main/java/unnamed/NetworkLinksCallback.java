/*
 * Receives the files opened from downloaded network links and loads them onto the map.
 */
package unnamed;

import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.DownloadKmlNetworkLinkOperator;

/**
 * The files of a file's network links are stored: they are opened.
 */
public class NetworkLinksCallback implements DownloadKmlNetworkLinkOperator.DownloadKmlNetworkLinkCallback {

	private final CoreMapActivity activity;
	private final boolean requestZoomLocation;

	public NetworkLinksCallback(CoreMapActivity activity, boolean requestZoomLocation) {
		this.activity = activity;
		this.requestZoomLocation = requestZoomLocation;
	}

	@Override
	public void onDownloadCompleted(List<FileOpen> openedFiles) {
		// A null or empty result leaves nothing to load.
		if (openedFiles == null || openedFiles.size() == 0) {
			return;
		}
		// A single file uses the single-file load, which honours the zoom request; several files
		// use the list load, which takes no zoom flag.
		if (openedFiles.size() == 1) {
			activity.loadKML2MapFromFile(openedFiles.get(0), requestZoomLocation);
		} else {
			activity.loadKML2MapFromFile(openedFiles);
		}
	}
}
