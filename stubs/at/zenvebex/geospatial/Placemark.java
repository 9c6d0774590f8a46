// Replacement for the maker's geometry model (not served): a KML placemark with its name, properties by key and geometries.
package at.zenvebex.geospatial;

import at.zenvebex.geospatial.geometry.GeometryCollection;

import java.util.LinkedHashMap;
import java.util.Map;

public class Placemark {

	private String name;
	private int geometryType;
	private final Map<String, String> properties = new LinkedHashMap<String, String>();
	private final GeometryCollection geometries = new GeometryCollection();

	public void setName(String name) {
		this.name = name;
	}

	/** A GeometryTypeEnum int value, or 0 without geometry. */
	public void setGeometryType(int geometryType) {
		this.geometryType = geometryType;
	}

	public void addProperty(String key, String value) {
		properties.put(key, value);
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public GeometryCollection getGeometries() {
		return geometries;
	}
}
