/*
 * Fixes the database file name, mapin_V4.db, and its schema version number.
 */
package at.zenvebex.mapin.nativemodules.parser.data;

public class DatabaseSetting {
  public static final int DATABASE_VERSION = 23;
  public static final String DATABASE_NAME = "mapin" + "_V4" + ".db";
}
