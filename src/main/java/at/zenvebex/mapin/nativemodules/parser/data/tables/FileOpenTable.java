/*
 * Names file_open_table and its columns as string constants; every column string carries the fil_
 * prefix except ID and TIMESTAMP.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class FileOpenTable {
  public static final String TABLE_NAME = "file_open_table";

  public static final String ID = "uuid";
  public static final String TIMESTAMP = "timestamp";
  public static final String NAME = "fil_name";
  public static final String URI = "fil_uri";
  public static final String HREF = "fil_href";
  public static final String DISPLAY = "fil_display";
  public static final String TYPE = "fil_type";
  public static final String CHANGED = "fil_changed";
  public static final String REFRESH_INTERVAL = "fil_refresh_interval";

  /**
   * Empty; the constants are static, so no instance is needed to use them.
   */
  public FileOpenTable() {
  }
}
