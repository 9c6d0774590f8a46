/*
 * Stores the contents of opened KML and GPX map files in a local SQLite database and serves them
 * back to map drawing, the folder tree, shape editing and GPX export. Each opened file gets a
 * file_open_table row, and that row's id tags its folder rows in feature_table, its placemarks in
 * waypoint_table and their geometry rows in polyline_table, polygon_table and traking_table; WMS
 * layer groups and schema field definitions sit in their own tables. A file must be registered
 * with addFileOpen, which sets its id, before openFile fills the tables for it. Nearly every
 * method catches its exceptions and returns a default such as null, 0, false or an empty list, and
 * methods that return a Cursor leave closing it to the caller. The changedFileOpenIds list caches
 * which files have unsaved edits and is kept in step with the fil_changed column.
 */
package at.zenvebex.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Xml;

import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.PlacemarkMarker;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.android.entity.ShapeEditor;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayerGroup;
import at.zenvebex.android.utils.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.FileWriter;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One instance owns the database. Most public methods are synchronized on it, so calls from
 * different threads run one at a time; the feature tree methods expandedFeature, setFeatureName,
 * showFeatureOnMap, getFeatureListCursor, showPlacenarkOnMap and getPlacemarks are not
 * synchronized. Recursive calls such as updateFileOpenColor and deleteFeature re-enter the same
 * monitor, which Java allows.
 */
public class KMLHelper extends SQLiteOpenHelper {
	/**
	 * Passed as the LIMIT string of the waypoint queries, so at most 2147483647 rows are read,
	 * which in practice means every matching row.
	 */
	private final int maxLimit = Integer.MAX_VALUE;
	private Context context;
	
	/**
	 * Ids of file_open_table rows whose fil_changed is 1. It is null until first needed; while
	 * null, hasFileOpenChanged and isFileOpenChanged query the table, and once it exists they
	 * answer from this list alone, so every write to fil_changed must also update it. The list is
	 * locked separately with synchronized blocks besides the instance monitor.
	 */
	private List<Long> changedFileOpenIds;
	
