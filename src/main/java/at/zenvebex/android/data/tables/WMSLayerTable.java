/*
 * Constant names for wms_layer_table: one row per WMS layer, with its service version, map URL,
 * layer title, name and abstract, projection name, style, image format and projection.
 */
package at.zenvebex.android.data.tables;

import android.provider.BaseColumns;

public class WMSLayerTable {

	public static final String TABLE_NAME 	= "wms_layer_table";

	public static final String ID 	= BaseColumns._ID;
	public static final String DISPLAY 	= "wms_display";
	public static final String VERSION  = "wms_version";
	public static final String MAP_URL    	 	= "wms_map_url";
	public static final String LAYER_TITLE 		= "wms_layer_title";
	public static final String LAYER_NAME  		= "wms_layer_name";
	public static final String LAYER_ABSTRACT 	= "wms_layer_abstract";
	public static final String PROJ_NAME   	 	= "wms_proj_name";
	public static final String STYLE_NAME  	 	= "wms_style_name";
	public static final String FORMAT 			= "wms_format";
	public static final String PROJECTION  	 	= "wms_projection";
	/**
	 * MIN_X, MAX_X, MIN_Y and MAX_Y hold the layer's extent as two ranges, and WIDTH and HEIGHT
	 * are stored with them.
	 */
	public static final String	MAX_X  	 		= "wms_maxx";
	public static final String	MIN_X  	 		= "wms_minx";
	public static final String	MAX_Y  	 		= "wms_maxy";
	public static final String	MIN_Y  	 		= "wms_miny";
	public static final String	WIDTH  	 		= "wms_width";
	public static final String	HEIGHT  	    = "wms_height";
	public static final String PARENT_ID     = "wms_parent_id";
	
}
