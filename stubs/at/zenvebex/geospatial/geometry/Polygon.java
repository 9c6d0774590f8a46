// Replacement for the maker's geometry model (not served): a polygon ring as a list of LatLng, and the ring of a hole.
package at.zenvebex.geospatial.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Polygon extends Geometry<List<LatLng>> {

	private List<LatLng> holeCoordinates;

	public List<LatLng> getHoleCoordinates() {
		return holeCoordinates;
	}

	public void setHoleCoordinates(List<LatLng> holeCoordinates) {
		this.holeCoordinates = holeCoordinates;
	}

	@Override
	public GeometryTypeEnum getType() {
		return GeometryTypeEnum.Polygon;
	}
}
