/*
 * Constant names for waypoint_table, which stores placemarks with their geometry type, KML-style
 * view, GPS fix data, style values and bounding box. The string values are what the database sees,
 * and several differ from the Java names. Build SQL from these constants, not from strings guessed
 * from the names.
 */
package at.zenvebex.android.data.tables;

import android.provider.BaseColumns;

public class PlacemarkTable {

	public static final String TABLE_NAME = "waypoint_table";
	
	/**
	 * BaseColumns._ID is "_id", the name Android cursor adapters require, so it has no pla_
	 * prefix.
	 */
	public static final String ID 		= BaseColumns._ID;
	public static final String VISIBILITY 		= "pla_visibility";
	public static final String NAME 	= "pla_name";
	public static final String DESCRIPTION 	= "pla_description";
	public static final String OPEN    = "pla_open";
	public static final String ADDRESS    = "pla_address";
	public static final String LATITUDE    		= "pla_latitude";
	public static final String LONGITUDE    		= "pla_longitude";
	public static final String ALTITUDE 			= "pla_altitude";
	public static final String SOURCE 			= "pla_source";
	public static final String LINK   = "pla_link";
	public static final String RATING   = "pla_rating";
	public static final String COMMENT    		= "pla_comment";
	public static final String SNIPPET    		= "pla_snippet";
	public static final String TIMESTAMP = "pla_timestamp";
	public static final String TIME = "pla_time";
	/**
	 * GEOMETRY_TYPE is stored in the column pla_waypoint_type.
	 */
	public static final String GEOMETRY_TYPE    = "pla_waypoint_type";
	public static final String ABSTRACTVIEW     = "pla_abstractview";
	public static final String PHONENUMBER      = "pla_phoneNumber";
	public static final String REGION      = "pla_region";
	public static final String TYPE      = "pla_type";
	
	/**
	 * A KML LookAt view, split into one column per field.
	 */
	public static final String LOOKAT_ALTITUDE 		= "pla_lookat_altitude";
	public static final String LOOKAT_LATITUDE 		= "pla_lookat_latitude";
	public static final String LOOKAT_LONGITUDE 	= "pla_lookat_longitude";
	public static final String LOOKAT_HEADING 		= "pla_lookat_heading";
	public static final String LOOKAT_TILT 			= "pla_lookat_tilt";
	public static final String LOOKAT_RANGE 		= "pla_lookat_range";
	
	public static final String PARENT = "pla_parent";
	/**
	 * This column string has no pla_ prefix, unlike every other column here except ID.
	 */
	public static final String TREE_LEVEL 		= "tree_level";
	
	public static final String FILE_ID      = "pla_file_id";
	
	/**
	 * These fix-quality columns and SYMBOL follow the names of GPX waypoint elements.
	 */
	public static final String FIX       = "pla_fix";
	public static final String SATELLITES       = "pla_satellites";
	public static final String HDOP       = "pla_hdop";
	public static final String PDOP       = "pla_pdop";
	public static final String VDOP       = "pla_vdop";
	public static final String AGEOFDGPSDATA       = "pla_ageofdgpsdata";
	public static final String DGPSID       = "pla_dgpsid";
	public static final String SYMBOL = "pla_symbol";
	
	public static final String PICTURES    = "pla_pictures";
	
	public static final String SHOW_PIN_ON_MAP      = "pla_show_pin_on_map";
	public static final String MAGNETIC = "pla_Magnetic";
	public static final String GEOIDHEIGHT = "pla_geoidheight";
	/**
	 * These constants map to the strings pla_meansure_length and pla_meansure_area. Keep those
	 * strings exactly as written so existing columns still match.
	 */
	public static final String MEASURE_LENGTH = "pla_meansure_length";
	public static final String MEASURE_AREA = "pla_meansure_area";
	
	/**
	 * EXTENDED_DATA is stored under pla_extensions, the same suffix FeatureTable uses for
	 * EXTENSIONS.
	 */
	public static final String EXTENDED_DATA		= "pla_extensions";
	public static final String STYLE	 	= "pla_style";
	
	/**
	 * Each STYLE_ constant maps to a pla_stype_ column. These hold line, polygon, icon and label
	 * colors and color modes, line width, scales, fill and outline values, and the icon href.
	 */
	public static final String STYLE_LINE_COLOR		= "pla_stype_line_color";
	public static final String STYLE_POLY_COLOR		= "pla_stype_poly_color";
	public static final String STYLE_LINE_COLOR_MODE= "pla_stype_line_color_mode";
	public static final String STYLE_POLY_COLOR_MODE= "pla_stype_poly_color_mode";
	public static final String STYLE_LINE_WIDTH= "pla_stype_line_width";
	
	public static final String STYLE_POLY_FILL= "pla_stype_poly_fill";
	public static final String STYLE_POLY_OUTLINE= "pla_stype_poly_outline";
	
	public static final String STYLE_ICON_COLOR= "pla_stype_icon_color";
	public static final String STYLE_ICON_SCALE= "pla_stype_icon_scale";
	public static final String STYLE_ICON_HREF= "pla_stype_icon_href";
	public static final String STYLE_ICON_COLOR_MODE= "pla_stype_icon_color_mode";
	
	public static final String STYLE_LABEL_COLOR= "pla_stype_label_color";
	public static final String STYLE_LABEL_SCALE= "pla_stype_label_scale";
	public static final String STYLE_LABEL_COLOR_MODE= "pla_stype_label_color_mode";
	
	/**
	 * The four MAX_ and MIN_ columns form the placemark's latitude and longitude bounding box.
	 */
	public static final String MAX_LATITUDE = "pla_max_latitude";
	public static final String MIN_LATITUDE = "pla_min_latitude";
	public static final String MAX_LONGITUDE = "pla_max_longitude";
	public static final String MIN_LONGITUDE = "pla_min_longitude";
	
}
