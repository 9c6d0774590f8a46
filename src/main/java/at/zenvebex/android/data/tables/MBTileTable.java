/*
 * Table and column names fixed by the MBTiles format: Z, X and Y are the zoom level, tile column
 * and tile row.
 */
package at.zenvebex.android.data.tables;

public class MBTileTable {

	public static final String TABLE_NAME 	= "tiles";

	public static final String Z 	= "zoom_level";
	public static final String X 	= "tile_column";
	public static final String Y 	= "tile_row";
	public static final String DATA 	= "tile_data";
	
}
