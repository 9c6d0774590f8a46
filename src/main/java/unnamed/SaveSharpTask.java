/*
 * The constructor takes the shape editor's or GPS log's points on the UI thread. doInBackground
 * writes them through KMLHelper, either updating an existing placemark's geometry or adding a
 * placemark with its geometry to a chosen file. onPostExecute leaves editing mode, refreshes the
 * waypoint list and status icon, and runs the next step. When neither source is valid, nothing is
 * stored, but editing mode is still left.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.GPSLogging;
import at.zenvebex.android.entity.ShapeEditor;
import at.zenvebex.android.mapext.SphericalUtil;
import at.zenvebex.android.operators.SaveFileAsyncTaskAbstract;

/**
 * Stores the shape being drawn or the recorded track, then leaves editing mode. An edited shape
 * gets its new points; a new one becomes a line or area placemark ("Line 3", "Area 2") in the
 * open file whose folder is shown first, with a track's pictures. The file counts as changed, or is
 * written at once with pref_auto_save. Then, if given, the next action runs.
 */
public class SaveSharpTask extends SaveFileAsyncTaskAbstract {

	private final CoreMapActivity activity;
	private final Context context;
	private final KMLHelper kmlHelper;
	/**
	 * Read once at construction, so changing the setting while the task runs has no effect on it.
	 */
	private final boolean autoSave;
	/**
	 * Run at the end of onPostExecute; skipped when no file was open.
	 */
	private final Runnable next;

	// Taken on the UI thread, before editing mode is left and the editor dropped.
	private List<LatLng> points = null;
	/**
	 * 3 is handled as an area, with a closed ring and an area measure; 4 as a track when editing;
	 * any other value as a line.
	 */
	private int geometryType = 0;
	/**
	 * Set together with polyId only from the shape editor; when both are set, doInBackground
	 * updates the existing shape instead of adding one.
	 */
	private Long placemarkId = null;
	private Long polyId = null;
	private final List<Uri> pictures = new ArrayList<Uri>();
	private final String lineName;
	private final String areaName;

	/**
	 * Set in the background and read on the UI thread after doInBackground has returned.
	 */
	private boolean noFileOpen = false;

	public SaveSharpTask(CoreMapActivity activity, Context context) {
		this(activity, context, null);
	}

