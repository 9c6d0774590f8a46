// Replacement for the maker's geometry model (not served): the geometries of one placemark, in the order they were read.
package at.zenvebex.geospatial.geometry;

import java.util.ArrayList;
import java.util.List;

public class GeometryCollection {

	private final List<Geometry<?>> geometries = new ArrayList<Geometry<?>>();

	public void addGeometry(Geometry<?> geometry) {
		geometries.add(geometry);
	}

	public List<Geometry<?>> getGeometries() {
		return geometries;
	}

	public Geometry<?> getGeometry(int index) {
		return geometries.get(index);
	}

	public int getGeometriesSize() {
		return geometries.size();
	}
}
