/*
 * Polyline, track and polygon rows are read on a worker thread into option lists keyed by
 * placemark id. On the UI thread these are compared with what the fragment shows, and the map is
 * changed to match. The shape limit, visibility test and style rules apply while reading. The
 * fragment's shape, label and option arrays, locked while they change, carry state from one run to
 * the next; tracks share the polyline map with polylines.
 */
package unnamed;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.fragments.GoogleMapFragment;
import at.zenvebex.android.mapext.IconGenerator;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.utils.PlacemarkUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Second drawing pass of MapUpdateTask: the lines, tracks and polygons of the open files that
 * reach into the visible area, at most the fragment's maximum of shapes, styled as
 * GoogleMapFragment.updateMarker styles them. A placemark's shapes are replaced when its points
 * changed, removed when it is no longer shown, and kept otherwise. With polygon labels on, each
 * polygon gets a label marker with its name.
 */
public class LayerTask extends AsyncTask<Void, Void, Boolean> {
	private final GoogleMapFragment fragment;
	private final LatLngBounds bounds;
	private final KMLHelper kmlHelper;
	/**
	 * Wanted line options per placemark id, from both polylines and tracks; one placemark can own
	 * several lines.
	 */
	private final LongSparseArray<List<PolylineOptions>> polylineOptions = new LongSparseArray<List<PolylineOptions>>();
	private final LongSparseArray<List<PolygonOptions>> polygonOptions = new LongSparseArray<List<PolygonOptions>>();
	/**
	 * At most one label per placemark, taken from its first named outer boundary.
	 */
	private final LongSparseArray<MarkerOptions> labelOptions = new LongSparseArray<MarkerOptions>();
	/**
	 * Placemarks taken so far, lines and polygons together, checked against the maximum.
	 */
	private int shapes;

	public LayerTask(GoogleMapFragment fragment, LatLngBounds bounds, KMLHelper kmlHelper) {
		this.fragment = fragment;
		this.bounds = bounds;
		this.kmlHelper = kmlHelper;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// false makes onPostExecute leave the map untouched.
		if (bounds == null || kmlHelper == null) {
			return false;
		}
		// The order matters for the limit. Polylines come first, then tracks, then polygons, so
		// once the maximum is reached the later kinds are dropped.
		readLines(kmlHelper.getPolylineCursor(), "pol_placemark_id", "pol_coordinates");
		readLines(kmlHelper.getTrackingCursor(), "tra_placemark_id", "tra_coords");
		readPolygons(kmlHelper.getPolygonCursor());
		return !isCancelled();
	}

