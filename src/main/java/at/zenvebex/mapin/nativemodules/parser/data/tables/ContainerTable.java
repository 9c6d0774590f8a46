/*
 * Names container_table and its columns as string constants. A column is matched by its exact
 * string, so editing a value points the code at a different column.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class ContainerTable {
  public static final String TABLE_NAME = "container_table";

  /**
   * The same string serves as ID in several tables here, so a query joining them must qualify it
   * with the table name.
   */
  public static final String ID = "uuid";
  public static final String PARENT = "con_parent_uuid";
  /**
   * Has no con_ prefix, unlike most columns here, and is shared with other tables just as ID is.
   */
  public static final String TIMESTAMP = "timestamp";
  public static final String FILE_ID = "con_file_uuid";
  public static final String NAME = "con_name";
  public static final String DESC = "con_desc";
  public static final String TYPE = "con_type";
  public static final String VISIBILITY = "con_visibility";
  public static final String OPEN = "con_open";
  public static final String ADDRESS = "con_address";
  public static final String TIME = "con_time";
  public static final String PHONENUMBER = "con_phoneNumber";
  public static final String REGION = "con_region";
  public static final String EXTENSIONS = "con_extensions";

  public static final String ABSTRACTVIEW = "con_abstractview";
  public static final String AUTHOR = "con_author";
  public static final String SNIPPET = "con_snippet";
  /**
   * The LookAt view is stored as one column per value: heading, tilt, range, longitude, latitude
   * and altitude.
   */
  public static final String LOOKAT_HEADING = "con_lookat_heading";
  public static final String LOOKAT_TILT = "con_lookat_tilt";
  public static final String LOOKAT_RANGE = "con_lookat_range";
  public static final String LOOKAT_LONGITUDE = "con_lookat_longitude";
  public static final String LOOKAT_LATITUDE = "con_lookat_latitude";
  public static final String LOOKAT_ALTITUDE = "con_lookat_altitude";

  public static final String KEYWORDS = "con_keywords";
  public static final String LINK = "con_link";
  public static final String BOUNDS = "con_bounds";
  public static final String COPYRIGHT = "con_copyright";

  // visibility settings
  public static final String SHOW_PIN_ON_MAP = "con_show_pin_on_map";

  public static final String TREE_SHOW = "con_tree_show";

  // tree
  public static final String TREE_LEVEL = "con_tree_level";
  /**
   * Position and expanded state are kept in each container row next to its tree level.
   */
  public static final String TREE_POSITION = "con_tree_position";
  public static final String TREE_EXPANDED = "con_tree_expanded";

}
