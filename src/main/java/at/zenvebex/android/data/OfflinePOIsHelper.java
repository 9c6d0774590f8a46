/*
 * Reads points of interest from an existing SQLite file given by path. searchPOIs prefix-matches
 * name or address and maps up to 20 rows, ordered by name and then address, into GooglePlace
 * objects. onCreate and onUpgrade are empty, so the file must already contain osm_pois_table.
 */
package at.zenvebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import at.zenvebex.android.entity.GooglePlace;

import java.util.ArrayList;
import java.util.List;

public class OfflinePOIsHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;

	/**
	 * Offline POI Helper
	 * @param context
	 * @param databasePath
	 */
	public OfflinePOIsHelper(Context context, String databasePath) {
		super(context, databasePath, null, DATABASE_VERSION);
	
		// The handle opened here is not stored; searchPOIs queries through getReadableDatabase
		// instead.
		SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Search POIs
	 * @param search Search String
	 * @return List of POI
	 */
	public List<GooglePlace> searchPOIs(String search) {
		List<GooglePlace> placeList = new ArrayList<GooglePlace>(); 
		
		SQLiteDatabase database = getReadableDatabase();
		
		if (database != null) {
			// Search pois
			String sql = "SELECT * FROM osm_pois_table WHERE name LIKE ? OR address LIKE ?" + " ORDER BY name,address LIMIT 20";
			// The search text gets "%" appended and is bound twice, so "caf" matches a name or an
			// address starting with "Cafe". SQLite LIKE ignores ASCII case, and a "%" or "_" typed
			// by the user acts as a wildcard.
			Cursor cursor = database.rawQuery(sql, new String[]{search + "%", search + "%"});
			try {
				while (cursor.moveToNext()) {	
					// The amenity column is passed as the place's second constructor argument.
					GooglePlace place = new GooglePlace(
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("amenity")),
							cursor.getDouble(cursor.getColumnIndex("latitude")),
							cursor.getDouble(cursor.getColumnIndex("longitude")));
					place.setAddress(cursor.getString(cursor.getColumnIndex("address")));
					placeList.add(place);
		        }
			} finally {
				// Closed in finally, so the cursor is released even if a column lookup throws.
				cursor.close();
			}
		} 
		
		return placeList;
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
