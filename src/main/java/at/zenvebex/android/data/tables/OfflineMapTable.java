/*
 * Constant names for offline_map_table: one row per offline map, with its file name, subpath,
 * selection state, version name and number, title and size.
 */
package at.zenvebex.android.data.tables;

public class OfflineMapTable {
	
	public static final String TABLE_NAME 	= "offline_map_table";

	public static final String ID 	= "off_id";
	public static final String FILENAME 	= "off_name";
	public static final String SUBPATH 	= "off_subpath";
	public static final String SELECTED  = "off_selected";
	public static final String VERSION_NAME  = "off_version_name";
	public static final String VERSION  = "off_version";
	public static final String TITLE  = "off_title";
	public static final String SIZE  = "off_size";
	/**
	 * The four MIN_ and MAX_ columns form the map's latitude and longitude bounding box.
	 */
	public static final String MIN_LATITUDE  = "off_min_latitude";
	public static final String MIN_LONGITUDE  = "off_min_longitude";
	public static final String MAX_LATITUDE  = "off_max_latitude";
	public static final String MAX_LONGITUDE  = "off_max_longitude";

}
