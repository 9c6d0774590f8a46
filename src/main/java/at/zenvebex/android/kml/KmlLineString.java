/*
 * Line geometry holding its coordinate list in file order, reported as a LineString.
 */
package at.zenvebex.android.kml;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class KmlLineString extends KmlGeometry<List<LatLng>> {
	public KmlLineString(List<LatLng> coordinates) {
		super(coordinates);
	}

	@Override
	public String getGeometryType() {
		return "LineString";
	}
}
