/*
 * Polygon geometry whose object is the outer ring's coordinate list; getOuterBoundaryCoordinates
 * returns that same list.
 */
package at.zenvebex.android.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A polygon drawn from its outer boundary; inner boundaries are not kept.
 */
public class KmlPolygon extends KmlGeometry<List<LatLng>> {
	public KmlPolygon(List<LatLng> outerBoundary) {
		super(outerBoundary);
	}

	@Override
	public String getGeometryType() {
		return "Polygon";
	}

	public List<LatLng> getOuterBoundaryCoordinates() {
		return getGeometryObject();
	}
}