	public KMLHelper(Context context) {
		// The database file name and schema version 23; SQLiteOpenHelper calls onCreate for a new
		// file and onUpgrade when the stored version is lower than 23.
		super(context, "mapin_kml.db", null, 23);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// feature_table holds the folder tree of each file: fea_parent is the parent feature's _id
		// (0 for a root), fea_tree_level the depth, fea_tree_position a flat order within the
		// file, fea_tree_show whether the row is listed in the tree and fea_tree_expanded whether
		// its children are.
		StringBuilder sb = new StringBuilder();
		
		sb.append("CREATE TABLE feature_table (");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
		sb.append(",fea_file_id INTEGER");
		sb.append(",fea_parent INTEGER");
		sb.append(",fea_tree_level INTEGER");
		sb.append(",fea_tree_position INTEGER");
		sb.append(",fea_tree_show INTEGER DEFAULT 0");
		sb.append(",fea_tree_expanded INTEGER DEFAULT 0");
		sb.append(",fea_show_pin_on_map INTEGER DEFAULT 1");
		sb.append(",fea_type INTEGER");
		sb.append(",fea_name TEXT");
		sb.append(",fea_desc TEXT");
		sb.append(",fea_author TEXT");
		sb.append(",fea_copyright TEXT");
		sb.append(",fea_link TEXT");
		sb.append(",fea_time TEXT");
		sb.append(",fea_keywords TEXT");
		sb.append(",fea_bounds TEXT");
		sb.append(",fea_extensions TEXT");
		sb.append(",fea_open TEXT");
		sb.append(",fea_snippet TEXT");
		sb.append(",fea_visibility INTEGER DEFAULT 1");
		sb.append(",fea_address TEXT");
		sb.append(",fea_phoneNumber TEXT");
		sb.append(",fea_abstractview TEXT");
		sb.append(",fea_region TEXT");
		sb.append(",fea_lookat_latitude REAL");
		sb.append(",fea_lookat_longitude REAL");
		sb.append(",fea_lookat_altitude REAL");
		sb.append(",fea_lookat_heading REAL");
		sb.append(",fea_lookat_tilt REAL");
		sb.append(",fea_lookat_range REAL");
		sb.append(");");
		
		db.execSQL(sb.toString());

		// These indexes cover the columns that the tree, toggle and delete methods use in their
		// WHERE and ORDER BY clauses.
		db.execSQL("CREATE INDEX feature_table_fea_file_id ON feature_table (fea_file_id ASC)");
		db.execSQL("CREATE INDEX feature_table_fea_parent ON feature_table (fea_parent ASC)");
		db.execSQL("CREATE INDEX feature_table_fea_tree_level ON feature_table (fea_tree_level ASC)");
		db.execSQL("CREATE INDEX feature_table_fea_tree_position ON feature_table (fea_tree_position ASC)");
		db.execSQL("CREATE INDEX feature_table_fea_tree_show ON feature_table (fea_tree_show ASC)");
		db.execSQL("CREATE INDEX feature_table_fea_tree_expanded ON feature_table (fea_tree_expanded ASC)");
		db.execSQL("CREATE INDEX feature_table_fea_show_pin_on_map ON feature_table (fea_show_pin_on_map ASC)");
		
		sb = new StringBuilder();
		// waypoint_table holds every placemark, not only points: pla_waypoint_type says which
		// geometry table holds its shape, pla_parent is the _id of the feature_table row it sits
		// under and pla_file_id the owning file_open_table row.
		sb.append("CREATE TABLE waypoint_table (");
		sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL");
		sb.append(",pla_file_id INTEGER");
		sb.append(",pla_parent INTEGER");
		sb.append(",tree_level INTEGER");
		sb.append(",pla_waypoint_type INTEGER"); //1-waypoint,2-route,3-area,4-track
		sb.append(",pla_show_pin_on_map INTEGER DEFAULT 1");
		sb.append(",pla_name TEXT");
		sb.append(",pla_time TEXT");
		sb.append(",pla_Magnetic TEXT");
		sb.append(",pla_geoidheight TEXT");
		sb.append(",pla_comment TEXT");
		sb.append(",pla_description TEXT");
		sb.append(",pla_source TEXT");
		sb.append(",pla_link TEXT");
		sb.append(",pla_symbol TEXT");
		sb.append(",pla_type TEXT");
		sb.append(",pla_fix TEXT");
		sb.append(",pla_satellites TEXT");
		sb.append(",pla_hdop TEXT");
		sb.append(",pla_vdop TEXT");
		sb.append(",pla_pdop TEXT");
		sb.append(",pla_ageofdgpsdata TEXT");
		sb.append(",pla_dgpsid TEXT");
		sb.append(",pla_extensions TEXT");
		sb.append(",pla_timestamp TEXT");
		sb.append(",pla_open TEXT");
		sb.append(",pla_snippet TEXT");
		sb.append(",pla_visibility TEXT");
		sb.append(",pla_address TEXT");
		sb.append(",pla_phoneNumber TEXT");
		sb.append(",pla_abstractview TEXT");
		sb.append(",pla_region TEXT");
		// Point coordinates. openFile deletes rows where either is NULL, and the map and search
		// queries skip them.
		sb.append(",pla_latitude REAL");
		sb.append(",pla_longitude REAL");
		sb.append(",pla_altitude REAL");
		sb.append(",pla_min_latitude REAL");
		sb.append(",pla_min_longitude REAL");
		sb.append(",pla_max_latitude REAL");
		sb.append(",pla_max_longitude REAL");
		sb.append(",pla_pictures TEXT");
		
		// Style values copied into each placemark; colors are stored as INTEGER and read by
		// getPlacemarkColor and the drawing cursors, and they are overwritten by
		// updatePlacemarkColor and updateFileOpenColor.
		sb.append(",pla_style INTEGER");
		sb.append(",pla_stype_icon_color INTEGER");
		sb.append(",pla_stype_icon_color_mode TEXT");
		sb.append(",pla_stype_icon_href TEXT");
		sb.append(",pla_stype_icon_scale REAL");
		sb.append(",pla_stype_label_color INTEGER");
		sb.append(",pla_stype_label_color_mode TEXT");
		sb.append(",pla_stype_label_scale REAL");
		sb.append(",pla_stype_line_color INTEGER");
		sb.append(",pla_stype_line_color_mode TEXT");
		sb.append(",pla_stype_line_width INTEGER");
		sb.append(",pla_stype_poly_color INTEGER");
		sb.append(",pla_stype_poly_color_mode TEXT");
		sb.append(",pla_stype_poly_fill INTEGER");
		sb.append(",pla_stype_poly_outline INTEGER");
		sb.append(",pla_rating INTEGER");
		sb.append(",pla_lookat_latitude REAL");
		sb.append(",pla_lookat_longitude REAL");
		sb.append(",pla_lookat_altitude REAL");
		sb.append(",pla_lookat_heading REAL");
		sb.append(",pla_lookat_tilt REAL");
		// These two columns, like pla_timestamp, are also added by onUpgrade to databases created
		// before they existed.
		sb.append(",pla_meansure_length REAL DEFAULT 0");
		sb.append(",pla_meansure_area REAL DEFAULT 0");
		sb.append(",pla_lookat_range REAL");
		sb.append(");");

		db.execSQL(sb.toString());
		
		// The name, type, coordinate and visibility indexes serve the search, nearest-point and
		// bounding-box queries further down.
		db.execSQL("CREATE INDEX waypoint_table_pla_name ON waypoint_table (pla_name ASC)");
		db.execSQL("CREATE INDEX waypoint_table_pla_style ON waypoint_table (pla_style ASC)");
		db.execSQL("CREATE INDEX waypoint_table_pla_latitude ON waypoint_table (pla_latitude ASC)");
		db.execSQL("CREATE INDEX waypoint_table_pla_longitude ON waypoint_table (pla_longitude ASC)");
		db.execSQL("CREATE INDEX waypoint_table_pla_waypoint_type ON waypoint_table (pla_waypoint_type ASC)");
		db.execSQL("CREATE INDEX waypoint_table_tree_level ON waypoint_table (tree_level ASC)");
		db.execSQL("CREATE INDEX waypoint_table_pla_show_pin_on_map ON waypoint_table (pla_show_pin_on_map ASC)");

		// One row per line geometry. pol_placemark_id is the _id of the owning waypoint_table row,
		// and pol_coordinates holds the string made by PolyUtil.encode and read back by
		// PolyUtil.decode.
		db.execSQL("CREATE TABLE polyline_table ("
				+ "pol_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",pol_file_id INTEGER"
				+ ",pol_placemark_id INTEGER"
				+ ",pol_altitudeOffset INTEGER"
				+ ",pol_extrude INTEGER"
				+ ",pol_tessellate INTEGER"
				+ ",pol_altitudeMode TEXT"
				+ ",pol_drawOrder INTEGER"
				+ ",pol_coordinates TEXT"
				+ ");");
		db.execSQL("CREATE INDEX polyline_table_pol_file_id ON polyline_table (pol_file_id ASC)");
		db.execSQL("CREATE INDEX polyline_table_pol_placemark_id ON polyline_table (pol_placemark_id ASC)");

		// One row per area geometry; addPolygon and updatePolygon write only gon_outerBoundary,
		// while the export and drawing code also read gon_innerBoundary.
		db.execSQL("CREATE TABLE polygon_table ("
				+ "gon_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",gon_file_id INTEGER"
				+ ",gon_placemark_id INTEGER"
				+ ",gon_extrude INTEGER"
				+ ",gon_tessellate INTEGER"
				+ ",gon_altitudeMode TEXT"
				+ ",gon_outerBoundary TEXT"
				+ ",gon_innerBoundary TEXT"
				+ ");");
		db.execSQL("CREATE INDEX polygon_table_gon_file_id ON polygon_table (gon_file_id ASC)");
		db.execSQL("CREATE INDEX polygon_table_gon_placemark_id ON polygon_table (gon_placemark_id ASC)");

		// One row per recorded track. tra_coords uses the same encoded form as the line tables and
		// is the only track column read or written by this class.
		db.execSQL("CREATE TABLE traking_table ("
				+ "tra_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",tra_file_id INTEGER"
				+ ",tra_placemark_id INTEGER"
				+ ",tra_altitudeMode TEXT"
				+ ",tra_speeds TEXT"
				+ ",tra_coords TEXT"
				+ ",tra_whens TEXT"
				+ ",tra_angles TEXT"
				+ ");");
		db.execSQL("CREATE INDEX traking_table_tra_file_id ON traking_table (tra_file_id ASC)");
		db.execSQL("CREATE INDEX traking_table_tra_placemark_id ON traking_table (tra_placemark_id ASC)");

		// One row per opened file. fil_uri is the lookup key for fileOpened and
		// getFileOpen(String), fil_type holds the FileOpen.TYPE enum name and fil_changed is the
		// unsaved-edit flag mirrored by changedFileOpenIds.
		db.execSQL("CREATE TABLE file_open_table ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",fil_uri TEXT"
				+ ",fil_name TEXT"
                + ",fil_type TEXT"
                + ",fil_href TEXT"
                + ",fil_refresh_interval REAL DEFAULT 0"
				+ ",fil_display INTEGER"
				+ ",fil_changed INTEGER"
				+ ");");
		db.execSQL("CREATE INDEX file_open_table_fil_uri ON file_open_table (fil_uri ASC)");
		db.execSQL("CREATE INDEX file_open_table_fil_name ON file_open_table (fil_name ASC)");
		db.execSQL("CREATE INDEX file_open_table_fil_changed ON file_open_table (fil_changed ASC)");
	
		// Pictures attached to placemarks. SQLite keeps the declared type FILE_ID as written;
		// since it contains none of INT, CHAR, TEXT, BLOB, REAL, FLOA or DOUB, the column gets
		// NUMERIC affinity and the stored file ids stay numbers.
		db.execSQL("CREATE TABLE image_table ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",img_fileopen_id FILE_ID"
				+ ",img_placemark_id INTEGER"
				+ ",img_file TEXT"
				+ ",img_thumb TEXT"
				+ ");");
		db.execSQL("CREATE INDEX image_table_img_placemark_id ON image_table (img_placemark_id ASC)");

		
		// Holds WMS layer groups and their layers in one table: a group row has wms_parent_id 0
		// and each layer row carries its group's _id. The defaults apply only when an insert
		// leaves those columns out.
		db.execSQL("CREATE TABLE wms_layer_table ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",wms_parent_id INTEGER DEFAULT 0"
				+ ",wms_layer_title TEXT"
				+ ",wms_layer_name TEXT"
				+ ",wms_layer_abstract TEXT"
				+ ",wms_map_url TEXT"
				+ ",wms_version TEXT DEFAULT '1.3.0'"
				+ ",wms_format TEXT  DEFAULT 'image/png'"
				+ ",wms_style_name TEXT"
				+ ",wms_projection TEXT DEFAULT 'EPSG:4326'"
				+ ",wms_minx REAL"
				+ ",wms_miny REAL"
				+ ",wms_maxx REAL"
				+ ",wms_maxy REAL"
				+ ",wms_width INTEGER"
				+ ",wms_height INTEGER"
				+ ",wms_proj_name TEXT  DEFAULT 'crs'"
				+ ",wms_display INTEGER"
				+ ");");
		
		// Definitions of user data fields; getSchemaItems returns only rows whose sch_active is 1,
		// getAllSchemaItems returns every row.
		db.execSQL("CREATE TABLE schemadata_table ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
				+ ",sch_name FILE_ID"
				+ ",sch_display_name INTEGER"
				+ ",sch_type INTEGER"
				+ ",sch_options TEXT"
				+ ",sch_active INTEGER"
				+ ");");
		
		db.execSQL("CREATE INDEX schemadata_table_sch_active ON schemadata_table (sch_active ASC)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each ALTER sits in its own try because SQLite throws when a column already exists;
		// wrapping them separately lets a database that lacks only some of these columns still
		// gain the rest. The branch keeps all stored rows.
		if (newVersion >= 23) {
            // Add columns if they don't exist yet
            try { db.execSQL("ALTER TABLE file_open_table ADD COLUMN fil_href TEXT;"); } catch (Exception ignored) {}
            try { db.execSQL("ALTER TABLE file_open_table ADD COLUMN fil_refresh_interval REAL DEFAULT 0;"); } catch (Exception ignored) {}
            try { db.execSQL("ALTER TABLE waypoint_table ADD COLUMN pla_meansure_length REAL DEFAULT 0;"); } catch (Exception ignored) {}
            try { db.execSQL("ALTER TABLE waypoint_table ADD COLUMN pla_meansure_area REAL DEFAULT 0;"); } catch (Exception ignored) {}
            try { db.execSQL("ALTER TABLE waypoint_table ADD COLUMN pla_timestamp TEXT;"); } catch (Exception ignored) {}
        } else {
            // This branch drops all nine tables, discarding every stored file, layer and schema,
            // and rebuilds them empty through onCreate.
            db.execSQL("DROP TABLE IF EXISTS feature_table;");
            db.execSQL("DROP TABLE IF EXISTS waypoint_table;");
            db.execSQL("DROP TABLE IF EXISTS polyline_table;");
            db.execSQL("DROP TABLE IF EXISTS polygon_table;");
            db.execSQL("DROP TABLE IF EXISTS traking_table;");
            db.execSQL("DROP TABLE IF EXISTS file_open_table;");
            db.execSQL("DROP TABLE IF EXISTS wms_layer_table;");
            db.execSQL("DROP TABLE IF EXISTS image_table;");

            db.execSQL("DROP TABLE IF EXISTS schemadata_table;");
            onCreate(db);
		}
	}
	
	/**
	 * fileOpen must already have a row id above 0, normally from addFileOpen; otherwise nothing is
	 * parsed and null is returned. GPX input is handed to the GPXHandle constructor, and
	 * everything else is parsed as XML with KMLHandle. The return value is null on success, or the
	 * message of the exception that ended the parse or the database work.
	 */
	public synchronized String openFile(String fileName, Reader in, FileOpen fileOpen, XMLHandleStatus status) {
		String errorMsg = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// An id of 0 or below means addFileOpen did not insert a row, so parsed rows would
			// have no file to belong to.
			if (db != null && fileOpen.getId() > 0) {
				// Wrapping the whole parse in one transaction lets the handler's many inserts be
				// committed together instead of one by one.
				db.beginTransaction();
				try {
					if (fileOpen.getType() == FileOpen.TYPE.GPX) {
						@SuppressWarnings("unused")
						GPXHandle gpxHandle = new GPXHandle(db, in, fileOpen, status);
					} else {
						Xml.parse(in, new KMLHandle(db, fileName, fileOpen, status));
					}					
				} catch (Exception ex) {
					// Some exceptions carry no message; falling back to toString keeps a failed
					// parse from returning null, which callers read as success.
					errorMsg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
				}
				// The transaction is marked successful after the catch, so rows the handler
				// inserted before an exception are committed together with the returned error
				// message.
				db.setTransactionSuccessful();
				if (db.inTransaction()) {
					db.endTransaction();
				}		
				// Runs after the commit and has no pla_file_id condition, so placemark rows
				// without both coordinates are removed for every file, not only the one just
				// parsed.
				db.delete("waypoint_table", "pla_latitude IS NULL OR pla_longitude IS NULL", null);
			}
		} catch (Exception e) {
			// Reached when getWritableDatabase or the cleanup delete throws; unlike the inner
			// catch, this message may be null.
			errorMsg = e.getMessage();
		}
		return errorMsg;
	}
	
