/*
 * Container geometry whose object is the list of child geometries; each child may itself be a
 * container.
 */
package at.zenvebex.android.kml;

import java.util.List;

public class KmlMultiGeometry extends KmlGeometry<List<KmlGeometry>> {
	public KmlMultiGeometry(List<KmlGeometry> geometries) {
		super(geometries);
	}

	@Override
	public String getGeometryType() {
		return "MultiGeometry";
	}
}
