/*
 * Names traking_table and its columns as string constants.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class TrakingTable {
  public static final String TABLE_NAME = "traking_table";

  public static final String FILE_ID = "tra_file_id";
  public static final String PLACEMARK_ID = "tra_placemark_id";
  /**
   * The key column is tra_id, not the uuid used by most other tables here.
   */
  public static final String ID = "tra_id";
  public static final String COORDS = "tra_coords";
  public static final String WHENS = "tra_whens";
  public static final String ALTITUDEMODE = "tra_altitudeMode";
  public static final String ANGLES = "tra_angles";
  public static final String SPEED = "tra_speeds";

}
