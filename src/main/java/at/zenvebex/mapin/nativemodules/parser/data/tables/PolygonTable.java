/*
 * Names polygon_table and its columns. Unlike polyline_table, the boundaries are split into an
 * outer and an inner column, and there is no draw order column.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class PolygonTable {
  public static final String TABLE_NAME = "polygon_table";

  public static final String ID = "uuid";
  public static final String PLACEMARK_ID = "polygon_placemark_uuid";
  public static final String TIMESTAMP = "timestamp";
  public static final String FILE_ID = "polygon_file_uuid";

  public static final String ALTITUDEMODE = "polygon_altitudeMode";
  public static final String EXTRUDE = "polygon_extrude";
  public static final String TESSELLATE = "polygon_tessellate";
  public static final String INNERBOUNDARY = "polygon_innerBoundary";
  public static final String OUTERBOUNDARY = "polygon_outerBoundary";

}
