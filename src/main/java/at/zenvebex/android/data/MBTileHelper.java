package at.zenvebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * MBTile Map Helper
 *
 */
public class MBTileHelper extends SQLiteOpenHelper {
	
	/**
	 * Create MBTile Map Helper
	 * @param context
	 * @param databasePath
	 */
	public MBTileHelper(Context context, String databasePath) {
		// Version 1 with empty onCreate and onUpgrade means the existing file is read as it is,
		// without any schema changes.
		super(context, databasePath, null, 1);
		
		SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
	}
	
	/**
	 * Get specific tile from the MBTiles database
	 * @param x Position west-east
	 * @param y Position south-north
	 * @param z Zoom level
	 * @return Tile as byte[]
	 */
	public byte[] getTile(int x, int y, int z) {		
		// Returns null when no tile matches x, y and z, or when no database is available. LIMIT 1
		// returns at most one row.
		SQLiteDatabase database = getReadableDatabase();
		
		byte[] tile = null; 
		
		if (database != null) {
			// Search the image
			String sql = "SELECT * FROM tiles WHERE tile_column=" + x + " AND tile_row=" + y + " AND zoom_level=" + z + " LIMIT 1";
			Cursor cursor = database.rawQuery(sql, null);
			try {
				if (cursor.moveToNext()) {
					tile = cursor.getBlob(cursor.getColumnIndex("tile_data"));
		        }
			} finally {
				cursor.close();
			}
		} 
		
		return tile;
	}	

	
	/** 
	 * Not used here
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {	
	}

	/** 
	 * Not used here
	 * @param db
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
