/*
 * Works in three AsyncTask steps. onPreExecute captures the visible bounds and a database helper
 * on the main thread. doInBackground loads the placemarks inside those bounds and builds marker
 * options keyed by id. onPostExecute reconciles the fragment's marker array with those options on
 * the main thread. A LayerTask is then started with the same bounds and helper, unless one is
 * still pending or running.
 */
package unnamed;

import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.PlacemarkMarker;
import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Brings the placemark markers of the visible area onto the map: markers of placemarks no longer
 * shown are removed, new ones added, those already there kept. Above the fragment's maximum of
 * shapes, with automatic clustering on, the area is cut into a grid and every cell holding more
 * than one placemark gets one group marker, kept under a negative key. Then a LayerTask draws the
 * lines and polygons.
 */
public class MapUpdateTask extends AsyncTask<Void, Void, LongSparseArray<MarkerOptions>> {
	/**
	 * Rows and columns of the clustering grid.
	 */
	private static final int GRID = 8;
	private final GoogleMapFragment fragment;
	/**
	 * Visible region captured on the main thread. It stays null when no map is ready, which makes
	 * the background step return nothing.
	 */
	private LatLngBounds bounds;
	private KMLHelper kmlHelper;

	public MapUpdateTask(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		GoogleMap map = GoogleMapFragment.getMapOf(fragment);
		if (map != null) {
			bounds = map.getProjection().getVisibleRegion().latLngBounds;
		}
		// Reuses the fragment's helper or creates one and stores it in the fragment, so later
		// tasks share it. Without an attached activity the helper stays null.
		kmlHelper = GoogleMapFragment.getKmlHelper(fragment);
		if (kmlHelper == null && fragment.getActivity() != null) {
			kmlHelper = GoogleMapFragment.setKmlHelper(fragment, new KMLHelper(fragment.getActivity()));
		}
	}

	@Override
	protected LongSparseArray<MarkerOptions> doInBackground(Void... params) {
		if (bounds == null || kmlHelper == null) {
			return null;
		}
		List<PlacemarkMarker> placemarks = new ArrayList<PlacemarkMarker>();
		kmlHelper.loadPlacemarkMarkerList(placemarks, GoogleMapFragment.isShowPinOnPath(fragment),
				bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);
		LongSparseArray<MarkerOptions> options = new LongSparseArray<MarkerOptions>();
		try {
			// Clustering applies only when the count is strictly above the limit: with a limit of
			// 100, 101 placemarks are clustered and 100 are not.
			if (GoogleMapFragment.isAutomaticClustering(fragment) && placemarks.size() > GoogleMapFragment.getMaximumShapes(fragment)) {
				// Group keys count down as -1, -2, and so on. onPostExecute recognises them by
				// their negative sign.
				long groupKey = -1;
				for (List<PlacemarkMarker> cell : cluster(placemarks)) {
					if (isCancelled()) {
						return null;
					}
					PlacemarkMarker first = cell.get(0);
					if (cell.size() == 1) {
						options.put(first.getId(), GoogleMapFragment.buildMarkerOptions(fragment, first, 1, null));
					} else {
						// The group marker stands at the middle of its members and has no title.
						double latitude = 0, longitude = 0;
						for (PlacemarkMarker placemark : cell) {
							latitude += placemark.getLatLng().latitude;
							longitude += placemark.getLatLng().longitude;
						}
						// Reuses the cell's first placemark as the group's carrier and changes
						// that object in place. For example, members at latitudes 10 and 12 put
						// the group marker at latitude 11.
						first.setLatLng(new LatLng(latitude / cell.size(), longitude / cell.size()));
						first.setName(null);
						options.put(groupKey--, GoogleMapFragment.buildMarkerOptions(fragment, first, cell.size(), null));
					}
				}
			} else {
				for (PlacemarkMarker placemark : placemarks) {
					if (isCancelled()) {
						return null;
					}
					options.put(placemark.getId(), GoogleMapFragment.buildMarkerOptions(fragment, placemark, 1, null));
				}
			}
		} catch (IllegalStateException e) {
			// the fragment was detached while the icons were drawn
			return null;
		}
		return options;
	}

	private List<List<PlacemarkMarker>> cluster(List<PlacemarkMarker> placemarks) {
		// Each cell spans one eighth of the visible height and width. When a span is not positive,
		// every placemark goes to row or column 0.
		double cellHeight = (bounds.northeast.latitude - bounds.southwest.latitude) / GRID;
		double cellWidth = (bounds.northeast.longitude - bounds.southwest.longitude) / GRID;
		// A LinkedHashMap keeps the cells in the order their first placemark appeared, so the
		// output follows the order of the loaded list.
		Map<Integer, List<PlacemarkMarker>> cells = new LinkedHashMap<Integer, List<PlacemarkMarker>>();
		for (PlacemarkMarker placemark : placemarks) {
			int row = cellHeight > 0 ? (int) ((placemark.getLatLng().latitude - bounds.southwest.latitude) / cellHeight) : 0;
			int column = cellWidth > 0 ? (int) ((placemark.getLatLng().longitude - bounds.southwest.longitude) / cellWidth) : 0;
			// Clamps the index to the last row or column, so a placemark exactly on the north or
			// east edge stays in the grid. For example, row 3 and column 5 give key 3*8+5 = 29.
			Integer key = Math.min(row, GRID - 1) * GRID + Math.min(column, GRID - 1);
			if (!cells.containsKey(key)) {
				cells.put(key, new ArrayList<PlacemarkMarker>());
			}
			cells.get(key).add(placemark);
		}
		return new ArrayList<List<PlacemarkMarker>>(cells.values());
	}

	@Override
	protected void onPostExecute(LongSparseArray<MarkerOptions> options) {
		GoogleMap map = GoogleMapFragment.getMapOf(fragment);
		// A cancelled, failed or detached run, or a map that is gone, leaves the current markers
		// untouched.
		if (options == null || map == null) {
			return;
		}
		LongSparseArray<Marker> markers = GoogleMapFragment.getMarkers(fragment);
		// Removal keys are collected first because removing entries while walking the array by
		// index would shift the remaining indices.
		List<Long> gone = new ArrayList<Long>();
		for (int i = 0; i < markers.size(); i++) {
			// Group markers are always redrawn.
			if (markers.keyAt(i) < 0 || options.indexOfKey(markers.keyAt(i)) < 0) {
				gone.add(markers.keyAt(i));
			}
		}
		for (Long id : gone) {
			markers.get(id).remove();
			markers.remove(id);
		}
		for (int i = 0; i < options.size(); i++) {
			// A placemark that already has a marker keeps it, so the options built for it in this
			// run are not used.
			if (markers.indexOfKey(options.keyAt(i)) < 0) {
				markers.put(options.keyAt(i), map.addMarker(options.valueAt(i)));
			}
		}
		LayerTask layerTask = GoogleMapFragment.getLayerTask(fragment);
		// Only one LayerTask runs at a time. If one is still pending or running, these bounds are
		// not handed to a new one.
		if (layerTask == null || layerTask.getStatus() == AsyncTask.Status.FINISHED) {
			GoogleMapFragment.setLayerTask(fragment, new LayerTask(fragment, bounds, kmlHelper)).execute();
		}
	}
}
