/*
 * Names schemadata_table and its columns, and defines the integer codes kept beside ACTIVE and
 * TYPE.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class SchemaDataTable {
  public static final String TABLE_NAME = "schemadata_table";

  public static final String ID = "uuid";
  public static final String TIMESTAMP = "timestamp";
  public static final String NAME = "sch_name";
  public static final String DISPLAY_NAME = "sch_display_name";
  public static final String TYPE = "sch_type";
  public static final String ACTIVE = "sch_active";
  public static final String OPTION = "sch_options";

  /**
   * The active flag codes are 0 and 1; the field kind codes that follow run from 0 to 3, each
   * distinct.
   */
  public static final int ACTIVE_OFF = 0;
  public static final int ACTIVE_ON = 1;

  public static final int TYPE_TEXT = 0;
  public static final int TYPE_NUMBER = 1;
  public static final int TYPE_DATE = 2;
  public static final int TYPE_DROPDOWN = 3;
}
