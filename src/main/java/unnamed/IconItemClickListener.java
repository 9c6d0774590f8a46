/*
 * Applies the icon href picked in the grid dialog through kmlHelper and marks the owning file
 * changed. It then refreshes what shows that icon, updates the KML status icon and closes the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * An icon of the grid was picked: it is set on a placemark (id above 0), else on every placemark
 * of the file, or of the group and its subfolders. The file counts as changed.
 */
public class IconItemClickListener implements AdapterView.OnItemClickListener {

	private final CoreMapActivity activity;
	private final long placemarkId;
	private final long fileOpenId;
	private final long groupId;
	private final AlertDialog dialog;

	public IconItemClickListener(CoreMapActivity activity, long placemarkId, long fileOpenId, long groupId, AlertDialog dialog) {
		this.activity = activity;
		this.placemarkId = placemarkId;
		this.fileOpenId = fileOpenId;
		this.groupId = groupId;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String href = (String) parent.getAdapter().getItem(position);
		if (href != null && activity.kmlHelper != null) {
			// Only a positive id selects a single placemark. Any other value takes the file and
			// group path with fileOpenId and groupId.
			if (placemarkId > 0) {
				activity.kmlHelper.updatePlacemarkIcon(placemarkId, href);
				FileOpen fileOpen = activity.kmlHelper.getFileOpenOfPlacemark(placemarkId);
				if (fileOpen != null) {
					// The changed flag belongs to the file, so the file is looked up from the
					// placemark.
					activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
				}
				activity.requestUpdateOfPlacemark(placemarkId);
			} else {
				activity.kmlHelper.updateFileOpenIcon(fileOpenId, groupId, href);
				activity.kmlHelper.updateFileOpenChanged(fileOpenId, true);
				if (activity.mapFragment != null) {
					// Any marker of the file may show the old icon. Map updates therefore stop and
					// all markers are cleared before the waypoint list is reloaded.
					activity.mapFragment.stopUpdateMap();
					activity.mapFragment.clearMarkers();
				}
				activity.updateWaypointDataList();
			}
			// Runs for both branches, after the changed flag is set.
			CoreMapActivity.updateKmlStatusIcon(activity);
		}
		// A null href or a missing kmlHelper changes nothing, but the dialog still closes.
		dialog.dismiss();
	}
}
