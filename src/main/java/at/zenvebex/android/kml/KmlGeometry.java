/*
 * Base of the parsed KML geometries: it holds a coordinate object of type T, fixed at
 * construction, and each subclass reports its KML element name.
 */
package at.zenvebex.android.kml;

/**
 * Geometry of a placemark in a KML overlay layer: its KML element name and its coordinates.
 */
public abstract class KmlGeometry<T> {
	private final T geometryObject;

	protected KmlGeometry(T geometryObject) {
		this.geometryObject = geometryObject;
	}

	/**
	 * The KML element name: "Point", "LineString", "Polygon" or "MultiGeometry".
	 */
	public abstract String getGeometryType();

	public T getGeometryObject() {
		return geometryObject;
	}
}
