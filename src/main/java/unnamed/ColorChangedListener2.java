/*
 * Applies a picked colour through kmlHelper, using placemarkId to choose between one placemark and
 * a whole file or group. It flags the owning file as changed and refreshes what was affected. It
 * always ends by updating the KML status icon.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.colorpicker.ColorPickerDialog;
import at.zenvebex.android.entity.FileOpen;

/**
 * A colour was picked: a placemark (id above 0) is recoloured, else every placemark of the file,
 * or of the group and its subfolders. The file counts as changed.
 */
public class ColorChangedListener2 implements ColorPickerDialog.OnColorChangedListener {

	private final CoreMapActivity activity;
	/**
	 * A positive value means a single placemark; 0 or below selects the file or group branch,
	 * which uses fileOpenId and groupId.
	 */
	private final long placemarkId;
	private final long fileOpenId;
	private final long groupId;

	public ColorChangedListener2(CoreMapActivity activity, long placemarkId, long fileOpenId, long groupId) {
		this.activity = activity;
		this.placemarkId = placemarkId;
		this.fileOpenId = fileOpenId;
		this.groupId = groupId;
	}

	@Override
	public void onColorChanged(int color) {
		// Without kmlHelper nothing changes, not even the status icon.
		if (activity.kmlHelper == null) {
			return;
		}
		if (placemarkId > 0) {
			activity.kmlHelper.updatePlacemarkColor(placemarkId, color);
			// The owning file is looked up from the placemark; if none is found the colour is
			// still stored, but no file is flagged as changed.
			FileOpen fileOpen = activity.kmlHelper.getFileOpenOfPlacemark(placemarkId);
			if (fileOpen != null) {
				activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
			}
			// Only this placemark is redrawn, while the file or group branch clears all markers
			// instead.
			activity.requestUpdateOfPlacemark(placemarkId);
		} else {
			activity.kmlHelper.updateFileOpenColor(fileOpenId, groupId, color);
			activity.kmlHelper.updateFileOpenChanged(fileOpenId, true);
			// Drawn shapes keep their colour, so the map is drawn anew.
			if (activity.mapFragment != null) {
				activity.mapFragment.stopUpdateMap();
				activity.mapFragment.clearMarkers();
			}
			activity.updateWaypointDataList();
		}
		CoreMapActivity.updateKmlStatusIcon(activity);
	}
}
