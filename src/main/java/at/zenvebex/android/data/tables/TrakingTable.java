/*
 * Constant names for traking_table, which ties a track to a placemark id and a file id. Its angle,
 * speed, coordinate and time columns use plural strings such as tra_speeds.
 */
package at.zenvebex.android.data.tables;

public class TrakingTable {

	public static final String TABLE_NAME 	= "traking_table";

	public static final String ID 		= "tra_id";
	public static final String PLACEMARK_ID   	= "tra_placemark_id";
	public static final String FILE_ID      = "tra_file_id";
	public static final String ALTITUDEMODE    	= "tra_altitudeMode";
	public static final String ANGLES    	= "tra_angles";
	public static final String SPEED 	= "tra_speeds";
	public static final String COORDS    	= "tra_coords";
	public static final String WHENS    	= "tra_whens";
}