	private void readLines(Cursor cursor, String idColumn, String coordinatesColumn) {
		if (cursor == null) {
			return;
		}
		try {
			// The cancel check runs on every row, so a cancel stops the read early.
			while (cursor.moveToNext() && !isCancelled()) {
				long id = cursor.getLong(cursor.getColumnIndex(idColumn));
				List<LatLng> points = PolyUtil.decode(cursor.getString(cursor.getColumnIndex(coordinatesColumn)));
				// Visibility is tested first, so shapes outside the area never use up the limit.
				if (!isVisible(points) || !countShape(polylineOptions.indexOfKey(id) >= 0)) {
					continue;
				}
				int color = GoogleMapFragment.getNeutralColor(fragment);
				if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))) {
					color = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
				}
				int width = 4;
				if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_width"))) {
					// Lines are at least 4 wide: a stored 2 gives 4, a stored 6 stays 6, and no
					// stored width gives 4.
					width = Math.max(4, cursor.getInt(cursor.getColumnIndex("pla_stype_line_width")));
				}
				if (polylineOptions.indexOfKey(id) < 0) {
					polylineOptions.put(id, new ArrayList<PolylineOptions>());
				}
				polylineOptions.get(id).add(new PolylineOptions().addAll(points).color(color).width(width)
						.clickable(GoogleMapFragment.isPolyClickEnabled(fragment)));
			}
		} finally {
			// The cursor is closed even when the loop ends by cancel or by exception.
			cursor.close();
		}
	}

	private void readPolygons(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		SharedPreferences preferences = GoogleMapFragment.getPreferences(fragment);
		boolean fillPoly = preferences.getBoolean("pref_fill_color_polygon", true);
		int defLineWidth;
		try {
			// The preference is a string. Unparsable text falls back to 2, as does a value of 0 or
			// less: "abc", "0" and "-3" all give 2, while "5" gives 5.
			defLineWidth = Integer.parseInt(preferences.getString("pref_polygon_line_width", "2"));
		} catch (Exception ignored) {
			defLineWidth = 2;
		}
		if (defLineWidth <= 0) {
			defLineWidth = 2;
		}
		// Created on first need only, when a label is made.
		IconGenerator iconGenerator = null;
		try {
			while (cursor.moveToNext() && !isCancelled()) {
				long id = cursor.getLong(cursor.getColumnIndex("gon_placemark_id"));
				// A row of an inner boundary has no outer one; holes are not drawn.
				if (cursor.isNull(cursor.getColumnIndex("gon_outerBoundary"))) {
					continue;
				}
				List<LatLng> points = PolyUtil.decode(cursor.getString(cursor.getColumnIndex("gon_outerBoundary")));
				if (!isVisible(points) || !countShape(polygonOptions.indexOfKey(id) >= 0)) {
					continue;
				}
				// Colour order: polygon style colour, then line style colour, then the fragment's
				// polygon colour.
				int color = GoogleMapFragment.getPolygonColor(fragment);
				if (!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_color"))) {
					color = cursor.getInt(cursor.getColumnIndex("pla_stype_poly_color"));
				} else if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))) {
					color = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
				}
				int width = defLineWidth;
				if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_width"))) {
					// Unlike lines, a stored width is taken as it is, with no minimum.
					width = cursor.getInt(cursor.getColumnIndex("pla_stype_line_width"));
				}
				PolygonOptions options = new PolygonOptions().addAll(points)
						.clickable(GoogleMapFragment.isPolyClickEnabled(fragment));
				// The polygon is filled when the fill preference is on or its fill flag is 1: the
				// colour at alpha 128, with no outline. Otherwise only the outline shows, in that
				// colour and width.
				if (fillPoly || (!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_fill"))
						&& cursor.getInt(cursor.getColumnIndex("pla_stype_poly_fill")) == 1)) {
					options.fillColor(PlacemarkUtils.makeColorTransparent(128, color)).strokeWidth(0);
				} else {
					options.fillColor(Color.TRANSPARENT).strokeColor(color).strokeWidth(width);
				}
				if (polygonOptions.indexOfKey(id) < 0) {
					polygonOptions.put(id, new ArrayList<PolygonOptions>());
				}
				polygonOptions.get(id).add(options);
				String name = cursor.getString(cursor.getColumnIndex("pla_name"));
				// A placemark gets one label only; a later outer boundary of the same placemark
				// adds none.
				if (GoogleMapFragment.isShowPolygonLabel(fragment) && name != null && labelOptions.indexOfKey(id) < 0) {
					if (iconGenerator == null) {
						iconGenerator = new IconGenerator(fragment.getActivity(), R.style.IconTextAppearance_White);
					}
					LatLngBounds.Builder builder = LatLngBounds.builder();
					for (LatLng point : points) {
						builder.include(point);
					}
					// The label sits at the centre of the box around the boundary points.
					labelOptions.put(id, new MarkerOptions().position(builder.build().getCenter()).title(name)
							.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(name))));
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * A further shape of a placemark already taken always counts; a new placemark only while the
	 * maximum is not reached.
	 */
	private boolean countShape(boolean placemarkTaken) {
		if (placemarkTaken) {
			return true;
		}
		// Example with a maximum of 2: a line of A takes 1, a second line of A is free, and B
		// takes 2. C is then dropped, and so is a polygon of A, because polygonOptions has no A
		// yet.
		if (shapes >= GoogleMapFragment.getMaximumShapes(fragment)) {
			return false;
		}
		shapes++;
		return true;
	}

	/**
	 * True when the box around the points overlaps the visible area.
	 */
	private boolean isVisible(List<LatLng> points) {
		if (points == null || points.isEmpty()) {
			return false;
		}
		// Starts from the opposite extremes so the first point sets all four edges.
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLng point : points) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
		}
		// This tests box overlap, not point inclusion. For an area from 47 to 48 north and points
		// at 46.5 and 47.5 north, one point lies outside, yet the line counts as visible.
		return south <= bounds.northeast.latitude && north >= bounds.southwest.latitude
				&& west <= bounds.northeast.longitude && east >= bounds.southwest.longitude;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		GoogleMap map = GoogleMapFragment.getMapOf(fragment);
		if (!done || map == null) {
			return;
		}
		LongSparseArray<List<Polyline>> polylines = GoogleMapFragment.getPolylines(fragment);
		LongSparseArray<List<PolylineOptions>> shownPolylineOptions = GoogleMapFragment.getPolylineOptions(fragment);
		// The fragment's polylines array is the lock while it and its option array change.
		synchronized (polylines) {
			// Removal comes first. A changed placemark loses its lines here, so the adding loop
			// below finds it missing and draws the new ones.
			for (Long id : changedIds(shownPolylineOptions, polylineOptions)) {
				for (Polyline polyline : polylines.get(id)) {
					polyline.remove();
				}
				polylines.remove(id);
				shownPolylineOptions.remove(id);
			}
			for (int i = 0; i < polylineOptions.size(); i++) {
				long id = polylineOptions.keyAt(i);
				// Placemarks already shown with the same points are left alone, and their stored
				// options stay as they were.
				if (polylines.indexOfKey(id) < 0) {
					List<Polyline> added = new ArrayList<Polyline>();
					for (PolylineOptions options : polylineOptions.valueAt(i)) {
						added.add(map.addPolyline(options));
					}
					polylines.put(id, added);
					shownPolylineOptions.put(id, polylineOptions.valueAt(i));
				}
			}
		}
		LongSparseArray<List<Polygon>> polygons = GoogleMapFragment.getPolygons(fragment);
		LongSparseArray<List<PolygonOptions>> shownPolygonOptions = GoogleMapFragment.getPolygonOptions(fragment);
		LongSparseArray<Marker> labelMarkers = GoogleMapFragment.getLabelMarkers(fragment);
		LongSparseArray<MarkerOptions> shownLabelOptions = GoogleMapFragment.getMarkerOptions(fragment);
		synchronized (polygons) {
			for (Long id : changedIds(shownPolygonOptions, polygonOptions)) {
				for (Polygon polygon : polygons.get(id)) {
					polygon.remove();
				}
				polygons.remove(id);
				shownPolygonOptions.remove(id);
				// A polygon change also drops its label, so a fresh one can be added below.
				if (labelMarkers.get(id) != null) {
					labelMarkers.get(id).remove();
				}
				labelMarkers.remove(id);
				shownLabelOptions.remove(id);
			}
			for (int i = 0; i < polygonOptions.size(); i++) {
				long id = polygonOptions.keyAt(i);
				if (polygons.indexOfKey(id) < 0) {
					List<Polygon> added = new ArrayList<Polygon>();
					for (PolygonOptions options : polygonOptions.valueAt(i)) {
						added.add(map.addPolygon(options));
					}
					polygons.put(id, added);
					shownPolygonOptions.put(id, polygonOptions.valueAt(i));
				}
			}
			// Labels whose placemark is no longer wanted are collected first and removed
			// afterwards, so the array is not changed while it is walked.
			List<Long> unlabelled = new ArrayList<Long>();
			for (int i = 0; i < labelMarkers.size(); i++) {
				if (labelOptions.indexOfKey(labelMarkers.keyAt(i)) < 0) {
					unlabelled.add(labelMarkers.keyAt(i));
				}
			}
			for (Long id : unlabelled) {
				labelMarkers.get(id).remove();
				labelMarkers.remove(id);
				shownLabelOptions.remove(id);
			}
			for (int i = 0; i < labelOptions.size(); i++) {
				long id = labelOptions.keyAt(i);
				if (labelMarkers.indexOfKey(id) < 0) {
					// Only placemarks without a label get one; existing label markers stay.
					labelMarkers.put(id, map.addMarker(labelOptions.valueAt(i)));
					shownLabelOptions.put(id, labelOptions.valueAt(i));
				}
			}
		}
	}

	/**
	 * Ids shown now that are no longer wanted or whose points changed.
	 */
	private static <T> List<Long> changedIds(LongSparseArray<List<T>> shown, LongSparseArray<List<T>> wanted) {
		List<Long> result = new ArrayList<Long>();
		for (int i = 0; i < shown.size(); i++) {
			long id = shown.keyAt(i);
			List<T> next = wanted.get(id);
			// Points are compared as ordered lists, one per shape, with exact LatLng equality;
			// style values are not compared.
			if (next == null || !pointsOf(next).equals(pointsOf(shown.valueAt(i)))) {
				result.add(id);
			}
		}
		return result;
	}

	private static List<List<LatLng>> pointsOf(List<?> options) {
		List<List<LatLng>> points = new ArrayList<List<LatLng>>();
		for (Object option : options) {
			// Only these two option types are passed in, and each adds its list of points.
			points.add(option instanceof PolylineOptions ? ((PolylineOptions) option).getPoints() : ((PolygonOptions) option).getPoints());
		}
		return points;
	}
}
