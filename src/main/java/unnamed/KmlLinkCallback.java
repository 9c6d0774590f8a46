/*
 * Opens a downloaded KML link file on the map through the activity, passing on whether to zoom to
 * it.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.DownloadDataFileOperator;

/**
 * A KML link has been downloaded into the stored path: the file is opened.
 */
public class KmlLinkCallback implements DownloadDataFileOperator.DownloadDataFileCallback {

	private final CoreMapActivity activity;
	private final boolean requestZoomLocation;

	public KmlLinkCallback(CoreMapActivity activity, boolean requestZoomLocation) {
		this.activity = activity;
		this.requestZoomLocation = requestZoomLocation;
	}

	@Override
	public void onDownloadCompleted(FileOpen fileOpen) {
		// A null FileOpen is ignored, so nothing opens and nothing is reported.
		if (fileOpen != null) {
			activity.loadKML2MapFromFile(fileOpen, requestZoomLocation);
		}
	}
}
