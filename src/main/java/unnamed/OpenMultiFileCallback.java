/*
 * Callback on the activity's side for OpenMultiFileOperator, which reads several files as one
 * batch.
 */
package unnamed;

import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.android.operators.OpenMultiFileOperator;

/**
 * Several files have been read: each failure is shown, then the list and map are refreshed and
 * the network links of all files are followed.
 */
public class OpenMultiFileCallback implements OpenMultiFileOperator.OpenMultiFileCallback {

	private final CoreMapActivity activity;

	public OpenMultiFileCallback(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOpenMultiFileCompleted(List<FileOpen> fileOpens, int placemarkImported, List<KmlNetworkLink> networkLinks) {
		// On completion the list and status icon are refreshed once for the whole batch.
		activity.updateWaypointDataList();
		CoreMapActivity.updateKmlStatusIcon(activity);

		if (networkLinks != null && networkLinks.size() > 0) {
			// Links are followed with the zoom flag false, so a batch never moves the camera
			// through this path.
			activity.loadKMLNetworkLinks(networkLinks, false);
		}
	}

	@Override
	public void onOpenMultiFileFailed(FileOpen fileOpen, String errorMessage) {
		// Unlike the single-file callback, a failure here only complains; no database entry is
		// cleared and the list is not refreshed.
		activity.complain(fileOpen != null ? fileOpen.getFileName() : null, errorMessage);
	}

	@Override
	public void onOpenMultiFileCanceled() {
		activity.updateWaypointDataList();
	}
}
