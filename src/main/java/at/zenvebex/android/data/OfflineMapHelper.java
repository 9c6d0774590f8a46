/*
 * Keeps a local SQLite catalog, mapin_offline_map.db, of downloaded offline map files, one row per
 * map id. addOfflineMap inserts or updates a row, selectOfflineMap clears every selected flag
 * before marking the chosen map, and getMapSelected and getMapDownloaded read rows back into
 * MapFile objects. getMapDownloaded also drops rows whose file MapUtils.mapFileExist does not
 * find. Every public method catches all exceptions and then falls back to doing nothing, false,
 * null or the list built so far.
 */
package at.zenvebex.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.map.MapFile;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapHelper extends SQLiteOpenHelper {
	// Database name
	private static final String DATABASE_NAME = "mapin_offline_map.db";
	/**
	 * Raising this number makes onUpgrade drop the table, which discards every stored map row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Context and preferences are kept only for the file-existence check in getMapDownloaded.
	 */
	private Context context;
	private SharedPreferences preferences;
	
	/**
	 * Offline Map Helper
	 * @param context
	 */
	public OfflineMapHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 
	 * Create database
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// off_id is the text primary key. off_subpath and the four bounding coordinates are
		// declared here but are not written by this class.
		StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE offline_map_table (");
        builder.append("off_id TEXT PRIMARY KEY NOT NULL,");
        builder.append("off_title TEXT,");
        builder.append("off_name TEXT,");
        builder.append("off_subpath TEXT,");
        builder.append("off_size TEXT,");
        builder.append("off_selected INTEGER,");
        builder.append("off_min_latitude REAL,");
        builder.append("off_min_longitude REAL,");
        builder.append("off_max_latitude REAL,");
        builder.append("off_max_longitude REAL,");
        builder.append("off_version_name TEXT,");
        builder.append("off_version INTEGER");                
        builder.append(");");
        db.execSQL(builder.toString());
        
        db.execSQL("CREATE INDEX offline_map_table_off_id ON offline_map_table (off_id ASC)");
    }
	
	/** 
	 * Database upgrade
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no data: the table and index are dropped and the version-1 schema is
		// rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS offline_map_table;");
		db.execSQL("DROP INDEX IF EXISTS offline_map_table_off_id");
		onCreate(db);		
	}

	/**
	 * Delete specific offline map
	 * @param id Id of the offline map
	 */
	public void removeOfflineMap(String id) {
		try {
			SQLiteDatabase database = getWritableDatabase();
			if (database != null) {
				// The id is used as a LIKE pattern, so "%" or "_" inside an id act as wildcards,
				// and SQLite compares ASCII letters without case.
				database.delete("offline_map_table","off_id LIKE ?",new String[]{id});
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Set specific map selected
	 * @param mapFile MapFile to set selected
	 */
	public void selectOfflineMap(MapFile mapFile) {
		try {
			SQLiteDatabase database = getWritableDatabase();
			if (database != null) {				
				ContentValues values = new ContentValues();
				
				// Clear selected map
				values.put("off_selected", 0);
				// Clearing must come first; if it came after, the map just selected would be
				// cleared too.
				database.update("offline_map_table", values, "off_selected = ?", new String[]{"1"});
				
				// set current map				
				values.put("off_selected", 1);
				// The same ContentValues now sets the flag to 1 and also overwrites the stored
				// version with the MapFile's version.
				values.put("off_version", mapFile.getVersion());
				database.update("offline_map_table",values,"off_id LIKE ?",new String[]{String.valueOf(mapFile.getId())});	
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Add offline map to the List of offline maps
	 * @param mapFile MapFile to insert
	 */
	public void addOfflineMap(MapFile mapFile) {
		// Acts as an upsert using existMap. off_selected is reset to 0 in both paths, so re-adding
		// the currently selected map leaves no map selected. A failed insert returns -1 and does
		// not throw.
		try {
			SQLiteDatabase database = getWritableDatabase();
			if (database != null) {		
				ContentValues values = new ContentValues();
				
				values.put("off_id", mapFile.getId());
				values.put("off_title", mapFile.getTitle());
				values.put("off_name", mapFile.getFilename());
				values.put("off_title", mapFile.getTitle());
				values.put("off_size", mapFile.getSize());				
				values.put("off_version", mapFile.getVersion());
				values.put("off_version_name", mapFile.getVersionName());
				values.put("off_selected", 0);
				
				// Check if map already exist
				if (existMap(mapFile.getId())) {		
					// Update
					database.update("offline_map_table",values,"off_id=?", new String[]{mapFile.getId()});
				} else {
					// Insert
					database.insert("offline_map_table", "off_id", values);	
				}
			}
		} catch (Exception e) {			
		}
	}
	
	/**
	 * Check if the map with the specified id already exist or not
	 * @param id Id to search
	 * @return True if the map already exist or not
	 */
	public boolean existMap(String id) {
		// Errors also produce false, so addOfflineMap then attempts an insert.
		boolean existMap = false; 
		
		Cursor cursor = null;
		try {
			SQLiteDatabase database = getReadableDatabase();
			if (database != null) {
				// The last argument limits the query to one row, which is enough to prove
				// existence.
				cursor = database.query("offline_map_table", null, "off_id=?", new String[]{id}, null, null, null, "1");
				
				// Parse result
				if (cursor.moveToFirst()) {
					existMap = true;
				}
				
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			} 
		}		
		
		return existMap;
	}

	/**
	 * Get current selected map
	 * @return Selected map
	 */
	public MapFile getMapSelected() {
		// Returns null when no row has off_selected = 1 or when any step throws.
		MapFile mapFile = null; 
		
		try {
			SQLiteDatabase database = getReadableDatabase();
			if (database != null) {
				Cursor cursor = database.query("offline_map_table", null, "off_selected = 1", null, null, null, null, "1");
				
				// Parse result
				if (cursor.moveToNext()) {
					// return object
					mapFile = new MapFile();
					mapFile.setId(cursor.getString(cursor.getColumnIndex("off_id")));
					mapFile.setFilename(cursor.getString(cursor.getColumnIndex("off_name")));
					mapFile.setVersion(cursor.getInt(cursor.getColumnIndex("off_version")));
					mapFile.setVersionName(cursor.getString(cursor.getColumnIndex("off_version_name")));
					mapFile.setTitle(cursor.getString(cursor.getColumnIndex("off_title")));
					mapFile.setSize(cursor.getString(cursor.getColumnIndex("off_size")));
					// The query filters on off_selected = 1, so a returned map always has selected
					// set to true.
					mapFile.setSelected(cursor.getInt(cursor.getColumnIndex("off_selected")) == 1);
				}
				cursor.close();
			}
		} catch (Exception e) {
		} 		
		
		return mapFile;
	}
	
	
	/**
	 * Get downloaded maps
	 * @return Map and Tracks list
	 */
	public List<MapFile> getMapDownloaded() {
		// Rows come back ordered by off_title. Rows whose file is missing are skipped but stay in
		// the table. An exception partway through returns the maps collected up to that point.
		List<MapFile> mapList = new ArrayList<MapFile>(); 
		SQLiteDatabase database;
		Cursor cursor = null;
		
		try {
			database = getReadableDatabase();
			if (database != null) {
				cursor = database.query("offline_map_table", null, null, null, null, null, "off_title");
				
				// Parse result
				while (cursor.moveToNext()) {	
					// Check if file really exist
					if (MapUtils.mapFileExist(context, preferences, cursor.getString(cursor.getColumnIndex("off_name")))) {
						MapFile mapFile = new MapFile();
						mapFile.setId(cursor.getString(cursor.getColumnIndex("off_id")));
						mapFile.setFilename(cursor.getString(cursor.getColumnIndex("off_name")));
						mapFile.setVersion(cursor.getInt(cursor.getColumnIndex("off_version")));
						mapFile.setVersionName(cursor.getString(cursor.getColumnIndex("off_version_name")));
						mapFile.setTitle(cursor.getString(cursor.getColumnIndex("off_title")));
						mapFile.setSize(cursor.getString(cursor.getColumnIndex("off_size")));
						mapFile.setSelected(cursor.getInt(cursor.getColumnIndex("off_selected")) == 1);
						
						mapList.add(mapFile);						
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the cursor on both the normal and the exception path.
			if (cursor != null) {
				cursor.close();
			} 
		}
		
		return mapList;
	}
}
