/*
 * Constant names for file_open_table, covering a file's name, type, URI, display value, href,
 * refresh interval and changed value. Every column except ID carries the fil_ prefix.
 */
package at.zenvebex.android.data.tables;

import android.provider.BaseColumns;

public class FileOpenTable {

	public static final String TABLE_NAME = "file_open_table";
	
	public static final String ID 		= BaseColumns._ID;
	public static final String NAME 	= "fil_name";
	public static final String TYPE 	= "fil_type";
	public static final String URI    	= "fil_uri";
	public static final String DISPLAY 	= "fil_display";
	public static final String HREF    	= "fil_href";
	public static final String REFRESH_INTERVAL    = "fil_refresh_interval";
	public static final String CHANGED    	= "fil_changed";

}
