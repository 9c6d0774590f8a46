// Replacement for the maker's geometry model (not served): geometry kinds with the type codes of pla_waypoint_type.
package at.zenvebex.geospatial.geometry;

public enum GeometryTypeEnum {
	Point(1), LineString(2), Polygon(3), Track(4), GeometryCollection(5);

	private final int intValue;

	GeometryTypeEnum(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}
}
