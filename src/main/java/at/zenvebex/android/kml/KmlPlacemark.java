/*
 * Immutable pair of a placemark's name, which is null when the KML gives none, and its geometry.
 */
package at.zenvebex.android.kml;

public class KmlPlacemark {
	private final String name;
	private final KmlGeometry geometry;

	public KmlPlacemark(String name, KmlGeometry geometry) {
		this.name = name;
		this.geometry = geometry;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null for a placemark without a geometry.
	 */
	public KmlGeometry getGeometry() {
		return geometry;
	}
}
