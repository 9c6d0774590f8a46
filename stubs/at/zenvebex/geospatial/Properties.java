// Replacement for the maker's geometry model (not served): the keys under which a Placemark keeps its KML properties.
package at.zenvebex.geospatial;

public enum Properties {
	name, address, phoneNumber, description, visibility, styleUrl
}
