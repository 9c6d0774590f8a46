/*
 * Names image_table and its columns; each row has its own uuid, file and placemark keys, and
 * separate image and thumbnail columns.
 */
package at.zenvebex.mapin.nativemodules.parser.data.tables;

public class ImageTable {
  public static final String TABLE_NAME = "image_table";

  public static final String ID = "uuid";
  public static final String TIMESTAMP = "timestamp";
  public static final String FILE_ID = "img_file_uuid";
  public static final String PLACEMARK_ID = "img_placemark_uuid";
  public static final String IMG_FILE = "img_file";
  public static final String IMG_THUMB = "img_thumb";

}
