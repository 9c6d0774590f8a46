/*
 * Names wms_layer_table and its columns: layer identity and parent, map request settings,
 * projection, a bounding box and a display flag.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class WMSLayerTable {
  public static final String TABLE_NAME = "wms_layer_table";

  /**
   * Uses _id instead of uuid; Android's CursorAdapter requires a column of exactly that name.
   */
  public static final String ID = "_id";
  public static final String PARENT_ID = "wms_parent_id";
  public static final String MAP_URL = "wms_map_url";
  public static final String WIDTH = "wms_width";
  public static final String HEIGHT = "wms_height";
  public static final String FORMAT = "wms_format";
  public static final String VERSION = "wms_version";
  public static final String STYLE_NAME = "wms_style_name";
  public static final String LAYER_TITLE = "wms_layer_title";
  public static final String LAYER_NAME = "wms_layer_name";
  public static final String LAYER_ABSTRACT = "wms_layer_abstract";
  public static final String PROJECTION = "wms_projection";
  public static final String PROJ_NAME = "wms_proj_name";
  /**
   * These four columns hold the box corners as minimum and maximum x and y.
   */
  public static final String MIN_X = "wms_minx";
  public static final String MIN_Y = "wms_miny";
  public static final String MAX_X = "wms_maxx";
  public static final String MAX_Y = "wms_maxy";
  public static final String DISPLAY = "wms_display";
}
