/*
 * Constant names for feature_table and its columns. The string values, not the Java names, are
 * what the database sees, so changing a value stops it matching tables already created.
 */
package at.zenvebex.android.data.tables;

import android.provider.BaseColumns;

public class FeatureTable {

	public static final String TABLE_NAME = "feature_table";
	
	/**
	 * BaseColumns._ID is "_id", the column name Android cursor adapters require, which is why only
	 * this column lacks the fea_ prefix.
	 */
	public static final String ID 		= BaseColumns._ID;
	public static final String VISIBILITY 	= "fea_visibility";
	public static final String OPEN = "fea_open";
	public static final String ADDRESS  = "fea_address";
	public static final String PHONENUMBER  = "fea_phoneNumber";
	public static final String NAME  = "fea_name";
	public static final String DESC    = "fea_desc";
	public static final String AUTHOR      = "fea_author";
	public static final String LINK   = "fea_link";
	public static final String SNIPPET    = "fea_snippet";
	public static final String ABSTRACTVIEW      = "fea_abstractview";
	public static final String KEYWORDS      = "fea_keywords";
	public static final String COPYRIGHT     = "fea_copyright";
	public static final String TIME     = "fea_time";
	public static final String REGION      = "fea_region";
	public static final String TYPE      = "fea_type";
	
	/**
	 * A KML LookAt view, split into one column per field.
	 */
	public static final String LOOKAT_ALTITUDE 		= "fea_lookat_altitude";
	public static final String LOOKAT_LATITUDE 		= "fea_lookat_latitude";
	public static final String LOOKAT_LONGITUDE 		= "fea_lookat_longitude";
	public static final String LOOKAT_HEADING 		= "fea_lookat_heading";
	public static final String LOOKAT_TILT 		= "fea_lookat_tilt";
	public static final String LOOKAT_RANGE 		= "fea_lookat_range";
	
	/**
	 * PARENT and the TREE_ columns hold a row's place in a hierarchy. Here the level column keeps
	 * the fea_ prefix, while PlacemarkTable's is plain tree_level.
	 */
	public static final String PARENT = "fea_parent";
	public static final String TREE_LEVEL 	= "fea_tree_level";
	public static final String TREE_POSITION 	= "fea_tree_position";
	public static final String TREE_EXPANDED 	= "fea_tree_expanded";
	public static final String TREE_SHOW 		= "fea_tree_show";
	
	public static final String FILE_ID      = "fea_file_id";
	
	public static final String SHOW_PIN_ON_MAP      = "fea_show_pin_on_map";
	
	public static final String EXTENSIONS 		= "fea_extensions";
	
	public static final String BOUNDS		= "fea_bounds";
	
}
