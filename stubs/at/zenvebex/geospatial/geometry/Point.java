// Replacement for the maker's geometry model (not served): a point at one LatLng.
package at.zenvebex.geospatial.geometry;

import com.google.android.gms.maps.model.LatLng;

public class Point extends Geometry<LatLng> {

	@Override
	public GeometryTypeEnum getType() {
		return GeometryTypeEnum.Point;
	}
}
