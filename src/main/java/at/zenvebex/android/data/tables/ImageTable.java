/*
 * Constant names for image_table, whose img_ columns tie an image file and its thumbnail to a
 * placemark id and a file id.
 */
package at.zenvebex.android.data.tables;

import android.provider.BaseColumns;

public class ImageTable {

	public static final String TABLE_NAME = "image_table";
	
	public static final String ID 		= BaseColumns._ID;
	public static final String PLACEMARK_ID   = "img_placemark_id";
	public static final String FILE_ID   = "img_fileopen_id";
	public static final String IMG_FILE = "img_file";
	public static final String IMG_THUMB = "img_thumb";
	
}
