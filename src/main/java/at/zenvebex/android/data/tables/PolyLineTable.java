/*
 * Constant names for polyline_table. Each row links a line to a placemark id and a file id, and
 * keeps all its coordinates in the single pol_coordinates column, next to tessellate, extrude,
 * altitude mode, altitude offset and draw order.
 */
package at.zenvebex.android.data.tables;

public class PolyLineTable {

	public static final String TABLE_NAME 	= "polyline_table";

	public static final String ID 		= "pol_id";
	public static final String PLACEMARK_ID   	= "pol_placemark_id";
	public static final String FILE_ID      = "pol_file_id";
	public static final String TESSELLATE    	= "pol_tessellate";
	public static final String EXTRUDE    	= "pol_extrude";
	public static final String COORDINATES    	= "pol_coordinates";
	public static final String ALTITUDEMODE = "pol_altitudeMode";
	public static final String ALTITUDEOFFSET    	= "pol_altitudeOffset";
	public static final String DRAWORDER = "pol_drawOrder";
}