	/**
	 * Writes one GPX element per waypoint_table row of the file fileOpenId: wpt for type 1, rte
	 * for types 2 and 3, trk for type 4. A row with a null or other type contributes only its name and
	 * description, with no enclosing element. Writes only these elements, never a document header
	 * or root element, and always returns null.
	 */
	public synchronized List<String> writeGPXFromDb(FileWriter in, long fileOpenId) {
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			Cursor cursor = null;
			Cursor trackCursor = null;
			try {
				// All placemarks of the file are read in one pass; each one is turned into text
				// and written before moving on to the next row.
				cursor = db.query("waypoint_table", null, "pla_file_id=?", new String[] {String.valueOf(fileOpenId)}, null, null, null, String.valueOf(maxLimit));
				StringBuilder strData;
				String rs;
				while (cursor.moveToNext()) {
					strData = new StringBuilder();
					// The type is switched on twice: this first switch opens the element and, for
					// a waypoint, writes its position and elevation, then the shared name and
					// description are added, and the second switch appends the geometry and closes
					// the element.
					if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
						switch (cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"))) {
							case 1: //waypoint
								strData.append("\t<wpt lat=\"").append(Utils.DECIMAL_FORMAT.format(cursor.getDouble(cursor.getColumnIndex("pla_latitude"))));
								strData.append("\" lon=\"").append(Utils.DECIMAL_FORMAT.format(cursor.getDouble(cursor.getColumnIndex("pla_longitude"))));
								strData.append("\">\n");							
								// The altitude is read as text so that a NULL column can be told
								// apart and written as 0.0 instead of being printed as 0.
								rs = cursor.getString(cursor.getColumnIndex("pla_altitude"));
								strData.append("\t\t<ele>").append(rs == null ? "0.0" : rs).append("</ele>\n");
							break;
							case 2: //polyline
							case 3: //polygon
								strData.append("\t\t<rte>").append("\n");
							break;
							case 4: //tracking
								strData.append("\t\t<trk>").append("\n");
							break;
						}
					}
					
					rs = cursor.getString(cursor.getColumnIndex("pla_name"));
					if (rs != null) {
						// Name and description go inside CDATA sections so that markup characters
						// in them do not have to be escaped.
						strData.append("\t\t<name><![CDATA[").append(rs).append("]]></name>\n");
					}
					rs = cursor.getString(cursor.getColumnIndex("pla_description"));
					if (rs != null) {
						strData.append("\t\t<desc><![CDATA[").append(rs).append("]]></desc>\n");
					}						
	
					if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
						switch (cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"))) {
							case 1: //waypoint
								strData.append("\t</wpt>\n");
							break;
							case 2: //polyline
								try {
									// Every polyline row of the placemark is appended in turn;
									// PolyUtil.decode2GPXLine turns each encoded string into text
									// for the route element.
									trackCursor = db.query("polyline_table", new String[] {"pol_coordinates"}, "pol_placemark_id=?", new String[] {String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))}, null, null, null);
									while (trackCursor.moveToNext()) {
										strData.append(PolyUtil.decode2GPXLine(trackCursor.getString(trackCursor.getColumnIndex("pol_coordinates"))));
									}
								} finally {
									if (trackCursor != null) {
										trackCursor.close();
									}
								}
								strData.append("\t</rte>\n");
							break;
							case 3: //polygon
								try {
									trackCursor = db.query("polygon_table", new String[] {"gon_outerBoundary", "gon_innerBoundary"}, "gon_placemark_id=?", new String[] {String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))}, null, null, null);
									while (trackCursor.moveToNext()) {
										// For each polygon row the outer boundary is exported, and
										// the inner boundary is used only when the outer one is
										// NULL; a row with both NULL adds nothing.
										rs = trackCursor.getString(trackCursor.getColumnIndex("gon_outerBoundary"));
										if (rs == null) {
											rs = trackCursor.getString(trackCursor.getColumnIndex("gon_innerBoundary"));
										}
										if (rs != null) {
											strData.append(PolyUtil.decode2GPXLine(rs));
										}
									}
								} catch (Exception ex) {
								} finally {
									if (trackCursor != null) {
										trackCursor.close();
									}
								}
								strData.append("\t</rte>\n");
							break;
							case 4: //tracking
								try {
									// Each traking_table row of the placemark becomes its own
									// trkseg, so a track stored in three rows is written as three
									// segments.
									trackCursor = db.query("traking_table", null, "tra_placemark_id=?", new String[] {String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))}, null, null, null);
									while (trackCursor.moveToNext()) {
										strData.append("\t\t<trkseg>").append("\n");
										strData.append(PolyUtil.decode2GPXTrack(trackCursor.getString(trackCursor.getColumnIndex("tra_coords"))));											
										strData.append("\t\t</trkseg>").append("\n");
									}
								} catch (Exception ex) {
								} finally {
									if (trackCursor != null) {
										trackCursor.close();
									}
								}
								strData.append("\t</trk>\n");
							break;
						}
					}
					
					// Each placemark is written as soon as it is built; if a write throws, the
					// outer catch ends the loop and the rows already written stay in the writer.
					in.write(strData.toString());
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return null;
	}
	
	public synchronized boolean fileOpened(FileOpen fileOpen) {
		Cursor cursor = null;
		boolean exist = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Matching uses LIKE, so it ignores ASCII letter case and any % or _ in the URI
				// acts as a wildcard; LIMIT 1 takes a single match.
				cursor = db.query("file_open_table", new String[]{"_id"}, "fil_uri LIKE ?", new String[]{fileOpen.getUriString()}, null, null, null, "1");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					// On a match the caller's FileOpen takes over the stored row id, so the caller
					// can reuse the existing row instead of inserting a duplicate.
					fileOpen.setId(cursor.getLong(cursor.getColumnIndex("_id")));
					exist = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return exist;
	}
	
	/**
	 * Returns null when no row has this id or when the query fails.
	 */
	public synchronized FileOpen getFileOpen(Long fileOpenId) {
		Cursor cursor = null;
		FileOpen fileOpen = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("file_open_table", null, "_id=?", new String[]{String.valueOf(fileOpenId)}, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					fileOpen = new FileOpen(cursor);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return fileOpen;
	}

	public synchronized FileOpen getFirstFileOpen() {
		Cursor cursor = null;
		FileOpen fileOpen = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// There is no ORDER BY, so which row counts as first is left to SQLite.
				cursor = db.query("file_open_table", null, null, null, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					fileOpen = new FileOpen(cursor);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return fileOpen;
	}
	
	public synchronized FileOpen getFileOpen(String fileName) {
		Cursor cursor = null;
		FileOpen fileOpen = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Despite the parameter name, the value is matched with LIKE against fil_uri, the
				// same way fileOpened matches.
				cursor = db.query("file_open_table", null, "fil_uri LIKE ?", new String[]{fileName}, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					fileOpen = new FileOpen(cursor);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return fileOpen;
	}
	
	/**
	 * Returns an open cursor positioned on the row when one exists, an empty cursor when none
	 * does, and null only when the query throws; the caller must close it.
	 */
	public synchronized Cursor getFileOpenCursor(Long fileOpenId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("file_open_table", null, "_id=?", new String[]{String.valueOf(fileOpenId)}, null, null, null, "1");
				try {
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
					}
				} catch (Exception ex) {					
				}
			}
		} catch (Exception e) {
			cursor = null;
		}
		return cursor;
	}
	
	/**
	 * Returns the pla_parent of the placemark, which is the _id of its feature_table row, or 0
	 * when the placemark is missing or the query fails.
	 */
	public synchronized long getFeatureOfPlacemark(Long placemarkId) {
		long parent_id = 0;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				Cursor cursor = null;
				try {
					cursor = db.query("waypoint_table", new String[]{"pla_parent"}, "_id=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						parent_id = cursor.getLong(cursor.getColumnIndex("pla_parent"));
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		} catch (Exception e) {
		}
		return parent_id;
	}

	/**
	 * Resolves the owning file in two queries: first pla_file_id from the placemark, then that
	 * file_open_table row. A NULL pla_file_id or a missing placemark skips the second query and
	 * returns null.
	 */
	public synchronized FileOpen getFileOpenOfPlacemark(Long placemarkId) {
		FileOpen fileOpen = null;
		SQLiteDatabase db;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			if (db != null) {
				Long fileId = null;
				try {
					cursor = db.query("waypoint_table", null, "_id=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						if (!cursor.isNull(cursor.getColumnIndex("pla_file_id"))) {
							fileId = cursor.getLong(cursor.getColumnIndex("pla_file_id"));
						}
					}
				} catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
				
				if (fileId != null) {
					try {
						cursor = db.query("file_open_table", null, "_id=?", new String[]{String.valueOf(fileId)}, null, null, null, "1");
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							fileOpen = new FileOpen(cursor);
						}
					} catch (Exception ex) {
					} finally {
						if (cursor != null) {
							cursor.close();
							cursor = null;
						}
					}
				}				
			}
		} catch (Exception e) {
		}
		return fileOpen;
	}

	public synchronized List<FileOpen> getFileOpenList() {
		List<FileOpen> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("file_open_table", null, null, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						list.add(new FileOpen(cursor));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}

	/**
	 * Counts rows by fetching only their ids; returns 0 when the query fails.
	 */
	public synchronized int getNumberOfFileOpen(){
		int result = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("file_open_table", new String[]{"_id"}, null, null, null, null, null);
				if (cursor != null) {
					result = cursor.getCount();
				} 
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Joins each polyline with its placemark's name and line style for drawing. The condition on
	 * b.pla_show_pin_on_map removes rows without a matching placemark as well as hidden ones,
	 * because NULL=1 is not true. The caller closes the cursor.
	 */
	public synchronized Cursor getPolylineCursor() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT pol_placemark_id,pol_coordinates,pla_name,");
				sql.append("pla_stype_line_color,pla_stype_line_color_mode,");
				sql.append("pla_stype_line_width ");
				sql.append("FROM polyline_table a LEFT JOIN waypoint_table b ");
                sql.append(" ON a.pol_placemark_id=b._id ");
				sql.append("WHERE b.pla_show_pin_on_map=1");
				cursor = db.rawQuery(sql.toString(), null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	public synchronized Cursor getPolylineCursor(long placemarkId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Returns every polyline row of one placemark, unpositioned; the caller must close
				// it.
				cursor = db.query("polyline_table", null, "pol_placemark_id=?", new String[] { String.valueOf(placemarkId) }, null, null, null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * Same join as getPolylineCursor for tracks. getReadableDatabase is called outside the try
	 * here, so an exception from opening the database reaches the caller.
	 */
	public synchronized Cursor getTrackingCursor() {
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT tra_placemark_id,tra_coords,pla_name,");
			sql.append("pla_stype_line_color,pla_stype_line_color_mode,");
			sql.append("pla_stype_line_width ");
			sql.append("FROM traking_table a LEFT JOIN waypoint_table b ");
            sql.append(" ON a.tra_placemark_id=b._id ");
			sql.append("WHERE b.pla_show_pin_on_map=1");
			try {
				return db.rawQuery(sql.toString(), null);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public synchronized Cursor getPolygonCursor() {
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			StringBuilder sql = new StringBuilder();
			// Besides fill style, the line color and width are fetched so the polygon outline can
			// be drawn; both boundary columns are returned.
			sql.append("SELECT gon_placemark_id,gon_innerBoundary,gon_outerBoundary,pla_name,");
			sql.append("pla_stype_poly_color,pla_stype_poly_color_mode,");
			sql.append("pla_stype_poly_fill,pla_stype_poly_outline,");
			sql.append("pla_stype_line_color,pla_stype_line_width ");
			sql.append("FROM polygon_table a LEFT JOIN waypoint_table b ");
            sql.append(" ON a.gon_placemark_id=b._id ");
			// The two appends form the condition b.pla_show_pin_on_map=1, so only shown placemarks
			// with a matching waypoint_table row are returned.
			sql.append("WHERE b.pla_show_pin_on_map");
			sql.append("=1");
			try {
				return db.rawQuery(sql.toString(), null);
			} catch (Exception e) {
			}
		}
		return null;
	}

	public synchronized Cursor getPolygonCursor(long placemarkId) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			// No try here: a query exception reaches the caller.
			cursor = db.query("polygon_table", null, "gon_placemark_id=?", new String[] { String.valueOf(placemarkId) },
					null, null, null);
		}
		return cursor;
	}

	public synchronized List<FileOpen> getFileOpensChanged(){
		List<FileOpen> list = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Refreshes the cache from the table: the list is cleared and refilled with every
				// row whose fil_changed is 1, so afterwards the cache and the returned list
				// describe the same files.
				cursor = db.query("file_open_table", null, "fil_changed=1", null, null, null, null);
				if (changedFileOpenIds == null) {
					changedFileOpenIds = new ArrayList<>();
				}
				synchronized (changedFileOpenIds) {
					changedFileOpenIds.clear();
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							list.add(new FileOpen(cursor));
							changedFileOpenIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return list;	
	}
	
	public synchronized boolean hasFileOpenChanged() {
		// Once the cache exists it is trusted even when empty; for example, after allFileOpenSaved
		// clears it, this returns false without querying until updateFileOpenChanged marks a file
		// again.
		if (changedFileOpenIds != null) {
			return changedFileOpenIds.size() > 0;
 		}
	
		Cursor cursor = null;
		boolean result = false;
		try {
			SQLiteDatabase dataSource = getReadableDatabase();
			if (dataSource != null) {
				if (changedFileOpenIds == null) {
					changedFileOpenIds = new ArrayList<>();
				}
				synchronized (changedFileOpenIds) {
					cursor = dataSource.query("file_open_table", new String[]{"_id"}, "fil_changed=1", null, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						result = true;
						while (cursor.moveToNext()) {
							// The first call loads the cache here, so later calls to this method
							// and isFileOpenChanged no longer touch the database.
							changedFileOpenIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
 	}
	
	public synchronized boolean isFileOpenChanged(long fileOpenId) {
		if (changedFileOpenIds != null) {
			// The long argument is boxed to Long, and contains compares by value, so the id
			// matches the Long values loaded from the cursor.
			return changedFileOpenIds.contains(fileOpenId);
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("file_open_table", new String[]{"_id"}, "_id=? AND fil_changed=1", new String[]{String.valueOf(fileOpenId)}, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;		
	}

	public synchronized void updateFileOpenChanged(long fileOpenId, boolean changed) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("fil_changed", changed ? 1 : 0);
				// The database row and the cache are both updated so the two stay in agreement.
				db.update("file_open_table", values, "_id=?", new String[]{String.valueOf(fileOpenId)});
				if (changedFileOpenIds == null) {
					changedFileOpenIds = new ArrayList<>();
				}
				synchronized (changedFileOpenIds) {
					if (changed) {
						// The contains check keeps each id in the list at most once.
						if (!changedFileOpenIds.contains(fileOpenId)) {
							changedFileOpenIds.add(fileOpenId);
						}
					} else {
						// Because a long cannot narrow to int on its own, Java boxes fileOpenId
						// and calls remove(Object), removing the id by value rather than by index.
						changedFileOpenIds.remove(fileOpenId);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void allFileOpenSaved() {
		try {
			if (changedFileOpenIds == null) {
				changedFileOpenIds = new ArrayList<>();
			}
			synchronized (changedFileOpenIds) {
				// The cache is cleared before the table update; if the update then fails, the
				// cache reports no changes while some rows may still have fil_changed set.
				changedFileOpenIds.clear();
			}
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("fil_changed", 0);
				db.update("file_open_table", values, null, null);
			}
		} catch (Exception e) {
		}		
	}
	
	public synchronized String getFileOpenNames(){
		StringBuilder result = new StringBuilder();
		String fileName;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Rows are sorted by the full stored name, before any path is stripped.
				cursor = db.query("file_open_table", null, null, null, null, null, "fil_name");
				if (cursor != null && cursor.getCount() > 0) {
					String separator = "";					
					while (cursor.moveToNext()) {
						fileName = cursor.getString(cursor.getColumnIndex("fil_name"));
						if (fileName != null) {
							// Only the part after the last slash is kept, and names are joined
							// with a comma and space; for example "maps/a.kml" and "b.gpx" give
							// "a.kml, b.gpx". NULL names are skipped without adding a separator.
							if (fileName.contains("/")) {
								fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
							}
							result.append(separator);
							separator = ", ";
							result.append(fileName);
						}
					}
				} 
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result.toString();
	}
	
	/**
	 * Returns the stored name without its path, or an empty string when the row is missing, the
	 * name is NULL or the query fails.
	 */
	public synchronized String getFileOpenTitle(long fileOpenId) {
		String result = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				cursor = db.query("file_open_table", null, "_id=?", new String[]{String.valueOf(fileOpenId)}, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToNext()) {
						result = cursor.getString(cursor.getColumnIndex("fil_name"));
						if (result == null) {
							result = "";
						}
						if (result.contains("/")) {
							result = result.substring(result.lastIndexOf('/') + 1);
						}
					}
				} 
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void expandedFeature(long featureId, boolean expanded) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				// Expanding shows only the direct children and leaves their own expanded flags as
				// they were; collapsing hides and collapses the whole subtree. For example,
				// collapsing feature 3 with child 5 and grandchild 9 sets tree_show and
				// tree_expanded to 0 on both 5 and 9.
				values.put("fea_tree_expanded", expanded ? 1 :0);
				db.update("feature_table", values, "_id=?", new String[]{String.valueOf(featureId)});
				values.clear();
				if (expanded) {
					values.put("fea_tree_show", 1);
					db.update("feature_table", values, "fea_parent=?", new String[]{String.valueOf(featureId)});
				} else {
					values.put("fea_tree_show", 0);
					values.put("fea_tree_expanded", 0);
					updateDescendantFeatures(db, values, featureId);
				}
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Updates the children of featureId with the given values, collects their ids, closes the
	 * cursor and only then recurses, so one cursor is open at a time. fea_parent links must form a
	 * tree; a cycle would make the recursion go on without end.
	 */
	private void updateDescendantFeatures(SQLiteDatabase db, ContentValues values, long featureId) {
		Cursor cursor = null;
		List<Long> allFeatureIds = new ArrayList<>();
		try {
			if (db != null) {
				db.update("feature_table", values, "fea_parent=?", new String[]{String.valueOf(featureId)});
				cursor = db.query("feature_table", new String[]{"_id"}, "fea_parent=?", new String[]{String.valueOf(featureId)}, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						allFeatureIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		for (Long id : allFeatureIds) {
			updateDescendantFeatures(db, values, id);
		}
	}
	
	public void setFeatureName(long featureId, String name) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("fea_name", name);
				db.update("feature_table", values, "_id=?", new String[]{String.valueOf(featureId)});
			}
		} catch (Exception ex) {
		}
	}
	
	public void showFeatureOnMap(long featureId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				int show = 0;
				Cursor cursor = null;
				List<Long> allFeatureIds = new ArrayList<>();
				try {
					// Toggles visibility: a stored 0 becomes 1 and any other value becomes 0. When
					// the feature row is missing, show stays 0 and everything below is hidden.
					cursor = db.query("feature_table", new String[]{"fea_show_pin_on_map"}, "_id=?", new String[]{String.valueOf(featureId)}, null, null, null, "1");
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						show = cursor.getInt(cursor.getColumnIndex("fea_show_pin_on_map")) == 0 ? 1 : 0;
					}
				} catch (Exception ex) {		
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				
				ContentValues values = new ContentValues();
				values.put("fea_show_pin_on_map", show);
				db.update("feature_table", values, "_id=?", new String[]{String.valueOf(featureId)});
				// The same show value is copied to every descendant feature, and their ids are
				// gathered for the placemark update below.
				updateAndCollectDescendants(db, allFeatureIds, values, featureId);

				// Builds an IN list of the feature and all its descendants, for example "(5,8,9)"
				// for feature 5 with children 8 and 9; the ids are numbers read from the table, so
				// the list holds only digits and commas.
				StringBuilder sb = new StringBuilder("(");
				sb.append(featureId);
				for (Long id : allFeatureIds) {
					sb.append(",").append(id);
				}
				sb.append(")");
				
				values.clear();
				values.put("pla_show_pin_on_map", show);
				// Placemarks directly under any of those features get the same visibility, which
				// the map queries filter on through pla_show_pin_on_map.
				db.update("waypoint_table", values, "pla_parent IN " + sb.toString(), null);
			}
		} catch (Exception ex) {
		}
	}
	
	
	/**
	 * Works like updateDescendantFeatures but also appends every descendant id to allFeatureIds,
	 * depth first: children of a feature are added before recursing into them.
	 */
	private void updateAndCollectDescendants(SQLiteDatabase db, List<Long> allFeatureIds, ContentValues values, long featureId) {
		Cursor cursor = null;
		List<Long> childIds = new ArrayList<>();
		try {
			if (db != null) {
				db.update("feature_table", values, "fea_parent=?", new String[]{String.valueOf(featureId)});
				cursor = db.query("feature_table", new String[]{"_id"}, "fea_parent=?", new String[]{String.valueOf(featureId)}, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						childIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
						allFeatureIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		for (Long id : childIds) {
			updateAndCollectDescendants(db, allFeatureIds, values, id);
		}
	}

	public Cursor getFeatureListCursor() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Lists root rows and rows marked shown, sorted by file and then by
				// fea_tree_position; addFeature keeps that position a flat order within each file,
				// so each child comes after its parent. The cursor is left on its first row and
				// the caller must close it.
				cursor = db.query("feature_table", null, "fea_tree_level=0 OR fea_tree_show=1", null, null, null, "fea_file_id,fea_tree_position");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	public void showPlacenarkOnMap(long placemarkId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				int show = 0;
				Cursor cursor = null;
				try {
					cursor = db.query("waypoint_table", new String[]{"pla_show_pin_on_map"}, "_id=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
						// Same toggle as showFeatureOnMap, applied to one placemark only; a
						// missing row leaves show at 0.
						show = cursor.getInt(cursor.getColumnIndex("pla_show_pin_on_map")) == 0 ? 1 : 0;
					}
				} catch (Exception ex) {		
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				
				ContentValues values = new ContentValues();
				values.put("pla_show_pin_on_map", show);
				db.update("waypoint_table", values, "_id=?", new String[]{String.valueOf(placemarkId)});
			}
		} catch (Exception ex) {
		}
	}

	public Cursor getPlacemarks(long parent, String orderBy) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// orderBy is passed as written into ORDER BY; placemarks without coordinates are
				// left out. The caller closes the cursor.
				cursor = db.query("waypoint_table", null, "pla_latitude IS NOT NULL AND "
						+ "pla_longitude IS NOT NULL AND pla_parent=?",
						new String[] { String.valueOf(parent) }, null, null, orderBy);
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * Returns the placemark's type, where the schema lists 1 waypoint, 2 route, 3 area and 4
	 * track, or 0 when the row is missing, the type is NULL or the query fails.
	 */
	public synchronized int getPlacemarGeometryType(long placemarkId){
		int result = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				cursor = db.query("waypoint_table", new String[]{"pla_waypoint_type"}, "_id=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
				if (cursor != null && cursor.moveToFirst()) {
					if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))){
						result = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Loads the first geometry row of the table that matches geometryType, decodes its points and
	 * hands them to the editor together with the geometry row id, which updatePolygon,
	 * updatePolyline or updateTrack later use to save edits. Type 1 or any other value, a missing
	 * row or a NULL coordinate string return false and leave the editor untouched.
	 */
	public synchronized boolean getPlacemarPoints(long placemarkId, int geometryType, ShapeEditor shapeEditor){
		Cursor cursor = null;
		long shapeId = 0;
		List<LatLng> latLngs = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				if (geometryType == 3) { // polygon

					cursor = db.query("polygon_table", new String[]{"gon_id", "gon_outerBoundary"},
                            "gon_placemark_id=?", new String[] { String.valueOf(placemarkId) },
                            null, null, null, "1");
					if (cursor != null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("gon_outerBoundary")) != null) {
						// Only the outer boundary is edited; an inner boundary is not loaded.
						latLngs = PolyUtil.decode(cursor.getString(cursor.getColumnIndex("gon_outerBoundary")));
						shapeId = cursor.getLong(cursor.getColumnIndex("gon_id"));
					}
				} else if (geometryType == 2) { // polyline

					cursor = db.query("polyline_table", new String[]{"pol_id", "pol_coordinates"},
                            "pol_placemark_id=?", new String[] { String.valueOf(placemarkId) },
                            null, null, null, "1");
					if (cursor != null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("pol_coordinates")) != null) {
						latLngs = PolyUtil.decode(cursor.getString(cursor.getColumnIndex("pol_coordinates")));
						shapeId = cursor.getLong(cursor.getColumnIndex("pol_id"));
					}
				} else if (geometryType == 4) { // tracking

					cursor = db.query("traking_table", new String[]{"tra_id", "tra_coords"},
                            "tra_placemark_id=?", new String[] { String.valueOf(placemarkId) },
                            null, null, null, "1");
					if (cursor != null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex("tra_coords")) != null) {
						latLngs = PolyUtil.decode(cursor.getString(cursor.getColumnIndex("tra_coords")));
						shapeId = cursor.getLong(cursor.getColumnIndex("tra_id"));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (latLngs!=null) {
			shapeEditor.setPoints(latLngs, placemarkId, shapeId);
			return true;
		} else {
			return false;
		}
	}

	public synchronized int getPlacemarkColor(long placemarkId, int defaultColor) {
		int result = defaultColor;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				cursor = db.query("waypoint_table", new String[] {"pla_waypoint_type", "pla_stype_icon_color",
                        "pla_stype_line_color", "pla_stype_poly_color"}, "_id=?",
                        new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Chooses the style column by geometry type. An area falls back to its line
					// color when its fill color is NULL; a NULL or unlisted type, or a missing
					// row, returns defaultColor. For example, type 3 with a NULL
					// pla_stype_poly_color and a set pla_stype_line_color returns the line color.
					if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
						switch (cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"))) {
							case 1:
								if (!cursor.isNull(cursor.getColumnIndex("pla_stype_icon_color"))) {
									result = cursor.getInt(cursor.getColumnIndex("pla_stype_icon_color"));
								}
								break;
							case 2: // polyline
							case 4: // tracking
								if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))) {
									result = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
								}
								break;
							case 3: // polygon
								if (!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_color"))) {
									result = cursor.getInt(cursor.getColumnIndex("pla_stype_poly_color"));
								} else if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))) {
									result = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
								}
								break;
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	public synchronized void updateFileOpenColor(long fileOpenId, long placemarkId, int color){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("pla_stype_icon_color", color);
			values.put("pla_stype_icon_color", color);
			values.put("pla_stype_label_color", color);
			values.put("pla_stype_line_color", color);
			values.put("pla_stype_poly_color", color);
			// With no placemarkId, every placemark of the file is recolored. Otherwise placemarkId
			// is used as a feature id: placemarks directly under it are updated, then the method
			// recurses into each child feature so the whole subtree below it changes.
			if (placemarkId <= 0) {
				db.update("waypoint_table", values, "pla_file_id=?", new String[] {String.valueOf(fileOpenId) });
				return;
			} else {
				db.update("waypoint_table", values, "pla_file_id=? AND pla_parent=?", new String[] {String.valueOf(fileOpenId), String.valueOf(placemarkId)});
				List<Long> allFeatureIds = new ArrayList<>();
				Cursor cursor = null;
				try {
					// Child ids are gathered and the cursor closed before recursing, so no cursor
					// stays open while deeper levels run.
					cursor = db.query("feature_table", new String[]{"_id"}, "fea_parent=?", new String[]{String.valueOf(placemarkId)}, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							allFeatureIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				
				for (Long id : allFeatureIds) {
					updateFileOpenColor(fileOpenId, id, color);
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public synchronized void updatePlacemarkColor(long placemarkId, int color) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("pla_stype_icon_color", color);
				values.put("pla_stype_label_color", color);
				values.put("pla_stype_line_color", color);
				values.put("pla_stype_poly_color", color);
				// Sets all four color columns of one placemark, whatever its geometry type.
				db.update("waypoint_table", values, "_id=?", new String[] { String.valueOf(placemarkId) });
			}
		} catch (Exception ex) {
		}
	}

	public synchronized void updateFileOpenIcon(long fileOpenId, long placemarkId, String iconUri){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
				return;
			}
			
			ContentValues values = new ContentValues();
			values.put("pla_stype_icon_href", iconUri);
			// Same walk as updateFileOpenColor: the whole file when placemarkId is 0 or below,
			// otherwise the feature subtree rooted at placemarkId.
			if (placemarkId <= 0) {
				db.update("waypoint_table", values, "pla_file_id=?", new String[] {String.valueOf(fileOpenId) });
				return;
			} else {
				db.update("waypoint_table", values, "pla_file_id=? AND pla_parent=?", new String[] {String.valueOf(fileOpenId), String.valueOf(placemarkId)});
				List<Long> allFeatureIds = new ArrayList<>();
				Cursor cursor = null;
				try {
					cursor = db.query("feature_table", new String[]{"_id"}, "fea_parent=?", new String[]{String.valueOf(placemarkId)}, null, null, null);
					if (cursor != null && cursor.getCount() > 0) {
						while (cursor.moveToNext()) {
							allFeatureIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				for (Long id : allFeatureIds) {
					updateFileOpenIcon(fileOpenId, id, iconUri);
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public synchronized void updatePlacemarkIcon(long placemarkId, String href) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("pla_stype_icon_href", href);
				db.update("waypoint_table", values, "_id=?", new String[] { String.valueOf(placemarkId) });
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Only the point columns change; rows in the geometry tables are left as they are.
	 */
	public synchronized void updatePlacemarkLocation(long placemarkId, double latitude, double longitude) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("pla_latitude", latitude);
				values.put("pla_longitude", longitude);
				db.update("waypoint_table", values, "_id=?", new String[] { String.valueOf(placemarkId) });
			}
		} catch (Exception ex) {
		}
	}
	
	public synchronized boolean hasPlacemarkNearBy(double latitude, double longitude, double distance){
		boolean result = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Picks the single point placemark with the smallest squared difference in
				// degrees; the INTEGER column converts the bound text "1" to a number for the
				// comparison.
				cursor = db.query("waypoint_table", new String[] {"pla_latitude", "pla_longitude"}, "pla_waypoint_type=?", new String[]{"1"}, null, null, getOrderByDistance(latitude, longitude, false), "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					Location currentLocation = new Location("");
					currentLocation.setLatitude(latitude);
					currentLocation.setLongitude(longitude);

					Location location = new Location("");
					location.setLatitude(cursor.getDouble(cursor.getColumnIndex("pla_latitude")));
					location.setLongitude(cursor.getDouble(cursor.getColumnIndex("pla_longitude")));
					// Only that one candidate is checked, by distance in meters from
					// Location.distanceTo; for example, with distance 50, a nearest waypoint 30 m
					// away returns true and one 80 m away returns false.
					if (currentLocation.distanceTo(location) < distance)  {
						result = true;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Builds an ORDER BY expression of squared degree differences, nearest first unless
	 * descending. Locale.US symbols keep the decimal point a dot whatever the device locale, and
	 * the pattern keeps at most six decimals; for example 48.2 and 16.37 give
	 * ((48.2-pla_latitude)*(48.2-pla_latitude)+(16.37-pla_longitude)*(16.37-pla_longitude)).
	 */
	public String getOrderByDistance(double latitude, double longitude, boolean descending) {
		DecimalFormat formatter = new DecimalFormat("###.######");
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
		formatter.setDecimalFormatSymbols(decimalFormatSymbols);
		return String.format("((%s-%s)*(%s-%s)+(%s-%s)*(%s-%s))%s", 
				formatter.format(latitude), "pla_latitude", 
				formatter.format(latitude), "pla_latitude",
				formatter.format(longitude), "pla_longitude", 
				formatter.format(longitude), "pla_longitude",
				descending ? " DESC" : "");
	}
	
	/**
	 * Returns the placemark row positioned on its first row, an empty cursor when none matches, or
	 * null when the database cannot be opened or the query throws; the caller must close it.
	 */
	public synchronized Cursor getPlacemarkDetail(long placemarkId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db == null) {
				return cursor;
			}
			cursor = db.query("waypoint_table", null, "_id=?", new String[] {String.valueOf(placemarkId)}, null, null, null, "1");
			try {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
			} catch (Exception ex) {					
			}
		} catch (Exception e) {
			cursor = null;
		}	
		return cursor;
	}

	public synchronized Cursor findPlacemark(double latitude, double longitude) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db == null) {
				return cursor;
			}
			StringBuilder selection = new StringBuilder();
			selection.append("pla_waypoint_type").append("=1");
			selection.append(" AND ");
			// Matches point placemarks inside a box of 0.0001 degrees each way around the given
			// position. The value is concatenated with Double.toString, which always uses a dot,
			// and the parentheses keep a negative value valid, as in
			// abs(pla_latitude-(-33.9))<=0.0001.
			selection.append("abs(").append("pla_latitude").append("-(" + latitude + "))<=0.0001");
			selection.append(" AND ");
			selection.append("abs(").append("pla_longitude").append("-(" + longitude + "))<=0.0001");
			
			// Of the points in the box, the nearest one is returned, positioned on its row; the
			// cursor is empty when none lies in the box.
			cursor = db.query("waypoint_table", null, selection.toString(), null, null, null, getOrderByDistance(latitude, longitude, false), "1");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
		}
		
		return cursor;
	}

	public synchronized LatLng getFirstPosition() {
		Cursor cursor = null;
		LatLng latLng = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Takes any placemark that has both coordinates; with no ORDER BY, which one is
				// left to SQLite. Returns null when none exists.
				cursor = db.query("waypoint_table", new String[] {"pla_latitude", "pla_longitude"}, "pla_latitude IS NOT NULL AND pla_longitude IS NOT NULL", null, null, null, null, "1");
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					if (!cursor.isNull(cursor.getColumnIndex("pla_latitude")) && !cursor.isNull(cursor.getColumnIndex("pla_longitude"))) {
						latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex("pla_latitude")), cursor.getDouble(cursor.getColumnIndex("pla_longitude")));
					}
				}
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return latLng;
	}
	
	public synchronized Cursor searchPlacemark(double latitude, double longitude, String strSearch) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				StringBuilder selection = new StringBuilder();
				selection.append("pla_name")
                        .append(" LIKE ? OR ");
				selection.append("pla_address")
                        .append(" LIKE ? OR ");
				selection.append("pla_description")
                        .append(" LIKE ? OR ");
				selection.append("pla_phoneNumber")
                        .append(" LIKE ?");
				// The term is wrapped in % for a substring match in name, address, description or
				// phone number, compared case-insensitively for ASCII letters. Any % or _ inside
				// strSearch also act as wildcards. At most ten rows come back, nearest first,
				// unpositioned.
				String pattern = "%" + strSearch + "%";
				cursor = db.query("waypoint_table", null, selection.toString(), new String[] {pattern, pattern, pattern, pattern}, null, null, getOrderByDistance(latitude, longitude, false), "10");
			} 
		} catch (Exception e) {
		}
		return cursor;
	}
	
	/**
	 * Appends markers to the caller's list without clearing it. Only placemarks shown on the map
	 * and inside the box are read, and only points unless includePolyPoint is true; BETWEEN
	 * includes the edges, so a box whose minimum exceeds its maximum matches nothing.
	 */
	public synchronized void loadPlacemarkMarkerList(List<PlacemarkMarker> placemarkMarkers, boolean includePolyPoint, double minLatitude, double minLongitude, double maxLatitude, double maxLongitude){
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				StringBuilder selection = new StringBuilder();
				if (!includePolyPoint) {
					selection.append("pla_waypoint_type").append("='1'");
					selection.append(" AND ");
				}
				selection.append("(");
				selection.append("pla_latitude").append(" BETWEEN ? AND ? ");
				selection.append(")");
				selection.append(" AND ");
				selection.append("(");
				selection.append("pla_longitude").append(" BETWEEN ? AND ? ");
				selection.append(")");
				selection.append(" AND ").append("pla_show_pin_on_map=1");
				// The bounds are bound as text; comparing them with the REAL columns converts them
				// to numbers.
				cursor = db.query("waypoint_table", null, selection.toString(), new String[] { String.valueOf(minLatitude).replace(",", "."), 
						String.valueOf(maxLatitude).replace(",", "."), String.valueOf(minLongitude).replace(",", "."), 
						String.valueOf(maxLongitude).replace(",", ".")}, null, null, null, String.valueOf(maxLimit));
				while (cursor.moveToNext()) {
					if (cursor.isNull(cursor.getColumnIndex("pla_latitude")) 
							|| cursor.isNull(cursor.getColumnIndex("pla_longitude"))) {
						continue;
					}
					
					placemarkMarkers.add(new PlacemarkMarker(cursor));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public synchronized void updatePlacemark(Long placemarkId, ContentValues values) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// values may name any waypoint_table columns; they are written to the one row with
				// this id.
				db.update("waypoint_table", values, "_id=?", new String[] {String.valueOf(placemarkId)});
			} 
		} catch (Exception e) {
		}
	}

	public synchronized void addFileOpen(FileOpen fileOpen){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("fil_uri", fileOpen.getUriString());
				values.put("fil_type", fileOpen.getType().name());
				values.put("fil_changed", 0);
				// A boolean is stored by Android as 1 or 0 in fil_display.
				values.put("fil_display", fileOpen.isDisplay());
				values.put("fil_name", fileOpen.getFileName());
                values.put("fil_href", fileOpen.getHref());
                values.put("fil_refresh_interval", fileOpen.getRefreshInterval());
				// insert returns -1 on failure, so the FileOpen then carries -1 and openFile
				// refuses to parse for it. A new file always starts with fil_changed 0.
				fileOpen.setId(db.insert("file_open_table", "fil_uri", values));
			}
		} catch (Exception e) {
		}
	}

	public synchronized void updateFileOpen(FileOpen fileOpen){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("fil_uri", fileOpen.getUriString());
				values.put("fil_type", fileOpen.getType().name());
				values.put("fil_display", fileOpen.isDisplay());
				values.put("fil_name", fileOpen.getFileName());
                values.put("fil_href", fileOpen.getHref());
                values.put("fil_refresh_interval", fileOpen.getRefreshInterval());
				// Rewrites every stored field except fil_changed, which only updateFileOpenChanged
				// and allFileOpenSaved touch.
				db.update("file_open_table", values, "_id=?", new String[] {String.valueOf(fileOpen.getId())});
			}
		} catch (Exception e) {
		}
	}

	public synchronized void updateFileOpenRefreshTime(Long fileOpenId, long time){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				// The value goes into fil_refresh_interval, the same column that addFileOpen and
				// updateFileOpen fill from getRefreshInterval.
				values.put("fil_refresh_interval", time);
				db.update("file_open_table", values, "_id=?", new String[] {String.valueOf(fileOpenId)});
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized long getFileHasActiveFeature(){
		long result = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Returns the file id of the first shown feature, sorting by file id, then depth,
				// then position, so the lowest file id wins; 0 when no feature is shown.
				Cursor cursor = db.query("feature_table", new String[] {"fea_file_id"}, "fea_show_pin_on_map=1", null, null, null, "fea_file_id,"
						+ "fea_tree_level,fea_tree_position", "1");
				if (cursor.moveToFirst()) {
					result = cursor.getInt(cursor.getColumnIndex("fea_file_id"));
				}
				
				cursor.close();
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Appends the ancestors of featureId, nearest first and without featureId itself; for example,
	 * 12 under 7 under 3 under a root gives [7, 3]. The walk stops at a parent of 0 or a missing
	 * row.
	 */
	public synchronized void getFeatureIdPath(List<Long> result, long featureId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.query("feature_table", new String[] {"fea_parent"}, "_id=?", 
						new String[] {String.valueOf(featureId)}, null, null, null, "1");
				long parent = 0;
				if (cursor.moveToFirst()) {
					parent = cursor.getInt(cursor.getColumnIndex("fea_parent"));
				}
				
				cursor.close();
				if (parent > 0) {
					result.add(parent);
					getFeatureIdPath(result, parent);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void addPolyline(long fileOpenId, long placemarkId, List<LatLng> latLngs){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// The caller's points are stored in the PolyUtil.encode form that
				// getPlacemarPoints decodes. insertOrThrow makes a failed insert throw, and the
				// catch then drops it silently.
				String encodedPoly = PolyUtil.encode(latLngs);
				ContentValues values = new ContentValues();
				values.put("pol_file_id", fileOpenId);
				values.put("pol_placemark_id", placemarkId);
				values.put("pol_coordinates", encodedPoly);
				db.insertOrThrow("polyline_table", "pol_placemark_id", values);
			}
		} catch (Exception e) {
		}
	}

	public synchronized void addPolygon(long fileOpenId, long placemarkId, List<LatLng> latLngs){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// The points become the outer boundary only; gon_innerBoundary stays NULL.
				String encodedPoly = PolyUtil.encode(latLngs);
				ContentValues values = new ContentValues();
				values.put("gon_file_id", fileOpenId);
				values.put("gon_placemark_id", placemarkId);
				values.put("gon_outerBoundary", encodedPoly);
				db.insertOrThrow("polygon_table", "gon_placemark_id", values);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * polygonId is gon_id, the geometry row id that getPlacemarPoints hands to the ShapeEditor,
	 * not the placemark id.
	 */
	public synchronized void updatePolygon(long polygonId, List<LatLng> latLngs){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				String encodedPoly = PolyUtil.encode(latLngs);
				ContentValues values = new ContentValues();
				values.put("gon_outerBoundary", encodedPoly);
				db.update("polygon_table", values, "gon_id=?", new String[] {String.valueOf(polygonId)});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * polylineId is pol_id, as given to the ShapeEditor by getPlacemarPoints.
	 */
	public synchronized void updatePolyline(long polylineId, List<LatLng> latLngs){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				String encodedPoly = PolyUtil.encode(latLngs);
				ContentValues values = new ContentValues();
				values.put("pol_coordinates", encodedPoly);
				db.update("polyline_table", values, "pol_id=?", new String[] {String.valueOf(polylineId)});
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * trackId is tra_id, as given to the ShapeEditor by getPlacemarPoints.
	 */
	public synchronized void updateTrack(long trackId, List<LatLng> latLngs){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				String encodedPoly = PolyUtil.encode(latLngs);
				ContentValues values = new ContentValues();
				values.put("tra_coords", encodedPoly);
				db.update("traking_table", values, "tra_id=?", new String[] {String.valueOf(trackId)});
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized Long addPlacemark(ContentValues values){
		// values must hold pla_file_id; if it is missing, unboxing the null throws before the try
		// and the exception reaches the caller.
		long fileId = values.getAsLong("pla_file_id");
		
		Long result = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// The new placemark goes under the shallowest, first-placed shown feature of the
				// file.
				Cursor cursor = db.query("feature_table", new String[] {"_id", "fea_tree_level"}, "fea_file_id=? AND fea_show_pin_on_map=1",
						new String[]{String.valueOf(fileId)}, null, null, "fea_tree_level,fea_tree_position", "1");
				
				// When no feature of the file is shown, a root feature (level 0, type 1, parent 0)
				// is created. The follow-up query has no ORDER BY, so it is the new root only when
				// the file had no features before.
				if (cursor.getCount() == 0) {
					cursor.close();
					ContentValues feaValues = new ContentValues();
					feaValues.put("fea_parent", 0L);
					feaValues.put("fea_file_id", fileId);
					feaValues.put("fea_tree_level", 0);
					feaValues.put("fea_type", 1);
					db.insert("feature_table", "fea_type", feaValues);
					
					cursor = db.query("feature_table", new String[] {"_id", "fea_tree_level"}, "fea_file_id=?", new String[]{String.valueOf(fileId)}, null, null, null, "1");
				}
				
				if (cursor.moveToFirst()) {
					int level = cursor.getInt(cursor.getColumnIndex("fea_tree_level"));
					long parent = cursor.getLong(cursor.getColumnIndex("_id"));
					// The caller's values are modified: pla_parent and tree_level are set from the
					// chosen feature, one level below it.
					values.put("pla_parent", parent);
					values.put("tree_level", level + 1);
					cursor.close();
					// Returns the new row id, or -1 when the insert fails; null means no feature
					// was found or an exception occurred.
					result = db.insert("waypoint_table", "pla_name", values);					
				} 
			} 				
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * parent must be an existing feature_table row, otherwise nothing is inserted and null is
	 * returned. The new feature is placed right after the parent's whole subtree in the flat
	 * position order.
	 */
	public synchronized Long addFeature(long fileId, long parent, String name){
		Long result = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				Cursor cursor = db.query("feature_table", null, "_id=?", new String[] {String.valueOf(parent)}, null, null, null, "1");
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int level = cursor.getInt(cursor.getColumnIndex("fea_tree_level"));
					boolean expanded = cursor.getInt(cursor.getColumnIndex("fea_tree_expanded")) == 1;
					int position = cursor.getInt(cursor.getColumnIndex("fea_tree_position"));
					cursor.close();
					
					int maxPosition = getMaxChildTreePosition(db, parent);
					// The insert point is the larger of the parent's own position and the deepest
					// last-child position. For example, with the parent at 4 and its last
					// descendant at 7, features at 8 and above move up by one and the new one
					// takes 8.
					position = maxPosition > position ? maxPosition : position;
					
					// fileId and position are numbers, so concatenating them into the statement
					// keeps it well formed.
					db.execSQL("UPDATE feature_table SET fea_tree_position=fea_tree_position"
							+ "+1 WHERE fea_file_id=" + String.valueOf(fileId)
							+ " AND fea_tree_position>" + String.valueOf(position));
					
					ContentValues values = new ContentValues();
					values.put("fea_parent", parent);
					values.put("fea_tree_position", position + 1);
					values.put("fea_name", name);
					values.put("fea_file_id", fileId);
					values.put("fea_tree_level", level + 1);
					// The new row is listed in the tree only when its parent is expanded; the
					// boolean is stored as 1 or 0.
					values.put("fea_tree_show", expanded);
					values.put("fea_type", 2);
					
					result = db.insert("feature_table", "fea_type", values);
				} 
			} 				
		} catch (Exception e) {
		}
		return result;
	}

	// Follows the last child at each level down and returns the highest tree position found on that path
	private static int getMaxChildTreePosition(SQLiteDatabase db, long parent) {
		int position = 0;
		try {
			Cursor cursor = db.query("feature_table", new String[] {"_id", "fea_tree_position"}, "fea_parent=?", 
					new String[] {String.valueOf(parent)}, null, null, "fea_tree_position DESC", "1");
			long id;
			// Each pass reads the child with the highest position, records it, then replaces the
			// cursor with a query for that child's children; the loop ends at a level with no
			// children. For a parent with no children the result is 0, so addFeature uses the
			// parent's own position.
			while (cursor.moveToNext()) {
				if (cursor.getInt(cursor.getColumnIndex("fea_tree_position")) > position) {
					position = cursor.getInt(cursor.getColumnIndex("fea_tree_position"));
				}
				id = cursor.getLong(cursor.getColumnIndex("_id"));
				cursor.close();
				cursor = db.query("feature_table", new String[] {"_id", "fea_tree_position"}, "fea_parent"
						+ "=?", new String[] {String.valueOf(id)}, null, null, 
						"fea_tree_position DESC", "1");
			}			
			cursor.close();
		} catch (Exception e) {
		}
		return position;
	}
	
	/**
	 * Counts the placemarks of a file by fetching their ids; 0 when the query fails.
	 */
	public synchronized int getNumOfPlacemark(long fileId) {
		int result = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
                return result;
            }
			cursor = db.query("waypoint_table", new String[]{"_id"}, "pla_file_id=?", new String[]{String.valueOf(fileId)}, null, null, null);
			result = cursor.getCount();
            cursor.close();
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {					
				}
			}
		}
		return result;		
	}

	/**
	 * Counts polyline rows of the file, not placemarks; a placemark with two polyline rows counts
	 * twice.
	 */
	public synchronized int getNumOfLines(long fileId) {
		int result = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				cursor = db.query("polyline_table", new String[] {"pol_id"}, "pol_file_id=?", new String[]{String.valueOf(fileId)}, null, null, null);
				result = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {					
				}
			}
		}
		return result;		
	}

	/**
	 * Counts polygon rows of the file in the same way.
	 */
	public synchronized int getNumOfAreas(long fileId) {
		int result = 0;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				cursor = db.query("polygon_table", new String[] {"gon_id"}, "gon_file_id=?", new String[]{String.valueOf(fileId)}, null, null, null);
				result = cursor.getCount();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {					
				}
			}
		}
		return result;		
	}

	public synchronized void removePlacemark(Long placemarkId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Deletes the placemark and its rows in all three geometry tables; its image rows
				// stay until removeImageOfPlacemark is called.
				db.delete("waypoint_table", "_id=?", new String[] {String.valueOf(placemarkId)});				
				db.delete("polyline_table", "pol_placemark_id=?", new String[] {String.valueOf(placemarkId)});				
				db.delete("polygon_table", "gon_placemark_id=?", new String[] {String.valueOf(placemarkId)});				
				db.delete("traking_table", "tra_placemark_id=?", new String[] {String.valueOf(placemarkId)});					
			} 
		} catch (Exception e) {
		}
	}

	public synchronized List<String> getCustomIcons() {
		List<String> result = new ArrayList<>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// GROUP BY returns each local icon path once, for at most 100 different paths.
				Cursor cursor = db.query("waypoint_table", new String[] {"pla_stype_icon_href"}, "pla_stype_icon_href LIKE 'file://%'", null, "pla_stype_icon_href", null, null, "100");
				while (cursor.moveToNext()) {
					result.add(getStringColumn(cursor, "pla_stype_icon_href"));
				}
			} 
		} catch (Exception e) {
		}
		return result;		
	}

	/**
	 * Returns the image rows of one placemark, unpositioned; the caller must close the cursor.
	 */
	public synchronized Cursor getImageListCursor(long placemarkId){
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("image_table", null, "img_placemark_id=?", new String[]{String.valueOf(placemarkId)}, null, null, null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}
	public synchronized long addImage(long fileOpenId, long placemarkId, String file, String thumb){
		long result = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("img_fileopen_id", fileOpenId);
				values.put("img_placemark_id", placemarkId);
				values.put("img_file", file);
				values.put("img_thumb", thumb);
				// Returns the new row id, -1 when the insert fails, or 0 when an exception occurs.
				result = db.insert("image_table", "img_fileopen_id", values);
			} 
		} catch (Exception e) {
		}
		return result;		
	}

	public synchronized void removeImageOfFileOpen(long fileOpenId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.delete("image_table", "img_fileopen_id=?", new String[]{String.valueOf(fileOpenId)});
			} 
		} catch (Exception e) {
		}
	}

	public synchronized void removeImageOfPlacemark(long placemarkId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.delete("image_table", "img_placemark_id=?", new String[]{String.valueOf(placemarkId)});
			} 
		} catch (Exception e) {
		}
	}
	
	public synchronized void removeImage(long imageId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.delete("image_table", "_id=?", new String[]{String.valueOf(imageId)});
			}
		} catch (Exception e) {
		}
	}

	public synchronized void clearData(FileOpen fileOpen){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Removes the file row and its rows from the feature, waypoint and three geometry
				// tables; image_table rows are removed separately by removeImageOfFileOpen.
				db.delete("file_open_table", "_id=?", new String[]{String.valueOf(fileOpen.getId())});
				db.delete("feature_table", "fea_file_id=?", new String[]{String.valueOf(fileOpen.getId())});
				db.delete("waypoint_table", "pla_file_id=?", new String[]{String.valueOf(fileOpen.getId())});
				db.delete("polyline_table", "pol_file_id=?", new String[]{String.valueOf(fileOpen.getId())});
				db.delete("polygon_table", "gon_file_id=?", new String[]{String.valueOf(fileOpen.getId())});
				db.delete("traking_table", "tra_file_id=?", new String[]{String.valueOf(fileOpen.getId())});				
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void deleteFeature(long featureId){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db == null) {
                return;
            }

			// The feature row is deleted first; its children are still found below because they
			// refer to it through fea_parent.
			db.delete("feature_table", "_id=?", new String[]{String.valueOf(featureId)});

			Cursor cursor = null;
			List<Long> allFeatureIds = new ArrayList<>();
			try {
				cursor = db.query("waypoint_table", null, "pla_parent=?", new String[]{String.valueOf(featureId)}, null, null, null);
				while (cursor.moveToNext()) {
					allFeatureIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			for (Long id : allFeatureIds) {
				// Each placemark directly under the feature is removed with its geometry rows
				// through removePlacemark.
				removePlacemark(id);
			}

			allFeatureIds = new ArrayList<>();
			try {
				cursor = db.query("feature_table", null, "fea_parent=?", new String[] {String.valueOf(featureId) }, null, null, null);
				while (cursor.moveToNext()) {
					allFeatureIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			for (Long id : allFeatureIds) {
				// Recursing into each child feature removes the whole subtree and the placemarks
				// at every level.
				deleteFeature(id);
			}
		} catch (Exception e) {
		}
	}
	
	
	public synchronized void clearData(){
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Empties the same six tables as clearData(FileOpen) for all files; WMS layers,
				// images and schemas are kept.
				db.delete("file_open_table", null, null);
				db.delete("feature_table", null, null);
				db.delete("waypoint_table", null, null);
				db.delete("polyline_table", null, null);
				db.delete("polygon_table", null, null);
				db.delete("traking_table", null, null);
			}
		} catch (Exception e) {
		}
	}

	public synchronized void addWMSLayer(WMSLayerGroup wmsLayerGroup, List<WMSLayer> wmsLayers){
		try {
			// A null group or an empty layer list returns before anything is written.
			if (wmsLayerGroup == null || wmsLayers == null || wmsLayers.size() <= 0) {
				return;
			}
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// The group row and all its layers are inserted in one transaction, so they are
				// committed together.
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put("wms_parent_id", 0);
				values.put("wms_layer_abstract", wmsLayerGroup.getLayerAbstract());
				values.put("wms_layer_title", wmsLayerGroup.getLayerTitle());
				values.put("wms_layer_name", wmsLayerGroup.getLayerName());
				values.put("wms_display", 0);
				// The group row has wms_parent_id 0, which getWMSLayerGroup and
				// getDisplayedWMSLayer use to tell groups from layers.
				long parentId = db.insert("wms_layer_table", "wms_layer_title", values);
				
				for (WMSLayer layer : wmsLayers) {
					// The generated group id and each layer's new row id are written back into the
					// caller's objects.
					layer.setParentId(parentId);
					
					values.clear();
					values.put("wms_parent_id", parentId);
					values.put("wms_layer_abstract", layer.getLayerAbstract());
					values.put("wms_layer_title", layer.getLayerTitle());
					values.put("wms_map_url", layer.getMapUrl());
					values.put("wms_version", layer.getVersion());
					values.put("wms_format", layer.getFormat());
					values.put("wms_layer_name", layer.getLayerName());
					values.put("wms_style_name", layer.getStyleName());
					values.put("wms_projection", layer.getProjection().name());
					// Bounds are stored only when the layer has them; the NULL columns are read
					// back by getDisplayedWMSLayer as a layer without bounds.
					if (layer.isHasBound()) {
						values.put("wms_minx", layer.getMinX());
						values.put("wms_miny", layer.getMinY());
						values.put("wms_maxx", layer.getMaxX());
						values.put("wms_maxy", layer.getMaxY());
					}
					values.put("wms_width", layer.getWidth());
					values.put("wms_height", layer.getHeight());
					values.put("wms_proj_name", layer.getProjName());
					values.put("wms_display", 0);
					// New layers start hidden; updateWMSLayer switches them on.
					layer.setId(db.insert("wms_layer_table", "wms_layer_name", values));					
				}
				db.setTransactionSuccessful();
				if (db.inTransaction()) {
					db.endTransaction();
				}		
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized List<WMSLayer> getDisplayedWMSLayer() {
		List<WMSLayer> result = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Only layer rows marked displayed are returned; group rows are excluded by
				// wms_parent_id!=0.
				cursor = db.query("wms_layer_table", null, "wms_display=1 AND wms_parent_id!=0", null, null, null, null);
				while (cursor.moveToNext()) {
					WMSLayer layer = new WMSLayer(cursor.getLong(cursor.getColumnIndex("_id")),
							getStringColumn(cursor, "wms_layer_title"), 
							getStringColumn(cursor, "wms_map_url"), 
							getStringColumn(cursor, "wms_version"),
							getStringColumn(cursor, "wms_format"),
							getStringColumn(cursor, "wms_layer_name"),
							getStringColumn(cursor, "wms_style_name"),
							getStringColumn(cursor, "wms_projection"),
							cursor.isNull(cursor.getColumnIndex("wms_minx")) ? 0 : cursor.getDouble(cursor.getColumnIndex("wms_minx")),
							cursor.isNull(cursor.getColumnIndex("wms_miny")) ? 0 : cursor.getDouble(cursor.getColumnIndex("wms_miny")),
							cursor.isNull(cursor.getColumnIndex("wms_maxx")) ? 0 : cursor.getDouble(cursor.getColumnIndex("wms_maxx")),
							cursor.isNull(cursor.getColumnIndex("wms_maxy")) ? 0 : cursor.getDouble(cursor.getColumnIndex("wms_maxy")));
					
					// A single NULL among the four bound columns marks the layer as having no
					// bounds, even though the other three were read as numbers; NULL values
					// themselves become 0.
					layer.setHasBound(!(cursor.isNull(cursor.getColumnIndex("wms_minx")) 
							|| cursor.isNull(cursor.getColumnIndex("wms_miny")) 
							|| cursor.isNull(cursor.getColumnIndex("wms_maxx")) 
							|| cursor.isNull(cursor.getColumnIndex("wms_maxy"))));
					
					layer.setParentId(cursor.getLong(cursor.getColumnIndex("wms_parent_id")));
					layer.setLayerAbstract(getStringColumn(cursor, "wms_layer_abstract"));
					layer.setDisplay(cursor.getInt(cursor.getColumnIndex("wms_display")) == 1);
					layer.setWidth(cursor.getInt(cursor.getColumnIndex("wms_width")));
					layer.setHeight(cursor.getInt(cursor.getColumnIndex("wms_height")));
					layer.setProjName(getStringColumn(cursor, "wms_proj_name"));
					result.add(layer);
				}							
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public synchronized boolean existWMSLayer() {
		boolean result = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// True when the table holds any row, group or layer.
				cursor = db.query("wms_layer_table", null, null, null, null, null, null, "1");
				result = cursor.moveToNext();
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public synchronized Cursor getWMSLayerGroup() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Returns the group rows only; the caller must close the cursor.
				cursor = db.query("wms_layer_table", null, "wms_parent_id=0", null, null, null, null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}
	
	public synchronized Cursor getWMSLayerGroup(long layerId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Looks up any row by its _id, whether group or layer.
				cursor = db.query("wms_layer_table", null, "_id=?", new String[]{String.valueOf(layerId)}, null, null, null, "1");
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	public synchronized Cursor getWMSLayer(long parentId) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Returns the layers of one group; the caller must close the cursor.
				cursor = db.query("wms_layer_table", null, "wms_parent_id=?", new String[]{String.valueOf(parentId)}, null, null, null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	public synchronized void updateWMSLayer(long parentId, long layerId, boolean display) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("wms_display", display ? 1 : 0);
				// With a parent id, only that layer changes; with 0 or below, layerId is taken as
				// a group and the group row together with all its layers gets the new value.
				if (parentId > 0) {
					db.update("wms_layer_table", values, "_id=?", new String[]{String.valueOf(layerId)});
				} else {
					db.update("wms_layer_table", values, "_id=? OR wms_parent_id=?", new String[]{String.valueOf(layerId), String.valueOf(layerId)});
				}
				
				if (parentId > 0) {
					// After a layer changes, its group is marked displayed exactly when at least
					// one of its layers is displayed; for example, hiding the last visible layer
					// also hides the group.
					Cursor cursor = db.query("wms_layer_table", new String[]{"_id"}, "wms_parent_id=? AND wms_display=1", new String[]{String.valueOf(parentId)}, null, null, null);
					values.clear();
					if (cursor.getCount() > 0) {
						values.put("wms_display", 1);
					} else {
						values.put("wms_display", 0);
					}
					db.update("wms_layer_table", values, "_id=?", new String[]{String.valueOf(parentId)});
				}
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void removeWMSLayer(long groupId) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				// Given a group id, removes the group and all its layers; given a layer id,
				// removes that layer and any rows whose parent it is.
				db.delete("wms_layer_table", "_id=? OR wms_parent_id=?", new String[]{String.valueOf(groupId), String.valueOf(groupId)});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the matching schema row, unpositioned; the caller must close the cursor.
	 */
	public synchronized Cursor getSchemaDataCursor(long id) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = db.query("schemadata_table", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
			}
		} catch (Exception e) {
		}
		return cursor;
	}

	public synchronized boolean schemaExists(String schemaName) {
		boolean exists = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// True when any row has exactly this sch_name.
				cursor = db.query("schemadata_table", null, "sch_name=?", new String[]{String.valueOf(schemaName)}, null, null, null);
				if (cursor.getCount() > 0) {
					exists = true;
				}
			} 
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return exists;
	}

	public synchronized List<SchemaDataItem> getSchemaItems() {
		List<SchemaDataItem> result = new ArrayList<>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				// Only active schema fields are listed; getAllSchemaItems returns inactive ones
				// too.
				Cursor cursor = db.query("schemadata_table", null, "sch_active=?", new String[]{"1"}, null, null, null);
				while (cursor.moveToNext()) {
					result.add(new SchemaDataItem(getLongColumn(cursor, "_id")
							, getStringColumn(cursor, "sch_name")
							, getStringColumn(cursor, "sch_display_name")
							, getIntColumn(cursor, "sch_type")
							, getStringColumn(cursor, "sch_options")
							, getBooleanColumn(cursor, "sch_active")));
				}
			} 
		} catch (Exception e) {
		}
		return result;
	}

	public synchronized List<SchemaDataItem> getAllSchemaItems() {
		List<SchemaDataItem> result = new ArrayList<>();
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				Cursor cursor = db.query("schemadata_table", null, null, null, null, null, null);
				while (cursor.moveToNext()) {
					result.add(new SchemaDataItem(getLongColumn(cursor, "_id")
							, getStringColumn(cursor, "sch_name")
							, getStringColumn(cursor, "sch_display_name")
							, getIntColumn(cursor, "sch_type")
							, getStringColumn(cursor, "sch_options")
							, (getIntColumn(cursor, "sch_active") == 1)));
				}
			} 
		} catch (Exception e) {
		}
		return result;
	}
	
	public synchronized long putSchema(SchemaDataItem schemaDataItem) {
		long newId = 0;
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				values.put("sch_name", schemaDataItem.getName());
				values.put("sch_display_name", schemaDataItem.getDisplayName());
				values.put("sch_type", schemaDataItem.getDataType());
				values.put("sch_options", schemaDataItem.getOptions());
				values.put("sch_active", schemaDataItem.isActive());
				// An id above 0 updates that row and returns the same id; otherwise a new row is
				// inserted and its id returned, -1 on a failed insert and 0 when an exception
				// occurs.
				if (schemaDataItem.getId() > 0) {
					db.update("schemadata_table", values, "_id=?", new String[]{String.valueOf(schemaDataItem.getId())});
					newId = schemaDataItem.getId();
				} else {
					newId = db.insert("schemadata_table", "sch_name", values);
				}
			}
		} catch (Exception e) {
		}
		return newId;
	}

	public synchronized void removeSchema(long id) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				db.delete("schemadata_table", "_id=?", new String[]{String.valueOf(id)});
			}
		} catch (Exception e) {
		}
	}
	
	public synchronized void updateExtendedData(long placemarkId, ExtendedData extendedData) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				// An empty ExtendedData sets the column to NULL rather than storing the text of an
				// empty object.
				if (extendedData.size() > 0) {
					values.put("pla_extensions", extendedData.toString());
				} else {
					values.putNull("pla_extensions");
				}
				db.update("waypoint_table", values, "_id=?", new String[]{String.valueOf(placemarkId)});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * getColumnIndex returns -1 for a column the cursor does not contain, so callers must pass a
	 * name that their query selected.
	 */
	private static String getStringColumn(Cursor cursor, String columnName){
	    return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private static long getLongColumn(Cursor cursor, String columnName){
        return cursor.getLong(cursor.getColumnIndex(columnName));
    }

    private static int getIntColumn(Cursor cursor, String columnName){
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Only a stored 1 counts as true; 0, NULL (read as 0) and any other number give false.
     */
    private static boolean getBooleanColumn(Cursor cursor, String columnName){
        return cursor.getInt(cursor.getColumnIndex(columnName)) == 1;
    }

}
