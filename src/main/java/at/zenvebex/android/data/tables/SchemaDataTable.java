/*
 * Constant names for schemadata_table, where each row describes one data field by name, display
 * name, type and options.
 */
package at.zenvebex.android.data.tables;

import android.provider.BaseColumns;

public class SchemaDataTable {
	
	public static final String TABLE_NAME 	= "schemadata_table";

	public static final String ID 	= BaseColumns._ID;
	public static final String ACTIVE  = "sch_active";
	/**
	 * The ACTIVE column holds ACTIVE_ON (1) or ACTIVE_OFF (0).
	 */
	public final static int ACTIVE_ON = 1;
	public final static int ACTIVE_OFF = 0;
	
	
	public static final String TYPE 	= "sch_type";
	/**
	 * TYPE holds one of the codes 0 to 3 below; renumbering them would change how stored rows are
	 * read.
	 */
	public final static int TYPE_TEXT = 0;
	public final static int TYPE_NUMBER = 1;
	public final static int TYPE_DATE = 2;
	public final static int TYPE_DROPDOWN = 3;
	
	public static final String NAME 		= "sch_name";
	public static final String DISPLAY_NAME 	= "sch_display_name";
	public static final String OPTION 		= "sch_options";
	
}
