/*
 * Names placemark_table and its columns as string constants. They are grouped as identity,
 * description fields, measurements, LookAt view, bounds, point position, GPS tags, style and tree
 * level. Columns are matched by exact string, so the stored strings, not the constant names, are
 * what must stay stable.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class PlacemarkTable {
  public static final String TABLE_NAME = "placemark_table";

  public static final String ID = "uuid";
  public static final String PARENT = "pla_parent_uuid";
  /**
   * Carries the pla_ prefix, whereas TIMESTAMP in the other tables here is plain timestamp.
   */
  public static final String TIMESTAMP = "pla_timestamp";
  public static final String FILE_ID = "pla_file_uuid";
  public static final String NAME = "pla_name";
  public static final String DESCRIPTION = "pla_description";
  public static final String TIME = "pla_time";
  public static final String VISIBILITY = "pla_visibility";
  public static final String OPEN = "pla_open";
  public static final String ADDRESS = "pla_address";
  public static final String PHONENUMBER = "pla_phoneNumber";
  public static final String REGION = "pla_region";
  public static final String STYLE = "pla_style";
  public static final String COMMENT = "pla_comment";
  public static final String SOURCE = "pla_source";
  /**
   * The stored string is pla_waypoint_type even though the constant is called GEOMETRY_TYPE.
   */
  public static final String GEOMETRY_TYPE = "pla_waypoint_type";
  public static final String PICTURES = "pla_pictures";
  public static final String TYPE = "pla_type";

  // measurements
  public static final String MEASURE_LENGTH = "pla_meansure_length";
  /**
   * Both measurement columns use the literal spelling meansure in their stored names, which
   * queries must match as written.
   */
  public static final String MEASURE_AREA = "pla_meansure_area";

  public static final String SNIPPET = "pla_snippet";
  public static final String EXTENDED_DATA = "pla_extensions";
  public static final String LOOKAT_HEADING = "pla_lookat_heading";
  public static final String LOOKAT_TILT = "pla_lookat_tilt";
  public static final String LOOKAT_RANGE = "pla_lookat_range";
  public static final String LOOKAT_LONGITUDE = "pla_lookat_longitude";
  public static final String LOOKAT_LATITUDE = "pla_lookat_latitude";
  public static final String LOOKAT_ALTITUDE = "pla_lookat_altitude";
  // region (bounds)

  public static final String LINK = "pla_link";

  /**
   * These four columns hold a latitude range and a longitude range, one bound per column.
   */
  public static final String MIN_LATITUDE = "pla_min_latitude";
  public static final String MAX_LATITUDE = "pla_max_latitude";
  public static final String MIN_LONGITUDE = "pla_min_longitude";
  public static final String MAX_LONGITUDE = "pla_max_longitude";

  // end region
  public static final String ABSTRACTVIEW = "pla_abstractview";
  //point
  public static final String SYMBOL = "pla_symbol";
  public static final String LATITUDE = "pla_latitude";
  public static final String LONGITUDE = "pla_longitude";

  public static final String ALTITUDE = "pla_altitude";
  //gps tag
  public static final String SATELLITES = "pla_satellites";
  public static final String RATING = "pla_rating";
  public static final String FIX = "pla_fix";
  public static final String HDOP = "pla_hdop";
  public static final String VDOP = "pla_vdop";
  public static final String PDOP = "pla_pdop";
  public static final String AGEOFDGPSDATA = "pla_ageofdgpsdata";
  public static final String DGPSID = "pla_dgpsid";
  /**
   * SQLite column names are case-insensitive, so the capital M does not set this apart from a
   * lowercase spelling.
   */
  public static final String MAGNETIC = "pla_Magnetic";
  public static final String GEOIDHEIGHT = "pla_geoidheight";

  //style
  //icon
  public static final String STYLE_ICON_COLOR = "pla_style_icon_color";
  /**
   * Each style part (icon, label, line, poly) has its own colour and colour mode columns, plus
   * part-specific ones such as scale, width, fill or outline.
   */
  public static final String STYLE_ICON_COLOR_MODE = "pla_style_icon_color_mode";
  public static final String STYLE_ICON_SCALE = "pla_style_icon_scale";
  public static final String STYLE_ICON_HREF = "pla_style_icon_href";
  public static final String STYLE_ICON_NAME = "pla_style_icon_name";
  //label
  public static final String STYLE_LABEL_COLOR = "pla_style_label_color";
  public static final String STYLE_LABEL_COLOR_MODE = "pla_style_label_color_mode";
  public static final String STYLE_LABEL_SCALE = "pla_style_label_scale";
  //line
  public static final String STYLE_LINE_COLOR = "pla_style_line_color";
  public static final String STYLE_LINE_COLOR_MODE = "pla_style_line_color_mode";
  public static final String STYLE_LINE_WIDTH = "pla_style_line_width";
  //poly
  public static final String STYLE_POLY_COLOR = "pla_style_poly_color";
  public static final String STYLE_POLY_COLOR_MODE = "pla_style_poly_color_mode";
  public static final String STYLE_POLY_FILL = "pla_style_poly_fill";
  public static final String STYLE_POLY_OUTLINE = "pla_style_poly_outline";

  // visibility settings
  public static final String SHOW_PIN_ON_MAP = "pla_show_pin_on_map";

  /**
   * Has no pla_ prefix, unlike every other column here; the ContainerTable counterpart is
   * con_tree_level.
   */
  public static final String TREE_LEVEL = "tree_level";

}
