// Replacement for the maker's geometry model (not served): a line through a list of LatLng.
package at.zenvebex.geospatial.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LineString extends Geometry<List<LatLng>> {

	@Override
	public GeometryTypeEnum getType() {
		return GeometryTypeEnum.LineString;
	}
}
