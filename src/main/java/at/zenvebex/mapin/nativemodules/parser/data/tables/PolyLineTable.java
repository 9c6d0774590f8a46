/*
 * Names polyline_table and its columns: a row key, placemark and file keys, and line settings with
 * the coordinates.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class PolyLineTable {
  public static final String TABLE_NAME = "polyline_table";

  public static final String ID = "uuid";
  public static final String PLACEMARK_ID = "line_placemark_uuid";
  public static final String TIMESTAMP = "timestamp";
  public static final String FILE_ID = "line_file_uuid";

  public static final String ALTITUDEMODE = "line_altitudeMode";
  public static final String EXTRUDE = "line_extrude";
  public static final String TESSELLATE = "line_tessellate";
  public static final String ALTITUDEOFFSET = "line_altitudeOffset";
  public static final String COORDINATES = "line_coordinates";
  /**
   * Camel case follows the line_ prefix here, as in ALTITUDEMODE and ALTITUDEOFFSET, and queries
   * must match these stored strings as written.
   */
  public static final String DRAWORDER = "line_drawOrder";
}
