/*
 * Constant names for osm_pois_table. Its column strings carry no prefix, and ID is a plain "id"
 * rather than BaseColumns._ID.
 */
package at.zenvebex.android.data.tables;

public class OsmPoisTable {

	public static final String TABLE_NAME 	= "osm_pois_table";

	public static final String ID 		= "id";
	public static final String NAME 	= "name";
	public static final String LATITUDE 	= "latitude";
	public static final String LONGITUDE    		= "longitude";
	public static final String STREET 	= "street";
	public static final String HOUSENUMBER 	= "housenumber";
	public static final String POSTCODE 	= "postcode";
	public static final String CITY 	= "city";
	public static final String COUNTRY 	= "country";
	public static final String ADDRESS 	= "address";
	
	/**
	 * AMENITY, PLACE, SHOP and TOURISM are named after OpenStreetMap tag keys.
	 */
	public static final String AMENITY 	= "amenity";
	public static final String PLACE 	= "place";
	public static final String SHOP 	= "shop";
	public static final String TOURISM 	= "tourism";

}
