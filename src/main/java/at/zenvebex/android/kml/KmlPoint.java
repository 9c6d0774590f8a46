/*
 * Single-position geometry holding one LatLng, reported as a Point.
 */
package at.zenvebex.android.kml;

import com.google.android.gms.maps.model.LatLng;

public class KmlPoint extends KmlGeometry<LatLng> {
	public KmlPoint(LatLng coordinates) {
		super(coordinates);
	}

	@Override
	public String getGeometryType() {
		return "Point";
	}
}