	public SaveSharpTask(CoreMapActivity activity, Context context, Runnable next) {
		super(context);
		this.activity = activity;
		this.context = context;
		this.kmlHelper = activity.kmlHelper;
		this.autoSave = CoreMapActivity.isAutoSave(activity);
		this.next = next;
		this.lineName = context.getString(R.string.set_default_line_name);
		this.areaName = context.getString(R.string.set_default_area_name);

		ShapeEditor shapeEditor = CoreMapActivity.getShapeEditor(activity);
		GPSLogging gpsLogging = CoreMapActivity.getGpsLogging(activity);
		// The editor is checked first, so a valid shape in progress wins over a valid GPS log.
		if (shapeEditor != null && shapeEditor.isValid()) {
			points = shapeEditor.getPoints();
			geometryType = shapeEditor.getGeometryType();
			placemarkId = shapeEditor.getPlacemarkId();
			polyId = shapeEditor.getPolyId();
		} else if (gpsLogging != null && gpsLogging.isValid()) {
			// Copied into a new list, so points logged later do not change what is stored.
			points = new ArrayList<LatLng>(gpsLogging.getPoints());
			geometryType = gpsLogging.getGeometryType();
			// Pictures come only from the GPS log; saves from the shape editor get none.
			pictures.addAll(gpsLogging.getPictures());
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// No valid source, or no helper: nothing is stored, but onPostExecute still leaves editing
		// mode and runs next.
		if (points == null || kmlHelper == null) {
			return null;
		}

		// A KML ring ends on its first point; the editor keeps each vertex once.
		List<LatLng> coordinates = new ArrayList<LatLng>(points);
		// Example: A, B, C becomes A, B, C, A, while A, B, C, A stays as it is; points must hold
		// at least one point.
		if (geometryType == 3 && !coordinates.get(0).equals(coordinates.get(coordinates.size() - 1))) {
			coordinates.add(coordinates.get(0));
		}

		ContentValues values = new ContentValues();
		// The position is the first point, taken from points and not from the closed copy.
		values.put("pla_latitude", points.get(0).latitude);
		values.put("pla_longitude", points.get(0).longitude);
		// Length is measured on the closed ring, so an area's length includes the edge back to the
		// start.
		values.put("pla_meansure_length", SphericalUtil.computeLength(coordinates));
		values.put("pla_meansure_area", geometryType == 3 ? SphericalUtil.computeArea(coordinates) : 0);

		FileOpen fileOpen;
		// Edit path: only the geometry, position and measures change; the name, file and pictures
		// stay as they were.
		if (placemarkId != null && polyId != null) {
			if (geometryType == 3) {
				kmlHelper.updatePolygon(polyId, coordinates);
			} else if (geometryType == 4) {
				// Only here is type 4 stored as a track; a new shape of type 4 is added through
				// addPolyline below.
				kmlHelper.updateTrack(polyId, coordinates);
			} else {
				kmlHelper.updatePolyline(polyId, coordinates);
			}
			kmlHelper.updatePlacemark(placemarkId, values);
			// The file is found from the placemark, so the file that holds it is the one marked
			// changed or saved.
			fileOpen = kmlHelper.getFileOpenOfPlacemark(placemarkId);
		} else {
			fileOpen = null;
			// File choice: the file with an active feature if its id is positive and it is found,
			// otherwise the first open file.
			long fileOpenId = kmlHelper.getFileHasActiveFeature();
			if (fileOpenId > 0) {
				fileOpen = kmlHelper.getFileOpen(fileOpenId);
			}
			if (fileOpen == null) {
				fileOpen = kmlHelper.getFirstFileOpen();
			}
			// With no file at all, the flag makes onPostExecute keep editing mode and skip next.
			if (fileOpen == null) {
				noFileOpen = true;
				return null;
			}

			values.put("pla_file_id", fileOpen.getId());
			values.put("pla_waypoint_type", geometryType);
			if (geometryType == 3) {
				// Numbering counts the existing areas or lines in that file: with 2 areas, the new
				// one gets the area name followed by " 3".
				values.put("pla_name", areaName + " " + (kmlHelper.getNumOfAreas(fileOpen.getId()) + 1));
			} else {
				values.put("pla_name", lineName + " " + (kmlHelper.getNumOfLines(fileOpen.getId()) + 1));
			}
			// Each URI is followed by "||", so two pictures give "u1||u2||", ending with the
			// separator.
			if (pictures.size() > 0) {
				StringBuilder pictureStr = new StringBuilder();
				for (Uri uri : pictures) {
					pictureStr.append(uri.toString());
					pictureStr.append("||");
				}
				values.put("pla_pictures", pictureStr.toString());
			}

			// A null or non-positive id is taken as no placemark: no geometry is added and the
			// file is not marked.
			Long newId = kmlHelper.addPlacemark(values);
			if (newId == null || newId <= 0) {
				return null;
			}
			if (geometryType == 3) {
				kmlHelper.addPolygon(fileOpen.getId(), newId, coordinates);
			} else {
				kmlHelper.addPolyline(fileOpen.getId(), newId, coordinates);
			}
		}

		if (fileOpen != null) {
			// With auto save, the file is written at once, passing the cache directory path, and
			// then marked unchanged; otherwise it is only marked changed, for a later save.
			if (autoSave) {
				saveKMLFile(context, kmlHelper, fileOpen, context.getCacheDir().getAbsolutePath(), false);
				kmlHelper.updateFileOpenChanged(fileOpen.getId(), false);
			} else {
				kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (noFileOpen) {
			// The drawing stays, so it can be stored once a file is open.
			Toast.makeText(activity, R.string.set_example_for_file_open, Toast.LENGTH_SHORT).show();
			return;
		}

		CoreMapActivity.setEditingMode(activity, false);
		if (placemarkId != null && activity.mapFragment != null) {
			// The old shape is drawn anew from the stored points.
			activity.mapFragment.removeMarker(placemarkId);
		}
		activity.updateWaypointDataList();
		CoreMapActivity.updateKmlStatusIcon(activity);

		// Runs last, after the waypoint list and the icon have been refreshed.
		if (next != null) {
			next.run();
		}
	}
}
