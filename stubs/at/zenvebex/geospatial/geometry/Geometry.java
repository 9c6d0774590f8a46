// Replacement for the maker's geometry model (not served): a geometry of one kind holding its coordinates (a LatLng or a list of them).
package at.zenvebex.geospatial.geometry;

public abstract class Geometry<T> {

	private T coordinates;

	public T getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(T coordinates) {
		this.coordinates = coordinates;
	}

	public abstract GeometryTypeEnum getType();
}
