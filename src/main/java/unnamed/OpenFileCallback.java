/*
 * Callback on the activity's side for a single file open; each of the three outcomes refreshes the
 * waypoint list so the list matches the database.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;

/**
 * A file has been read into the database: the list and map are refreshed, its network links are
 * followed and, when asked, the map moves to the first position.
 */
public class OpenFileCallback implements at.zenvebex.android.operators.OpenFileOperator.OpenFileCallback {

	protected final CoreMapActivity activity;
	private final boolean requestZoomLocation;

	public OpenFileCallback(CoreMapActivity activity, boolean requestZoomLocation) {
		this.activity = activity;
		this.requestZoomLocation = requestZoomLocation;
	}

	@Override
	public void onOpenFileCompleted(FileOpen fileOpen, int placemarkImported, List<KmlNetworkLink> networkLinks) {
		activity.updateWaypointDataList();
		CoreMapActivity.updateKmlStatusIcon(activity);

		// Network links are loaded with the same zoom flag, so linked files can also move the map.
		if (networkLinks != null && networkLinks.size() > 0) {
			activity.loadKMLNetworkLinks(networkLinks, requestZoomLocation);
		}

		// The camera moves only if zoom was requested and both the map fragment and the KML helper
		// exist; with no first position it stays where it is.
		if (requestZoomLocation && activity.mapFragment != null && activity.kmlHelper != null) {
			LatLng position = activity.kmlHelper.getFirstPosition();
			if (position != null) {
				activity.mapFragment.moveCamera(position.latitude, position.longitude, activity.automaticZoom);
			}
		}
	}

	@Override
	public void onOpenFileFailed(FileOpen fileOpen, String errorMessage, int placemarkImported) {
		// A file that gave nothing is not left behind as an empty entry.
		if (placemarkImported <= 0 && fileOpen != null) {
			// Example: a failure after 3 placemarks keeps the file's entry, while a failure with 0
			// imported clears it.
			activity.clearKMLInDB(fileOpen);
		}
		activity.updateWaypointDataList();
		// A null fileOpen passes a null file name to complain.
		activity.complain(fileOpen != null ? fileOpen.getFileName() : null, errorMessage);
	}

	@Override
	public void onOpenFileCanceled() {
		activity.updateWaypointDataList();
	}
}
