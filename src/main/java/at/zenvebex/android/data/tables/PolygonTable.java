/*
 * Constant names for polygon_table, which links a polygon to a file id and a placemark id. The
 * outer boundary and the inner boundary each have a single column.
 */
package at.zenvebex.android.data.tables;

public class PolygonTable {

	public static final String TABLE_NAME 	= "polygon_table";

	public static final String ID 	= "gon_id";
	public static final String FILE_ID = "gon_file_id";
	public static final String PLACEMARK_ID = "gon_placemark_id";
	public static final String TESSELLATE = "gon_tessellate";
	public static final String EXTRUDE = "gon_extrude";
	public static final String ALTITUDEMODE = "gon_altitudeMode";
	
	public static final String OUTERBOUNDARY = "gon_outerBoundary";
	public static final String INNERBOUNDARY = "gon_innerBoundary";

}
