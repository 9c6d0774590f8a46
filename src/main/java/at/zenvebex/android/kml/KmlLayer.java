/*
 * Parses a KML stream into placemarks and draws them as Google Maps markers, polylines and
 * polygons. The constructor pulls every Placemark element out of the stream through readPlacemark.
 * readPlacemark reads the placemark's own name and hands its first geometry to the recursive
 * readGeometry. addLayerToMap turns each stored geometry into map objects and keeps them in three
 * lists. removeLayerFromMap uses those lists to take the objects off the map, then clears them so
 * the layer can be added again.
 */
package at.zenvebex.android.kml;

import android.content.Context;
import android.util.Xml;

import at.zenvebex.android.mapext.PolyUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A KML file shown as an overlay on the map, outside the database of opened files. The
 * placemarks are read in the constructor; their points, lines and polygons are drawn by
 * addLayerToMap and taken off again by removeLayerFromMap.
 */
public class KmlLayer {
	private final GoogleMap map;
	private final List<KmlPlacemark> placemarks = new ArrayList<KmlPlacemark>();
	/**
	 * Filled by addLayerToMap; calling it twice without removeLayerFromMap in between puts a
	 * second copy on the map and into these lists.
	 */
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();

	/**
	 * Reads and closes the stream.
	 */
	public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
		this.map = map;
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces on, getName gives local names, so a prefixed tag such as
			// kml:Placemark still matches "Placemark".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(stream, null);
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				// readPlacemark consumes the whole element, so this loop never sees a placemark's
				// content.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("Placemark")) {
					placemarks.add(readPlacemark(parser));
				}
			}
		} finally {
			stream.close();
		}
	}

	public Iterable<KmlPlacemark> getPlacemarks() {
		return placemarks;
	}

	public void addLayerToMap() {
		for (KmlPlacemark placemark : placemarks) {
			// getGeometry can be null; addGeometry then adds nothing, because no instanceof test
			// matches null.
			addGeometry(placemark.getName(), placemark.getGeometry());
		}
	}

	public void removeLayerFromMap() {
		for (Marker marker : markers) {
			marker.remove();
		}
		for (Polyline polyline : polylines) {
			polyline.remove();
		}
		for (Polygon polygon : polygons) {
			polygon.remove();
		}
		markers.clear();
		polylines.clear();
		polygons.clear();
	}

	private void addGeometry(String title, KmlGeometry geometry) {
		if (geometry instanceof KmlPoint) {
			// Every marker gets the placemark name as its title; lines and polygons carry no
			// title.
			markers.add(map.addMarker(new MarkerOptions().position(((KmlPoint) geometry).getGeometryObject()).title(title)));
		} else if (geometry instanceof KmlLineString) {
			polylines.add(map.addPolyline(new PolylineOptions().addAll(((KmlLineString) geometry).getGeometryObject())));
		} else if (geometry instanceof KmlPolygon) {
			polygons.add(map.addPolygon(new PolygonOptions().addAll(((KmlPolygon) geometry).getOuterBoundaryCoordinates())));
		} else if (geometry instanceof KmlMultiGeometry) {
			// Children are drawn one by one with the parent's title, so a single multi-geometry
			// can add to all three lists.
			for (KmlGeometry child : ((KmlMultiGeometry) geometry).getGeometryObject()) {
				addGeometry(title, child);
			}
		}
	}

	private static boolean isGeometry(String name) {
		return name.equals("Point") || name.equals("LineString") || name.equals("Polygon") || name.equals("MultiGeometry");
	}

	/**
	 * Starts on the Placemark tag and ends on its end tag. Keeps the name and the first geometry.
	 */
	private static KmlPlacemark readPlacemark(XmlPullParser parser) throws XmlPullParserException, IOException {
		// The end tag of this Placemark reports the same depth as its start tag, which is what
		// ends the loop.
		int depth = parser.getDepth();
		String name = null;
		KmlGeometry geometry = null;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			// Only a name that is a direct child of the Placemark counts; name tags deeper inside
			// are ignored.
			if (parser.getName().equals("name") && parser.getDepth() == depth + 1) {
				name = parser.nextText().trim();
			} else if (geometry == null && isGeometry(parser.getName())) {
				geometry = readGeometry(parser);
			}
		}
		return new KmlPlacemark(name, geometry);
	}

	/**
	 * Starts on a geometry tag and ends on its end tag. Returns null for a geometry without
	 * coordinates.
	 */
	private static KmlGeometry readGeometry(XmlPullParser parser) throws XmlPullParserException, IOException {
		String type = parser.getName();
		int depth = parser.getDepth();
		List<LatLng> coordinates = null;
		List<KmlGeometry> children = new ArrayList<KmlGeometry>();
		boolean innerBoundary = false;
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			// Inside a MultiGeometry only geometry children are read, each recursively, and empty
			// ones are dropped; an empty MultiGeometry therefore still returns an object with an
			// empty list.
			if (type.equals("MultiGeometry")) {
				if (isGeometry(name)) {
					KmlGeometry child = readGeometry(parser);
					if (child != null) {
						children.add(child);
					}
				}
			} else if (name.equals("innerBoundaryIs")) {
				// innerBoundaryIs and outerBoundaryIs toggle this flag so coordinates inside an
				// inner ring are skipped; the first coordinates outside one win, which for a
				// Polygon is the outer ring.
				innerBoundary = true;
			} else if (name.equals("outerBoundaryIs")) {
				innerBoundary = false;
			} else if (name.equals("coordinates") && !innerBoundary && coordinates == null) {
				// nextText leaves the parser on the coordinates end tag, one level deeper than
				// this geometry, so the loop goes on; only the point list of the encoded result is
				// used.
				coordinates = PolyUtil.encodeFromCoordinates(parser.nextText()).getPoints();
			}
		}
		if (type.equals("MultiGeometry")) {
			return new KmlMultiGeometry(children);
		}
		if (coordinates == null || coordinates.isEmpty()) {
			return null;
		}
		if (type.equals("Point")) {
			// A Point keeps only its first tuple.
			return new KmlPoint(coordinates.get(0));
		} else if (type.equals("LineString")) {
			return new KmlLineString(coordinates);
		}
		// readGeometry is only called for isGeometry names, so every type that reaches this line
		// is "Polygon".
		return new KmlPolygon(coordinates);
	}
}
