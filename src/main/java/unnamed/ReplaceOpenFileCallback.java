/*
 * SaveCallback that, once the save prompt is settled, empties the stored KML data, refreshes the
 * waypoint list and then opens one file through OpenFileOperator, which reports to an
 * OpenFileCallback.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.OpenFileOperator;

/**
 * With pref_keep_opened_kml off: after the save prompt, the open files are closed and fileOpen is
 * opened in their place.
 */
public class ReplaceOpenFileCallback implements SaveCallback {

	private final CoreMapActivity activity;
	private final FileOpen fileOpen;
	/**
	 * Passed through unchanged to OpenFileCallback once the file has been opened.
	 */
	private final boolean requestZoomLocation;

	public ReplaceOpenFileCallback(CoreMapActivity activity, FileOpen fileOpen, boolean requestZoomLocation) {
		this.activity = activity;
		this.fileOpen = fileOpen;
		this.requestZoomLocation = requestZoomLocation;
	}

	@Override
	public void onSaved() {
		// Clearing comes before the list refresh, so the refreshed list no longer holds the closed
		// files' waypoints.
		activity.clearKMLInDB();
		activity.updateWaypointDataList();
		// Opened here rather than through loadKML2MapFromFile, which would ask to save again when
		// the changes were let go.
		new OpenFileOperator(activity, activity.kmlHelper, activity.storedPath, fileOpen,
				new OpenFileCallback(activity, requestZoomLocation)).execute();
	}
}
