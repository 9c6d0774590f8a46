/*
 * Stores opened map files and their contents in one local SQLite database and answers the app's
 * queries on them. A file row in file_open_table owns a tree of container_table folders,
 * placemark_table rows and their geometry in polyline_table, polygon_table and traking_table, plus
 * image rows; WMS layers and schema definitions live in their own tables. Data enters through
 * openFile, which runs a KMLHandle parse inside one transaction, and through the add and update
 * methods; readers get entity objects, lists or open Cursors that the caller must close. The
 * changed flag of files is mirrored in the shared fileChangedList cache. Most public methods are
 * synchronized on the helper, swallow exceptions and fall back to null, 0, false or an empty
 * result.
 */
package at.zenvebex.mapin.nativemodules.parser.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.os.Environment;
import android.util.Xml;

import at.zenvebex.mapin.nativemodules.parser.entity.ExtendedData;
import at.zenvebex.mapin.nativemodules.parser.entity.FileOpen;
import at.zenvebex.mapin.nativemodules.parser.entity.PlacemarkMarker;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayerGroup;
import at.zenvebex.mapin.utils.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileWriter;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Extends SQLiteOpenHelper, so each getReadableDatabase or getWritableDatabase call opens the
 * database file on first use and, when the stored schema version is below 23, runs onUpgrade
 * before the caller sees the database. Column names carry a per-table prefix (fil_, con_, pla_,
 * line_, polygon_, tra_, img_, wms_, sch_), and child rows point to their file and placemark
 * through *_file_uuid and *_placemark_uuid columns.
 */
public class KMLHelper extends SQLiteOpenHelper {

    private Context context;
    /**
     * Passed as the LIMIT of the marker query in loadPlacemarkMarkerList; at Integer.MAX_VALUE
     * (2147483647) it sets no practical cap on the number of rows.
     */
    private final int MAX_ROWS = Integer.MAX_VALUE;
    /**
     * Cache of the uuids of files whose fil_changed column is 1. It stays null until a change
     * method first creates it. Once it exists, hasFileOpenChanged and isFileOpenChanged answer
     * from it without querying the database, so fil_changed must be written only through
     * updateFileOpenChanged, allFileOpenSaved or a rebuild by getFileOpensChanged, or the cache
     * goes stale. Code that touches it also synchronizes on the list itself, inside the helper's
     * own lock.
     */
    private List<Long> fileChangedList;

    public KMLHelper(Context context) {
        // The database file sits in the app's private files directory under a fixed name, and 23
        // is the schema version handed to SQLiteOpenHelper. Nothing is opened here; the file is
        // opened lazily by the first getReadableDatabase or getWritableDatabase call.
        super(context, new File(context.getFilesDir(), "mapin_V4.db").getAbsolutePath(), null, 23);
        File file = new File(context.getFilesDir(), "mapin_V4.db");
        String dbPath = file.getAbsolutePath();

        // The path on external storage is only printed to standard output beside the new path;
        // neither path is used to open or copy anything.
        String oldDbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mapin_V4.db";
        System.out.println("DB Path on creation: " + oldDbPath);
        System.out.println("NEW DB Path on creation: " + dbPath);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the file it opens has no schema version yet; the body
     * issues no SQL.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // no create statements here
    }

    /**
     * Builds schemadata_table with an autoincrement uuid key, the id that putSchema, removeSchema
     * and getSchemaDataCursor look rows up by.
     */
    private void createSchemaDataTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE schemadata_table ("
                + "uuid INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "sch_name FILE_ID,"
                + "sch_display_name INTEGER,"
                + "sch_type INTEGER,"
                + "sch_options TEXT,"
                + "sch_active INTEGER"
                + ");";
        db.execSQL(sql);
        // The index on sch_active serves the sch_active=? filter in getSchemaItems.
        sql = "CREATE INDEX schemadata_table_sch_active ON schemadata_table (sch_active ASC)";
        db.execSQL(sql);
    }

    /**
     * One table holds both WMS groups and layers: group rows keep wms_parent_id at 0 and layer
     * rows point to their group's _id. The DEFAULT values apply only when an insert leaves the
     * column out; group rows written by addWMSLayer leave them out, while layer rows always set
     * them from the layer object. The four bound columns stay NULL when a layer has no bounding
     * box, which getDisplayedWMSLayer reads back as hasBound false.
     */
    private void createWMSLayerTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE wms_layer_table ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "wms_parent_id INTEGER DEFAULT 0,"
                + "wms_layer_title TEXT,"
                + "wms_layer_name TEXT,"
                + "wms_layer_abstract TEXT,"
                + "wms_map_url TEXT,"
                + "wms_version TEXT DEFAULT '1.3.0',"
                + "wms_format TEXT  DEFAULT 'image/png',"
                + "wms_style_name TEXT,"
                + "wms_projection TEXT DEFAULT 'EPSG:4326',"
                + "wms_minx REAL,"
                + "wms_miny REAL,"
                + "wms_maxx REAL,"
                + "wms_maxy REAL,"
                + "wms_width INTEGER,"
                + "wms_height INTEGER,"
                + "wms_proj_name TEXT  DEFAULT 'crs',"
                + "wms_display INTEGER"
                + ");";
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper passes the version from the constructor here, so newVersion is 23 and
        // the column-adding branch runs.
        if (newVersion >= 23) {
            String sql;
            // Each ALTER runs in its own try because SQLite rejects adding a column that already
            // exists or a column to a missing table; a statement that fails is skipped on its own
            // and the remaining columns are still added.
            try {
                sql = "ALTER TABLE file_open_table ADD COLUMN fil_href TEXT;";
                db.execSQL(sql);

            } catch (Exception e) {
            }

            try {
                sql = "ALTER TABLE file_open_table ADD COLUMN fil_refresh_interval REAL DEFAULT 0;";
                db.execSQL(sql);
            } catch (Exception e) {
            }

            try {
                sql = "ALTER TABLE placemark_table ADD COLUMN pla_meansure_length REAL DEFAULT 0;";
                db.execSQL(sql);
            } catch (Exception e) {
            }

            try {
                sql = "ALTER TABLE placemark_table ADD COLUMN pla_meansure_area REAL DEFAULT 0;";
                db.execSQL(sql);
            } catch (Exception e) {
            }

            try {
                sql = "ALTER TABLE placemark_table ADD COLUMN pla_timestamp TEXT;";
                db.execSQL(sql);
            } catch (Exception e) {
            }

        } else {
            // Drops every table the helper uses and then hands the empty database to onCreate.
            db.execSQL("DROP TABLE IF EXISTS container_table;");
            db.execSQL("DROP TABLE IF EXISTS placemark_table;");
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

    // file processing methods
    public synchronized String openFile(String filename, Reader reader, FileOpen fileOpen, XMLHandleStatus xmlHandleStatus) {
        // Returns null when the parse and commit succeed and the exception message when they fail.
        // A missing database or a FileOpen whose id is null also returns null, with nothing
        // written. Parsing is skipped for GPX files, yet the empty transaction still commits and
        // the cleanup below still runs.
        String ret = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null || fileOpen.getId() == null) {
                return ret;
            }

            boolean success = false;
            // All rows that KMLHandle inserts while parsing belong to this one transaction, so a
            // parse that throws halfway leaves no partial file behind.
            db.beginTransaction();
            try {
                if (fileOpen.getType() != FileOpen.TYPE.GPX) {
                    // Xml.parse feeds SAX events from the reader to KMLHandle, which writes into
                    // db directly; the filename, fileOpen and status object are handed over for it
                    // to use.
                    Xml.parse(reader, new KMLHandle(db, filename, fileOpen, xmlHandleStatus));
                }
                // The transaction is marked successful only after Xml.parse has returned; if the
                // handler throws, this line is skipped and endTransaction rolls every inserted row
                // back.
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                ret = e.getMessage();
                success = false;
            } finally {
                // endTransaction runs only while a transaction is still open, and it commits or
                // rolls back depending on whether setTransactionSuccessful was reached.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }


            if (success) {
                // Runs after the commit and outside the transaction. The condition has no file
                // filter, so placemark rows of every file that lack either coordinate are deleted,
                // not only those of the file just parsed.
                db.delete("placemark_table", "pla_latitude IS NULL OR pla_longitude IS NULL", null);
            }
        } catch (Exception e) {
            // Catches failures outside the parse, such as opening the database or the cleanup
            // delete, and reports their message the same way.
            ret = e.getMessage();
        }

        return ret;
    }

    public synchronized List<String> writeGPXFromDb(FileWriter fileWriter) {
        // Writes one GPX text block per placemark row to fileWriter; no XML declaration or gpx
        // root element is written here, and the writer is neither flushed nor closed. Any
        // exception, including a failed write, ends the export silently with the blocks written so
        // far left in the writer.
        List<String> ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor cursor = null;
                try {
                    // No ORDER BY is given, so blocks appear in whatever order SQLite returns the
                    // rows; the limit of Integer.MAX_VALUE sets no practical cap.
                    cursor = db.query("placemark_table", null, null, null, null, null, null, String.valueOf(Integer.MAX_VALUE));
                    while (cursor.moveToNext()) {
                        StringBuilder s = new StringBuilder();
                        // The opening element depends on pla_waypoint_type: 1 opens a wpt with lat
                        // and lon attributes, 2 and 3 open an rte and 4 opens a trk. A NULL or
                        // other type gets no wrapper, so only its name and description lines are
                        // written.
                        if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
                            switch (cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"))) {
                                case 1:
                                    s.append("\t<wpt lat=\"");
                                    // Coordinates go through Utils.DECIMAL_FORMAT so every
                                    // waypoint has the same number layout in its lat and lon
                                    // attributes.
                                    s.append(Utils.DECIMAL_FORMAT.format(cursor.getDouble(cursor.getColumnIndex("pla_latitude"))));
                                    s.append("\" lon=\"");
                                    s.append(Utils.DECIMAL_FORMAT.format(cursor.getDouble(cursor.getColumnIndex("pla_longitude"))));
                                    s.append("\">\n");
                                    // Altitude is read as text and copied as is; a NULL altitude
                                    // is written as 0.0, so every wpt carries an ele element.
                                    String value = cursor.getString(cursor.getColumnIndex("pla_altitude"));
                                    s.append("\t\t<ele>");
                                    s.append((value != null) ? value : "0.0");
                                    s.append("</ele>\n");
                                    break;
                                case 2:
                                case 3:
                                    s.append("\t\t<rte>\n");
                                    break;
                                case 4:
                                    s.append("\t\t<trk>\n");
                                    break;
                            }
                        }

                        String value = cursor.getString(cursor.getColumnIndex("pla_name"));
                        if (value != null) {
                            // Name and description are wrapped in CDATA so characters such as < or
                            // & in user text do not need escaping; a NULL column leaves its
                            // element out.
                            s.append("\t\t<name><![CDATA[").append(value).append("]]></name>\n");
                        }

                        value = cursor.getString(cursor.getColumnIndex("pla_description"));
                        if (value != null) {
                            s.append("\t\t<desc><![CDATA[").append(value).append("]]></desc>\n");
                        }

                        // The second switch on the same type appends the geometry and the closing
                        // tag, so the element opened above and the one closed here always match
                        // for types 1 to 4.
                        if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
                            Cursor cursorLine = null;
                            Cursor cursorPolygon = null;
                            switch (cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"))) {
                                case 1:
                                    s.append("\t</wpt>\n");
                                    break;
                                case 2:
                                    try {
                                        // Every polyline row whose line_placemark_uuid equals this
                                        // placemark's uuid is decoded by PolyUtil.decode2GPXLine
                                        // and appended inside the rte. This branch has finally but
                                        // no catch, so a failing lookup ends the whole export
                                        // through the outer catch, unlike the polygon and track
                                        // branches.
                                        cursorLine = db.query("polyline_table", new String[]{"line_coordinates"}, "line_placemark_uuid=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("uuid")))}, null, null, null);
                                        while (cursorLine.moveToNext()) {
                                            s.append(PolyUtil.decode2GPXLine(cursorLine.getString(cursorLine.getColumnIndex("line_coordinates"))));
                                        }
                                    } finally {
                                        if (cursorLine != null) {
                                            cursorLine.close();
                                        }
                                    }
                                    s.append("\t</rte>\n");
                                    break;
                                case 3:
                                    try {
                                        cursorPolygon = db.query("polygon_table", new String[]{"polygon_outerBoundary", "polygon_innerBoundary"}, "polygon_placemark_uuid=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("uuid")))}, null, null, null);
                                        while (cursorPolygon.moveToNext()) {
                                            // The outer boundary is preferred and the inner
                                            // boundary is used only when the outer one is NULL; a
                                            // polygon row with neither adds nothing. Errors here
                                            // are caught locally, so the closing rte tag is still
                                            // appended.
                                            value = cursorPolygon.getString(cursorPolygon.getColumnIndex("polygon_outerBoundary"));
                                            if (value == null) {
                                                value = cursorPolygon.getString(cursorPolygon.getColumnIndex("polygon_innerBoundary"));
                                            }
                                            if (value != null) {
                                                s.append(PolyUtil.decode2GPXLine(value));
                                            }
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                        if (cursorPolygon != null) {
                                            cursorPolygon.close();
                                        }
                                    }
                                    s.append("\t</rte>\n");
                                    break;
                                case 4:
                                    Cursor cursorTrack = null;
                                    try {
                                        // Each traking_table row linked through tra_placemark_id
                                        // becomes its own trkseg, so one track placemark with
                                        // three rows yields three segments inside one trk.
                                        cursorTrack = db.query("traking_table", null, "tra_placemark_id=?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("uuid")))}, null, null, null);
                                        while (cursorTrack.moveToNext()) {
                                            s.append("\t\t<trkseg>\n");
                                            s.append(PolyUtil.decode2GPXTrack(cursorTrack.getString(cursorTrack.getColumnIndex("tra_coords"))));
                                            s.append("\t\t</trkseg>\n");
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                        if (cursorTrack != null) {
                                            cursorTrack.close();
                                        }
                                    }
                                    s.append("\t</trk>\n");
                                    break;
                            }
                        }

                        // Each placemark is written as soon as its block is built, so memory use
                        // stays at one row's text.
                        fileWriter.write(s.toString());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    // file open table methods
    public synchronized boolean fileOpened(FileOpen fileOpen) {
        // Looks the file up by URI and, on a hit, copies the stored uuid into fileOpen and returns
        // true. LIKE in SQLite ignores ASCII case and treats % and _ in the URI as wildcards, so
        // the match is looser than string equality.
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", new String[]{"uuid"}, "fil_uri LIKE ?", new String[]{fileOpen.getUriString()}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    fileOpen.setId(cursor.getString(cursor.getColumnIndex("uuid")));
                    ret = true;
                }
            }
        } catch (final Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized FileOpen getFileOpen(final Long fileId) {
        // Returns a FileOpen built from the matching row, or null when there is no row or a query
        // fails. String.valueOf turns a null fileId into the text null, which matches no uuid, so
        // a null id also yields null.
        FileOpen ret = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, "uuid=?", new String[]{String.valueOf(fileId)}, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ret = new FileOpen(cursor);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }


    public synchronized FileOpen getFirstFileOpen() {
        // No ORDER BY is given, so the first row is whatever SQLite returns first, not necessarily
        // the earliest opened file.
        FileOpen ret = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, null, null, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ret = new FileOpen(cursor);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized FileOpen getFileOpen(String uri) {
        // Same LIKE match on fil_uri as fileOpened, but returns the whole row as a FileOpen
        // instead of filling in the caller's object.
        FileOpen ret = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, "fil_uri LIKE ?", new String[]{uri}, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ret = new FileOpen(cursor);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized Cursor getFileOpenCursor(final Long fileId) {
        // Hands back an open cursor, positioned on the row when one matched, which the caller must
        // close; on no match the cursor is empty rather than null, and null comes back only when
        // opening or querying fails.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                ret = db.query("file_open_table", null, "uuid=?", new String[]{String.valueOf(fileId)}, null, null, null, "1");
                if (ret != null && ret.getCount() > 0) {
                    ret.moveToFirst();
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized long getFeatureOfPlacemark(final Long placemarkId) {
        // Returns pla_parent_uuid of the placemark, the container it sits in, or 0 when the
        // placemark is not found or a query fails.
        long parentId = 0;


        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.query("placemark_table", new String[]{"pla_parent_uuid"}, "uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        parentId = cursor.getLong(cursor.getColumnIndex("pla_parent_uuid"));
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
        }

        return parentId;
    }

    public synchronized FileOpen getFileOpenOfPlacemark(final Long placemarkId) {
        // Resolves in two steps, placemark to pla_file_uuid and then file id to its
        // file_open_table row. A missing placemark or a NULL pla_file_uuid leaves fileId null, so
        // the second query is skipped and null is returned.
        FileOpen ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor cursor = null;
                Long fileId = null;
                try {
                    cursor = db.query("placemark_table", null, "uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        fileId = (!cursor.isNull(cursor.getColumnIndex("pla_file_uuid"))) ? cursor.getLong(cursor.getColumnIndex("pla_file_uuid")) : null;
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (fileId != null) {
                    cursor = null;
                    try {
                        cursor = db.query("file_open_table", null, "uuid=?", new String[]{String.valueOf(fileId)}, null, null, null, "1");
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            ret = new FileOpen(cursor);
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized List<FileOpen> getFileOpenList() {
        // Builds one FileOpen per row in table order; a failure partway returns the files read up
        // to that point.
        List<FileOpen> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ret.add(new FileOpen(cursor));
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized int getNumberOfFileOpen() {
        // Counts rows by fetching just the uuid column and taking the cursor's count; 0 also
        // stands for a failed query.
        int ret = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", new String[]{"uuid"}, null, null, null, null, null);
                if (cursor != null) {
                    ret = cursor.getCount();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized Cursor getPolylineCursor() {
        // Returns every polyline with the name and line style of its placemark, for drawing. The
        // WHERE condition on the joined placemark column drops lines whose placemark is missing,
        // because the column is NULL then, so the LEFT JOIN behaves like an inner join. The caller
        // closes the cursor.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final String SQL = "SELECT line_placemark_uuid,line_coordinates,pla_name,pla_style_line_color,pla_style_line_color_mode,pla_style_line_width FROM polyline_table a LEFT JOIN placemark_table b  ON a.line_placemark_uuid=b.uuid WHERE b.pla_show_pin_on_map=1";
                ret = db.rawQuery(SQL, null);
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized Cursor getPolylineCursor(long placemarkId) {
        // All polyline rows of one placemark, in table order; the caller closes the cursor.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                ret = db.query("polyline_table", null, "line_placemark_uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public synchronized Cursor getTrackingCursor() {
        // Same join pattern as the polyline cursor, for tracks with the line style of their
        // visible placemark. getReadableDatabase sits outside the try, so a failure to open the
        // database reaches the caller.
        Cursor ret = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            try {
                final String SQL = "SELECT tra_placemark_id,tra_coords,pla_name,pla_style_line_color,pla_style_line_color_mode,pla_style_line_width FROM traking_table a LEFT JOIN placemark_table b  ON a.tra_placemark_id=b.uuid WHERE b.pla_show_pin_on_map=1";
                ret = db.rawQuery(SQL, null);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public synchronized Cursor getPolygonCursor() {
        // Joins polygons with both the poly and line style columns of their visible placemark so
        // the caller can draw the fill and the outline. Opening the database is outside the try,
        // as in getTrackingCursor.
        Cursor ret = null;

        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            try {
                final String SQL = "SELECT polygon_placemark_uuid,polygon_innerBoundary,polygon_outerBoundary,pla_name,pla_style_poly_color,pla_style_poly_color_mode,pla_style_poly_fill,pla_style_poly_outline,pla_style_line_color,pla_style_line_width FROM polygon_table a LEFT JOIN placemark_table b  ON a.polygon_placemark_uuid=b.uuid WHERE b.pla_show_pin_on_map=1";
                ret = db.rawQuery(SQL, null);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    public synchronized Cursor getPolygonCursor(long placemarkId) {
        // Has no try, so query errors propagate to the caller instead of returning null.
        Cursor ret = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            ret = db.query("polygon_table", null, "polygon_placemark_uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null);
        }
        return ret;
    }

    public synchronized List<FileOpen> getFileOpensChanged() {
        // Returns every file with fil_changed=1 and rebuilds the cache from the same rows, so
        // after this call fileChangedList holds exactly the uuids in the returned list. A query
        // that throws before the loop leaves the cache cleared but not refilled.
        List<FileOpen> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, "fil_changed=1", null, null, null, null);
                if (fileChangedList == null) {
                    fileChangedList = new ArrayList<>();
                }
                synchronized (fileChangedList) {
                    fileChangedList.clear();
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ret.add(new FileOpen(cursor));
                            fileChangedList.add(cursor.getLong(cursor.getColumnIndex("uuid")));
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
        return ret;
    }

    /**
     * When the cache exists it alone decides, so an empty list means false without a database
     * query. When it is still null, it is created and filled from the fil_changed=1 rows, and
     * later calls use it.
     */
    public synchronized boolean hasFileOpenChanged() {
        boolean ret = false;
        Cursor cursor = null;
        if (fileChangedList != null) {
            ret = (fileChangedList.size() > 0);
        } else {
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (db != null) {
                    if (fileChangedList == null) {
                        fileChangedList = new ArrayList<>();
                    }
                    synchronized (fileChangedList) {
                        cursor = db.query("file_open_table", new String[]{"uuid"}, "fil_changed=1", null, null, null, null);
                        if (cursor != null) {
                            ret = (cursor.getCount() > 0);
                            if (ret) {
                                while (cursor.moveToNext()) {
                                    fileChangedList.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                                }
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
        }

        return ret;
    }


    public synchronized boolean isFileOpenChanged(long fileId) {
        // contains boxes fileId into a Long and compares by equals, so the id matches regardless
        // of how the list entry was boxed. Only when the cache does not exist yet is the database
        // asked, and that path does not create the cache.
        boolean ret = false;

        if (fileChangedList != null) {
            ret = fileChangedList.contains(fileId);
        } else {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (db != null) {
                    cursor = db.query("file_open_table", new String[]{
                                    "uuid"}, "uuid=? AND fil_changed=1",
                            new String[]{String.valueOf(fileId)}, null, null, null, "1");
                    ret = (cursor != null && cursor.getCount() > 0);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return ret;
    }

    public synchronized void updateFileOpenChanged(long fileId, boolean changed) {
        // Writes the flag to the row first and then mirrors it into the cache, creating the cache
        // if needed. Setting an id twice adds it only once, so the list size stays the number of
        // distinct changed files.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("fil_changed", changed ? 1 : 0);
                db.update("file_open_table", values, "uuid=?", new String[]{String.valueOf(fileId)});

                if (fileChangedList == null) {
                    fileChangedList = new ArrayList<>();
                }
                synchronized (fileChangedList) {
                    if (changed) {
                        if (!fileChangedList.contains(fileId)) {
                            fileChangedList.add(fileId);
                        }
                    } else {
                        // Long.valueOf makes the call resolve to remove(Object), which drops the
                        // matching id rather than treating the value as an index.
                        fileChangedList.remove(Long.valueOf(fileId));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public synchronized void allFileOpenSaved() {
        // Marks every file as saved: the cache is emptied and fil_changed is set to 0 in all rows
        // of file_open_table.
        try {
            if (fileChangedList == null) {
                fileChangedList = new ArrayList<>();
            }
            synchronized (fileChangedList) {
                fileChangedList.clear();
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

    public synchronized String getFileOpenNames() {
        // Joins the base names of all files, sorted by the full stored fil_name, with ", ". The
        // part up to and including the last / is cut off and NULL names are skipped, so rows named
        // docs/a.kml and b.gpx give "a.kml, b.gpx". No files gives an empty string.
        String str = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, null, null, null, null, "fil_name");
                if (cursor != null && cursor.getCount() > 0) {
                    String strSplitter = "";
                    while (cursor.moveToNext()) {
                        String strName = cursor.getString(cursor.getColumnIndex("fil_name"));
                        if (strName != null) {
                            if (strName.contains("/")) {
                                strName = strName.substring(strName.lastIndexOf('/') + 1);
                            }
                            str += strSplitter + strName;
                            strSplitter = ", ";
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
        return str;
    }

    public synchronized String getFileOpenTitle(long id) {
        // Returns the base name of one file, with the same cut after the last /, or an empty
        // string when the row is missing or its name is NULL.
        String str = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db;
            db = getWritableDatabase();
            if (db != null) {
                cursor = db.query("file_open_table", null, "uuid=?", new String[]{String.valueOf(id)}, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        String strName = cursor.getString(cursor.getColumnIndex("fil_name"));
                        if (strName == null) {
                            strName = "";
                        }
                        if (strName.contains("/")) {
                            strName = strName.substring(strName.lastIndexOf('/') + 1);
                        }
                        str = strName;
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return str;
    }

    // container table methods
    public void expandedFeature(long id, boolean expanded) {
        // Stores the expanded flag of one container. Expanding shows only its direct children,
        // whose own expanded flags decide what lies deeper. Collapsing hides and collapses every
        // descendant, so a later expand of the same node shows children that are all collapsed
        // again.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("con_tree_expanded", expanded ? 1 : 0);
                db.update("container_table", values, "uuid=?", new String[]{String.valueOf(id)});
                values.clear();
                if (expanded) {
                    values.put("con_tree_show", 1);
                    db.update("container_table", values, "con_parent_uuid=?", new String[]{String.valueOf(id)});
                } else {
                    values.put("con_tree_show", 0);
                    values.put("con_tree_expanded", 0);
                    collapseFeature(db, values, id);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Applies values, con_tree_show 0 and con_tree_expanded 0, to the direct children of parentId
     * and then recurses into each child. Child ids are collected and the cursor is closed before
     * recursing, so only one cursor is open at a time; recursion depth equals the depth of the
     * subtree.
     */
    private void collapseFeature(SQLiteDatabase db, ContentValues values, long parentId) {
        Cursor cursor = null;
        List<Long> temp = new ArrayList<>();

        try {
            if (db != null) {
                db.update("container_table", values, "con_parent_uuid=?", new String[]{String.valueOf(parentId)});
                cursor = db.query("container_table", new String[]{"uuid"}, "con_parent_uuid=?", new String[]{String.valueOf(parentId)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        temp.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (Long id : temp) {
            collapseFeature(db, values, id);
        }
    }

    public void setFeatureName(long id, String name) {
        // Renames one container; a missing id updates no row and raises nothing.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("con_name", name);
                db.update("container_table", values, "uuid=?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {

        }
    }

    public void showFeatureOnMap(long id) {
        // Toggles the map visibility of a container and gives the same value to all its descendant
        // containers and to the placemarks that sit directly in any of them. This method and its
        // helper are not synchronized, unlike most methods of the helper.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                List<Long> temp = new ArrayList<>();

                int show = 0;
                Cursor cursor = null;
                try {
                    cursor = db.query("container_table", new String[]{"con_show_pin_on_map"}, "uuid=?", new String[]{String.valueOf(id)}, null, null, null, "1");
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        // A stored 0 turns into 1 and any other value into 0. If the row is not
                        // found, show stays 0, so the subtree is hidden.
                        show = cursor.getInt(cursor.getColumnIndex("con_show_pin_on_map")) == 0 ? 1 : 0;
                    }

                } catch (final Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                ContentValues values = new ContentValues();
                values.put("con_show_pin_on_map", show);
                db.update("container_table", values, "uuid=?", new String[]{String.valueOf(id)});
                // Besides applying values to the descendants, the helper appends every descendant
                // id to temp, which the placemark update below needs.
                showFeatureOnMap(db, temp, values, id);

                // The ids are longs, so they are joined straight into an IN list: container 5 with
                // children 7 and 9, where 7 has child 12, gives (5,7,9,12).
                StringBuilder whereClause = new StringBuilder("(");
                whereClause.append(id);
                for (Long i : temp) {
                    whereClause.append(",").append(i);
                }
                whereClause.append(")");

                // values is reused, so it is cleared first to keep the container column out of the
                // placemark update.
                values.clear();
                values.put("pla_show_pin_on_map", show);
                db.update("placemark_table", values, "pla_parent_uuid IN " + whereClause.toString(), null);
            }
        } catch (Exception e) {

        }
    }

    private void showFeatureOnMap(SQLiteDatabase db, List<Long> temp, ContentValues values, long parentId) {
        // Applies values to the direct children of parentId, records their ids in both the local
        // list and the shared temp list, and recurses only after closing the cursor. For 5 with
        // children 7 and 9, temp becomes [7, 9] and then [7, 9, 12] once 7 is visited.
        Cursor cursor = null;
        List<Long> list = new ArrayList<>();

        try {
            if (db != null) {
                db.update("container_table", values, "con_parent_uuid=?", new String[]{String.valueOf(parentId)});
                cursor = db.query("container_table", new String[]{"uuid"}, "con_parent_uuid=?", new String[]{String.valueOf(parentId)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                        temp.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        for (Long id : list) {
            showFeatureOnMap(db, temp, values, id);
        }
    }


    public Cursor getFeatureListCursor() {
        // Returns the rows of the folder tree as the list shows them: top-level containers always,
        // deeper ones only while con_tree_show is 1, which expandedFeature maintains. Rows are
        // ordered by file and then tree position, the order addFeature keeps when it inserts a
        // folder after its parent's last descendant. The cursor is positioned on the first row and
        // the caller closes it.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                ret = db.query("container_table", null, "con_tree_level=0 OR con_tree_show=1", null, null, null, "con_file_uuid,con_tree_position");
                if (ret != null && ret.getCount() > 0) {
                    ret.moveToFirst();
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    // placemark table methods
    public void showPlacenarkOnMap(long placemarkId) {
        // Toggles one placemark's pla_show_pin_on_map, 0 to 1 and anything else to 0; a placemark
        // that is not found is written with 0.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                int show = 0;
                Cursor cursor = null;
                try {
                    cursor = db.query("placemark_table", new String[]{"pla_show_pin_on_map"}, "uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        show = cursor.getInt(cursor.getColumnIndex("pla_show_pin_on_map")) == 0 ? 1 : 0;
                    }

                } catch (final Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                ContentValues values = new ContentValues();
                values.put("pla_show_pin_on_map", show);
                db.update("placemark_table", values, "uuid=?", new String[]{String.valueOf(placemarkId)});
            }
        } catch (Exception e) {

        }
    }

    public Cursor getPlacemarks(long parentId, String sort) {
        // Returns the placemarks directly in one container that have both coordinates. sort is
        // used as the ORDER BY clause as given, and null leaves the order to SQLite. The caller
        // closes the cursor.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final String WHERE_CLAUSE = "pla_latitude IS NOT NULL AND pla_longitude IS NOT NULL AND pla_parent_uuid=?";
                ret = db.query("placemark_table", null, WHERE_CLAUSE, new String[]{String.valueOf(parentId)}, null, null, sort);
            }

        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized int getPlacemarGeometryType(final long placemarkId) {
        // Returns pla_waypoint_type of the placemark, or 0 when the row is missing, the column is
        // NULL or the query fails.
        Cursor cursor = null;
        int ret = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                cursor = db.query("placemark_table", new String[]{"pla_waypoint_type"}, "uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
                    ret = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
                }
            }
        } catch (final Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized int getPlacemarkColor(final long placemarkId, int color_default) {
        // Picks the colour column that matches the geometry: icon colour for type 1, line colour
        // for types 2 and 4, poly colour for type 3 with the line colour as fallback. When the
        // chosen column is NULL, or the type is NULL or another value, color_default is returned;
        // a type 3 row with a NULL poly colour and a line colour set returns the line colour.
        Cursor cursor = null;
        int ret = color_default;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                cursor = db.query("placemark_table", new String[]{"pla_waypoint_type", "pla_style_icon_color", "pla_style_line_color", "pla_style_poly_color"}, "uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
                        switch (cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"))) {
                            case 1:
                                if (!cursor.isNull(cursor.getColumnIndex("pla_style_icon_color"))) {
                                    ret = cursor.getInt(cursor.getColumnIndex("pla_style_icon_color"));
                                }
                                break;
                            case 2:
                            case 4:
                                if (!cursor.isNull(cursor.getColumnIndex("pla_style_line_color"))) {
                                    ret = cursor.getInt(cursor.getColumnIndex("pla_style_line_color"));
                                }
                                break;
                            case 3:
                                if (!cursor.isNull(cursor.getColumnIndex("pla_style_poly_color"))) {
                                    ret = cursor.getInt(cursor.getColumnIndex("pla_style_poly_color"));
                                } else if (!cursor.isNull(cursor.getColumnIndex("pla_style_line_color"))) {
                                    ret = cursor.getInt(cursor.getColumnIndex("pla_style_line_color"));
                                }
                                break;
                        }
                    }
                }
            }
        } catch (final Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized void updateFileOpenColor(long fileId, long parentId, int color) {
        // With parentId 0 or less the colour goes to every placemark of the file. Otherwise it
        // goes to the placemarks directly in parentId and then, by recursion, to each child
        // container's placemarks. The recursive calls re-enter this synchronized method on the
        // same thread, which Java's reentrant monitors allow.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("pla_style_icon_color", color);
                values.put("pla_style_icon_color", color);
                values.put("pla_style_label_color", color);
                values.put("pla_style_line_color", color);
                // The icon, label, line and poly colour columns all receive the same value, so
                // getPlacemarkColor returns it whatever the geometry type.
                values.put("pla_style_poly_color", color);

                if (parentId <= 0) {
                    db.update("placemark_table", values, "pla_file_uuid=?", new String[]{String.valueOf(fileId)});
                } else {
                    db.update("placemark_table", values, "pla_file_uuid=? AND pla_parent_uuid=?", new String[]{String.valueOf(fileId), String.valueOf(parentId)});
                    List<Long> temp = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // Child folders are collected and the cursor is closed before recursing,
                        // so each level holds no open cursor during deeper updates. This try has
                        // no catch, so a failing query skips the remaining subtree through the
                        // outer catch.
                        cursor = db.query("container_table", new String[]{
                                        "uuid"}, "con_parent_uuid=?",
                                new String[]{String.valueOf(parentId)}, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                temp.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    for (final Long folderId : temp) {
                        updateFileOpenColor(fileId, folderId, color);
                    }
                }
            }
        } catch (final Exception e) {

        }
    }

    public synchronized void updatePlacemarkColor(long placemarkId, int color) {
        // Gives one placemark the same colour in all four style colour columns.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("pla_style_icon_color", color);
                values.put("pla_style_label_color", color);
                values.put("pla_style_line_color", color);
                values.put("pla_style_poly_color", color);
                db.update("placemark_table", values, "uuid=?", new String[]{String.valueOf(placemarkId)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized void updateFileOpenIcon(long fileId, long parentId, String url) {
        // Same scope rule as updateFileOpenColor: the whole file when parentId is 0 or less,
        // otherwise the folder and its subfolders by recursion, here for the icon href.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("pla_style_icon_href", url);

                if (parentId <= 0) {
                    db.update("placemark_table", values, "pla_file_uuid=?", new String[]{String.valueOf(fileId)});
                } else {
                    db.update("placemark_table", values, "pla_file_uuid=? AND pla_parent_uuid=?", new String[]{String.valueOf(fileId), String.valueOf(parentId)});
                    List<Long> temp = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        cursor = db.query("container_table", new String[]{
                                        "uuid"}, "con_parent_uuid=?",
                                new String[]{String.valueOf(parentId)}, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                temp.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    for (final Long folderId : temp) {
                        updateFileOpenIcon(fileId, folderId, url);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the icon href of a single placemark.
     */
    public synchronized void updatePlacemarkIcon(long placemarkId, String url) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("pla_style_icon_href", url);
                db.update("placemark_table", values, "uuid=?", new String[]{String.valueOf(placemarkId)});
            }
        } catch (final Exception e) {

        }
    }

    public synchronized void updatePlacemarkLocation(long placemarkId, double latitude, double longitude) {
        // Moves one placemark by overwriting both coordinate columns in one update.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("pla_latitude", latitude);
                values.put("pla_longitude", longitude);
                db.update("placemark_table", values, "uuid=?", new String[]{String.valueOf(placemarkId)});
            }
        } catch (final Exception e) {
        }
    }

    public synchronized boolean hasPlacemarkNearBy(final double latitude, double longitude, double radius) {
        // Finds the type 1 placemark nearest by the squared-degree order of getOrderByDistance and
        // returns true only if its true distance in metres is strictly below radius. With no type
        // 1 placemarks, or on any error, the answer is false.
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final String ORDER_BY = getOrderByDistance(latitude, longitude, false);
                cursor = db.query("placemark_table", new String[]{"pla_latitude", "pla_longitude"}, "pla_waypoint_type=?", new String[]{String.valueOf(1)}, null, null, ORDER_BY, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Location objects are used only for distanceTo, which measures metres on the
                    // WGS84 ellipsoid, so the provider name is left empty.
                    Location curLocation = new Location("");
                    curLocation.setLatitude(latitude);
                    curLocation.setLongitude(longitude);
                    Location placemakLocation = new Location("");
                    placemakLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("pla_latitude")));
                    placemakLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("pla_longitude")));
                    ret = (curLocation.distanceTo(placemakLocation) < radius);
                }
            }
        } catch (final Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public String getOrderByDistance(final double latitude, final double longitude, final boolean DESC) {
        // Builds an ORDER BY expression for the squared distance in degrees between each row and
        // the given point, with no square root or latitude scaling. For 48.2 and 16.37 it gives
        // ((48.2-pla_latitude)*(48.2-pla_latitude)+(16.37-pla_longitude)*(16.37-pla_longitude)),
        // with " DESC" appended when DESC is true. This method is pure and not synchronized.
        DecimalFormat formatter = new DecimalFormat("###.######");
        // US symbols force a dot as decimal separator whatever the device locale, since a comma
        // would split the SQL expression; the pattern keeps at most six fraction digits, so
        // 48.1234567 becomes 48.123457.
        final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        formatter.setDecimalFormatSymbols(dfs);
        return String.format("((%s-%s)*(%s-%s)+(%s-%s)*(%s-%s))%s",
                formatter.format(latitude), "pla_latitude", formatter.format(latitude), "pla_latitude",
                formatter.format(longitude), "pla_longitude", formatter.format(longitude), "pla_longitude",
                (DESC) ? " DESC" : ""
        );
    }

    public synchronized Cursor getPlacemarkDetail(final long placemarkId) {
        // Opens the full row of one placemark, positioned on it when found; the caller closes the
        // cursor, which is empty for an unknown id.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                ret = db.query("placemark_table", null, "uuid=?", new String[]{String.valueOf(placemarkId)}, null, null, null, "1");
                if (ret != null && ret.getCount() > 0) {
                    ret.moveToFirst();
                }
            }
        } catch (final Exception e) {
        }
        return ret;
    }

    public synchronized Cursor findPlacemark(double latitude, double longitude) {
        // Looks for the type 1 placemark closest to a tapped point within ±0.0001 degrees on each
        // axis, a box of about 11 m in latitude. StringBuilder.append(double) always writes a dot,
        // and the parentheses keep negative inputs valid, so -16.5 gives
        // abs(pla_longitude-(-16.5))<=0.0001. The cursor is positioned on the match, if any.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final StringBuilder WHERE_CLAUSE = new StringBuilder("pla_waypoint_type=1");
                WHERE_CLAUSE.append(" AND abs(pla_latitude-(")
                        .append(latitude)
                        .append("))<=0.0001 AND abs(pla_longitude-(")
                        .append(longitude)
                        .append("))<=0.0001");
                final String ORDER_BY = getOrderByDistance(latitude, longitude, false);
                ret = db.query("placemark_table", null, WHERE_CLAUSE.toString(), null, null, null, ORDER_BY, "1");
                if (ret != null && ret.getCount() > 0) {
                    ret.moveToFirst();
                }
            }
        } catch (final Exception e) {
        }
        return ret;
    }

    public synchronized LatLng getFirstPosition() {
        // Returns the coordinates of the first placemark that has both set, in whatever order
        // SQLite returns rows, or null when there is none.
        LatLng ret = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final String WHERE_CLAUSE = "pla_latitude IS NOT NULL AND pla_longitude IS NOT NULL";
                cursor = db.query("placemark_table", new String[]{"pla_latitude", "pla_longitude"}, WHERE_CLAUSE, null, null, null, null, "1");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ret = (!cursor.isNull(cursor.getColumnIndex("pla_latitude")) && !cursor.isNull(cursor.getColumnIndex("pla_longitude"))) ? new LatLng(cursor.getDouble(cursor.getColumnIndex("pla_latitude")), cursor.getDouble(cursor.getColumnIndex("pla_longitude"))) : null;
                }
            }
        } catch (final Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized Cursor searchPlacemark(final double latitude, double longitude, final String textToSearch) {
        // Matches the text anywhere in name, address, description or phone number and returns at
        // most the 10 nearest hits, ordered by squared degree distance to the given point.
        // Searching for cafe uses the pattern %cafe%, and since LIKE ignores ASCII case, Cafe also
        // matches.
        Cursor ret = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final String WHERE_CLAUSE = "pla_name LIKE ? OR pla_address LIKE ? OR pla_description LIKE ? OR pla_phoneNumber LIKE ?";
                final String pattern = "%" + textToSearch + "%";
                final String ORDER_BY = getOrderByDistance(latitude, longitude, false);
                ret = db.query("placemark_table", null, WHERE_CLAUSE, new String[]{pattern, pattern, pattern, pattern}, null, null, ORDER_BY, "10");
            }
        } catch (final Exception e) {
        }
        return ret;
    }

    public synchronized void loadPlacemarkMarkerList(List<PlacemarkMarker> list, boolean waipoint_only, final double minLatitude, final double minLongitude, final double maxLatitude, final double maxLongitude) {
        // Appends a PlacemarkMarker for each visible placemark inside the given box to the
        // caller's list without clearing it first. BETWEEN includes both ends and matches nothing
        // when the lower bound is greater than the upper one. Rows whose coordinates read as NULL
        // are skipped even when they fall in the range.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                final String WHERE_CLAUSE = (waipoint_only ? "" : "pla_waypoint_type='" + String.valueOf(1) + "' AND ") + "(pla_latitude BETWEEN ? AND ? ) AND (pla_longitude BETWEEN ? AND ? ) AND pla_show_pin_on_map=1";
                cursor = db.query("placemark_table", null, WHERE_CLAUSE, new String[]{String.valueOf(minLatitude).replace(",", "."), String.valueOf(maxLatitude).replace(",", "."), String.valueOf(minLongitude).replace(",", "."), String.valueOf(maxLongitude).replace(",", ".")}, null, null, null, String.valueOf(MAX_ROWS));
                while (cursor.moveToNext()) {
                    if (!cursor.isNull(cursor.getColumnIndex("pla_latitude")) && !cursor.isNull(cursor.getColumnIndex("pla_longitude"))) {
                        list.add(new PlacemarkMarker(cursor));
                    }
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
        // Applies any caller-built set of placemark columns to one row; the keys must be
        // placemark_table column names.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.update("placemark_table", values, "uuid=?", new String[]{String.valueOf(placemarkId)});
            }
        } catch (Exception e) {

        }
    }

    // Add/Update methods
    public synchronized void addFileOpen(FileOpen fileOpen) {
        // Gives the file a new random UUID string as its id, overwriting any id it had, and
        // inserts its row with fil_changed 0. insert reports failure by returning -1 rather than
        // throwing, so a failed insert leaves fileOpen carrying an id that exists in no row.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                fileOpen.setId(UUID.randomUUID().toString());
                ContentValues values = new ContentValues();
                values.put("fil_uri", fileOpen.getUriString());
                values.put("fil_type", fileOpen.getType().name());
                values.put("fil_changed", 0);
                values.put("fil_display", fileOpen.isDisplay());
                values.put("fil_name", fileOpen.getFileName());
                values.put("fil_href", fileOpen.getHref());
                values.put("fil_refresh_interval", fileOpen.getRefreshInterval());
                values.put("uuid", fileOpen.getId());


                db.insert("file_open_table", "fil_uri", values);
            }
        } catch (Exception e) {

        }
    }

    public synchronized void updateFileOpen(FileOpen fileOpen) {
        // Rewrites the stored fields of an existing file row by its id; fil_changed is left as it
        // is, so saving details does not mark the file changed.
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

                db.update("file_open_table", values, "uuid=?", new String[]{String.valueOf(fileOpen.getId())});

            }
        } catch (final Exception e) {

        }
    }

    public synchronized void updateFileOpenRefreshTime(Long id, long refreshTime) {
        // Stores refreshTime in the fil_refresh_interval column of the file with the given uuid.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("fil_refresh_interval", refreshTime);
                db.update("file_open_table", values, "uuid=?", new String[]{String.valueOf(id)});
            }
        } catch (final Exception e) {

        }
    }

    public synchronized long getFileHasActiveFeature() {
        // Orders visible containers by file, level and position and takes the first, so the result
        // is the smallest file uuid that has any visible container, or 0 when none is visible or
        // the query fails.
        long ret = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor c = db.query("container_table", new String[]{"con_file_uuid"}, "con_show_pin_on_map=1", null, null, null, "con_file_uuid,con_tree_level,con_tree_position", "1");
                if (c.moveToFirst()) {
                    ret = c.getInt(c.getColumnIndex("con_file_uuid"));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public synchronized void getFeatureIdPath(List<Long> idList, long featureId) {
        // Walks up the container tree from featureId and appends each ancestor id, nearest first,
        // until a parent of 0 or a missing row. For feature 12 under 7 under 5, where 5 has parent
        // 0, idList gains 7 and then 5; the feature itself is never added.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor c = db.query("container_table", new String[]{"con_parent_uuid"}, "uuid=?", new String[]{String.valueOf(featureId)}, null, null, null, "1");
                long parentId = 0;
                if (c.moveToFirst()) {
                    parentId = c.getInt(c.getColumnIndex("con_parent_uuid"));
                }
                c.close();
                if (parentId > 0) {
                    idList.add(parentId);
                    getFeatureIdPath(idList, parentId);
                }
            }
        } catch (Exception e) {
        }
    }

    public synchronized void addPolyline(long fileId, long placemarkId, List<LatLng> points) {
        // Stores the points as one string encoded by PolyUtil.encode, the form that writeGPXFromDb
        // later decodes. insertOrThrow raises on failure, but the exception is swallowed here, so
        // callers get no signal.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String coords_utf = PolyUtil.encode(points);
                ContentValues values = new ContentValues();
                values.put("line_file_uuid", fileId);
                values.put("line_placemark_uuid", placemarkId);
                values.put("line_coordinates", coords_utf);
                db.insertOrThrow("polyline_table", "line_placemark_uuid", values);
            }
        } catch (Exception e) {

        }
    }

    public synchronized void addPolygon(long fileId, long placemarkId, List<LatLng> points) {
        // A new polygon gets only an outer boundary; its inner boundary column is left out of the
        // insert.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String coords_utf = PolyUtil.encode(points);
                ContentValues values = new ContentValues();
                values.put("polygon_file_uuid", fileId);
                values.put("polygon_placemark_uuid", placemarkId);
                values.put("polygon_outerBoundary", coords_utf);
                db.insertOrThrow("polygon_table", "polygon_placemark_uuid", values);
            }
        } catch (Exception e) {

        }
    }

    public synchronized void updatePolygon(long polygonId, List<LatLng> points) {
        // Replaces the outer boundary of the polygon row with this uuid; the polygon id is the
        // row's own uuid, not the placemark's.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String coords_utf = PolyUtil.encode(points);
                ContentValues values = new ContentValues();
                values.put("polygon_outerBoundary", coords_utf);
                db.update("polygon_table", values, "uuid=?", new String[]{String.valueOf(polygonId)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized void updatePolyline(long polylineId, List<LatLng> points) {
        // Replaces the encoded coordinates of the polyline row with this uuid.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String coords_utf = PolyUtil.encode(points);
                ContentValues values = new ContentValues();
                values.put("line_coordinates", coords_utf);
                db.update("polyline_table", values, "uuid=?", new String[]{String.valueOf(polylineId)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized void updateTrack(long trackId, List<LatLng> path) {
        // Tracks are keyed by tra_id, while the other geometry tables use uuid.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String coords_utf = PolyUtil.encode(path);
                ContentValues values = new ContentValues();
                values.put("tra_coords", coords_utf);
                db.update("traking_table", values, "tra_id=?", new String[]{String.valueOf(trackId)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized Long addPlacemark(final ContentValues values) {
        // pla_file_uuid is read before the try, so a values set without that key makes the
        // unboxing throw out of this method instead of being swallowed. The placemark is placed in
        // the first visible container of its file, lowest level and position first, and gets
        // tree_level one deeper.
        Long ret = null;
        long fileId = values.getAsLong("pla_file_uuid");
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query("container_table", new String[]{"uuid", "con_tree_level"}, "con_file_uuid=? AND con_show_pin_on_map=1", new String[]{String.valueOf(fileId)}, null, null, "con_tree_level,con_tree_position", "1");
                // No visible container exists for the file, so a top-level container is created:
                // parent 0, level 0, type 1.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    ContentValues container_values = new ContentValues();
                    container_values.put("con_parent_uuid", 0L);
                    container_values.put("con_file_uuid", fileId);
                    container_values.put("con_tree_level", 0);
                    container_values.put("con_type", 1);
                    db.insert("container_table", "con_type", container_values);
                    // The second query drops the visibility condition, because the new row's
                    // con_show_pin_on_map is not set by this insert; it picks any container of the
                    // file.
                    cursor = db.query("container_table", new String[]{"uuid", "con_tree_level"}, "con_file_uuid=?", new String[]{String.valueOf(fileId)}, null, null, null, "1");
                }

                if (cursor.moveToFirst()) {
                    int treeLevel = cursor.getInt(cursor.getColumnIndex("con_tree_level"));
                    values.put("pla_parent_uuid", cursor.getLong(cursor.getColumnIndex("uuid")));
                    // The key is tree_level, not a pla_ prefixed name; if the table has no such
                    // column the insert fails and ret holds -1.
                    values.put("tree_level", treeLevel + 1);
                    cursor.close();
                    // Returns the new row id, -1 when the insert fails, or null when no container
                    // was found or an exception occurred.
                    ret = db.insert("placemark_table", "pla_name", values);
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized Long addFeature(final long fileId, final long parentFolderId, final String folderName) {
        // Inserts a new folder as the last child of parentFolderId and returns its row id, or null
        // when the parent does not exist. Positions count through the file's folder list in
        // display order, so the new row goes after the parent's whole subtree and every later row
        // of the file moves down by one.
        Long ret = null;

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query("container_table", null, "uuid=?", new String[]{String.valueOf(parentFolderId)}, null, null, null, "1");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    final int treeLevel = cursor.getInt(cursor.getColumnIndex("con_tree_level"));
                    final boolean treeExpanded = (cursor.getInt(cursor.getColumnIndex("con_tree_expanded")) == 1);
                    final int treePosition = cursor.getInt(cursor.getColumnIndex("con_tree_position"));
                    cursor.close();

                    // The insertion point is the position of the parent's deepest last descendant,
                    // or the parent's own position when it has no children: a parent at 3 whose
                    // last descendant sits at 6 puts the new folder at 7.
                    int maxPosition = getMaxPositionOfChild(db, parentFolderId);
                    maxPosition = (maxPosition > treePosition) ? maxPosition : treePosition;

                    // Makes room for the new folder: with maxPosition 6, the rows of this file at
                    // 7, 8 and beyond move to 8, 9 and so on, so no two folders share position 7.
                    final String SQL = "UPDATE container_table SET con_tree_position=con_tree_position+1 WHERE con_file_uuid=" + String.valueOf(fileId) + " AND con_tree_position>" + String.valueOf(maxPosition);
                    db.execSQL(SQL);

                    ContentValues values = new ContentValues();
                    values.put("con_parent_uuid", parentFolderId);
                    values.put("con_tree_position", maxPosition + 1);
                    values.put("con_name", folderName);
                    values.put("con_file_uuid", fileId);
                    values.put("con_tree_level", treeLevel + 1);
                    // The new folder is listed at once only when its parent is expanded; Android
                    // stores the boolean as 1 or 0.
                    values.put("con_tree_show", treeExpanded);
                    values.put("con_type", 2);
                    ret = db.insert("container_table", "con_type", values);
                }
            }
        } catch (Exception e) {
        }

        return ret;
    }

    // follows the last child of each level down the tree and returns the highest position found
    private int getMaxPositionOfChild(SQLiteDatabase db, long parentId) {
        int maxPosition = 0;
        try {
            // With LIMIT 1 and descending position, each cursor holds at most the last child of
            // the current node, so the loop runs once per level and stops at the first node
            // without children. For parent 5 with last child 9 at position 6, whose last child 12
            // sits at 8, the result is 8; a parent without children gives 0.
            Cursor cursor = db.query("container_table", new String[]{"uuid", "con_tree_position"}, "con_parent_uuid=?", new String[]{String.valueOf(parentId)}, null, null, "con_tree_position DESC", "1");
            long child_id = 0;
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex("con_tree_position")) > maxPosition) {
                    maxPosition = cursor.getInt(cursor.getColumnIndex("con_tree_position"));
                }
                child_id = cursor.getLong(cursor.getColumnIndex("uuid"));
                // The cursor is closed and replaced inside the loop, so moveToNext on the next
                // pass reads the new query for the child just found.
                cursor.close();
                cursor = db.query("container_table", new String[]{"uuid", "con_tree_position"}, "con_parent_uuid=?", new String[]{String.valueOf(child_id)}, null, null, "con_tree_position DESC", "1");
            }
            cursor.close();
        } catch (Exception e) {

        }
        return maxPosition;
    }

    public synchronized int getNumOfPlacemark(long fileId) {
        // Counts the placemarks of one file by fetching their uuids; 0 also stands for a failed
        // query.
        int ret = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query("placemark_table", new String[]{"uuid"}, "pla_file_uuid=?", new String[]{String.valueOf(fileId)}, null, null, null);
                ret = cursor.getCount();
                cursor.close();
            }

        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized int getNumOfLines(long fileId) {
        // Counts polyline rows of one file through line_file_uuid.
        int ret = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query("polyline_table", new String[]{"uuid"}, "line_file_uuid=?", new String[]{String.valueOf(fileId)}, null, null, null);
                ret = cursor.getCount();
                cursor.close();
            }

        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized int getNumOfAreas(long fileId) {
        // Counts polygon rows of one file through polygon_file_uuid.
        int ret = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                Cursor cursor = db.query("polygon_table", new String[]{"uuid"}, "polygon_file_uuid=?", new String[]{String.valueOf(fileId)}, null, null, null);
                ret = cursor.getCount();
                cursor.close();
            }

        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized void removePlacemark(final Long id) {
        // Deletes the placemark and its polyline, polygon and track rows, keyed by the placemark
        // id in each table. Image rows of the placemark are left in image_table.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("placemark_table", "uuid=?", new String[]{String.valueOf(id)});
                db.delete("polyline_table", "line_placemark_uuid=?", new String[]{String.valueOf(id)});
                db.delete("polygon_table", "polygon_placemark_uuid=?", new String[]{String.valueOf(id)});
                db.delete("traking_table", "tra_placemark_id=?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized List<String> getCustomIcons() {
        // Grouping by href returns each distinct local icon path once, at most 100 of them, in the
        // form stored by updatePlacemarkIcon and updateFileOpenIcon.
        List<String> ret = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor c = db.query("placemark_table", new String[]{"pla_style_icon_href"}, "pla_style_icon_href LIKE 'file://%'", null, "pla_style_icon_href", null, null, "100");
                while (c.moveToNext()) {
                    ret.add(getValue(c, "pla_style_icon_href"));
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized Cursor getImageListCursor(long placemarkId) {
        // All image rows of one placemark; the caller closes the cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("image_table", null, "img_placemark_uuid=?", new String[]{
                        String.valueOf(placemarkId)}, null, null, null);
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    public synchronized long addImage(long fileId, long placemarkId, String file, String thumb) {
        // Returns the new image row id, -1 when the insert fails, or 0 when the database cannot be
        // opened or an exception occurs.
        Long ret = 0L;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("img_file_uuid", fileId);
                values.put("img_placemark_uuid", placemarkId);
                values.put("img_file", file);
                values.put("img_thumb", thumb);
                ret = db.insert("image_table", "img_file_uuid", values);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    public synchronized void removeImageOfFileOpen(long fileId) {
        // Removes every image row linked to the file, whatever placemark it belongs to.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("image_table", "img_file_uuid=?", new String[]{String.valueOf(fileId)});
            }

        } catch (Exception e) {

        }
    }

    public synchronized void removeImageOfPlacemark(long markId) {
        // Removes every image row linked to the placemark.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("image_table", "img_placemark_uuid=?", new String[]{String.valueOf(markId)});
            }

        } catch (Exception e) {

        }
    }

    public synchronized void removeImage(long id) {
        // Removes a single image row by its own uuid.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("image_table", "uuid=?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized void clearData(FileOpen fileOpen) {
        // Removes one file and everything keyed by its id from six tables: the file row,
        // containers, placemarks, polylines, polygons and tracks. Image rows, WMS layers and
        // schemas are not touched. The deletes are not in a transaction, so an error stops partway
        // with earlier tables already cleared.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("file_open_table", "uuid=?", new String[]{String.valueOf(fileOpen.getId())});
                db.delete("container_table", "con_file_uuid=?", new String[]{String.valueOf(fileOpen
                        .getId())});
                db.delete("placemark_table", "pla_file_uuid=?", new String[]{String.valueOf(fileOpen
                        .getId())});
                db.delete("polyline_table", "line_file_uuid=?", new String[]{String.valueOf(fileOpen
                        .getId())});
                db.delete("polygon_table", "polygon_file_uuid=?", new String[]{String.valueOf(fileOpen
                        .getId())});
                db.delete("traking_table", "tra_file_id=?", new String[]{String.valueOf(fileOpen.getId
                        ())});
            }
        } catch (final Exception e) {

        }
    }

    public synchronized void deleteFeature(final long folderId) {
        // Deletes a folder, the placemarks directly in it together with their geometry, and then
        // each subfolder by recursion. The folder row goes first; its children are still found
        // afterwards because they are matched on con_parent_uuid, not through the deleted row.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("container_table", "uuid=?", new String[]{String.valueOf(folderId)});
                List<Long> temp = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = db.query("placemark_table", null, "pla_parent_uuid=?", new String[]{String.valueOf(folderId)}, null, null, null);
                    while (cursor.moveToNext()) {
                        temp.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                for (Long placemark : temp) {
                    // removePlacemark re-enters the helper's lock on the same thread, so each
                    // placemark is deleted with its polyline, polygon and track rows.
                    removePlacemark(placemark);
                }

                temp = new ArrayList<>();
                cursor = null;
                try {
                    cursor = db.query("container_table", null, "con_parent_uuid=?", new String[]{String.valueOf(folderId)}, null, null, null);
                    while (cursor.moveToNext()) {
                        temp.add(cursor.getLong(cursor.getColumnIndex("uuid")));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                for (Long subfolder : temp) {
                    deleteFeature(subfolder);
                }
            }

        } catch (Exception e) {

        }
    }

    public synchronized void clearData() {
        // Empties the file, container, placemark and geometry tables for all files; images, WMS
        // layers, schemas and the fileChangedList cache are left as they are.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("file_open_table", null, null);
                db.delete("container_table", null, null);
                db.delete("placemark_table", null, null);
                db.delete("polyline_table", null, null);
                db.delete("polygon_table", null, null);
                db.delete("traking_table", null, null);
            }

        } catch (Exception e) {

        }
    }

    public synchronized void addWMSLayer(WMSLayerGroup layerGroup, List<WMSLayer> list) {
        // Stores a WMS group and its layers in one transaction: the group row gets wms_parent_id
        // 0, and each layer points to the group's new row id. Empty or null input writes nothing.
        // An exception skips setTransactionSuccessful, so endTransaction rolls every row back.
        try {
            if (layerGroup != null && list != null && list.size() > 0) {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null) {
                    db.beginTransaction();
                    try {
                    ContentValues values = new ContentValues();
                    values.put("wms_parent_id", 0);
                    values.put("wms_layer_abstract", layerGroup.getLayerAbstract());
                    values.put("wms_layer_title", layerGroup.getLayerTitle());
                    values.put("wms_layer_name", layerGroup.getLayerName());
                    values.put("wms_display", 0);
                    long parent_id = db.insert("wms_layer_table", "wms_layer_title", values);
                    for (WMSLayer layer : list) {
                        layer.setParentId(parent_id);
                        values.clear();
                        values.put("wms_parent_id", parent_id);
                        values.put("wms_layer_abstract", layer.getLayerAbstract());
                        values.put("wms_layer_title", layer.getLayerTitle());
                        values.put("wms_map_url", layer.getMapUrl());
                        values.put("wms_version", layer.getVersion());
                        values.put("wms_format", layer.getFormat());
                        values.put("wms_layer_name", layer.getLayerName());
                        values.put("wms_style_name", layer.getStyleName());
                        values.put("wms_projection", layer.getProjection().name());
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
                        // Ids are written into the layer objects as each row goes in, before the
                        // commit, so after a rollback the objects still carry ids of rows that no
                        // longer exist.
                        layer.setId(db.insert("wms_layer_table", "wms_layer_name", values));
                    }

                    db.setTransactionSuccessful();
                    } finally {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    }

                }
            }
        } catch (final Exception e) {

        }
    }

    public synchronized List<WMSLayer> getDisplayedWMSLayer() {
        // Returns only layer rows, those with a nonzero parent, whose display flag is 1. NULL
        // bounds are passed as 0, and hasBound is true only when all four are present, so a layer
        // with one missing bound is treated as having none.
        List<WMSLayer> ret = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("wms_layer_table", null, "wms_display=1 AND wms_parent_id!=0", null,
                        null, null, null);
                while (cursor.moveToNext()) {
                    WMSLayer layer = new WMSLayer(
                            cursor.getLong(cursor.getColumnIndex("_id")),
                            cursor.getString(cursor.getColumnIndex("wms_layer_title")),
                            cursor.getString(cursor.getColumnIndex("wms_map_url")),
                            cursor.getString(cursor.getColumnIndex("wms_version")),
                            cursor.getString(cursor.getColumnIndex("wms_format")),
                            cursor.getString(cursor.getColumnIndex("wms_layer_name")),
                            cursor.getString(cursor.getColumnIndex("wms_style_name")),
                            cursor.getString(cursor.getColumnIndex("wms_projection")),
                            (!cursor.isNull(cursor.getColumnIndex("wms_minx"))) ? cursor.getDouble(cursor.getColumnIndex("wms_minx")) : 0,
                            (!cursor.isNull(cursor.getColumnIndex("wms_miny"))) ? cursor.getDouble(cursor.getColumnIndex("wms_miny")) : 0,
                            (!cursor.isNull(cursor.getColumnIndex("wms_maxx"))) ? cursor.getDouble(cursor.getColumnIndex("wms_maxx")) : 0,
                            (!cursor.isNull(cursor.getColumnIndex("wms_maxy"))) ? cursor.getDouble(cursor.getColumnIndex("wms_maxy")) : 0);
                    layer.setHasBound((!cursor.isNull(cursor.getColumnIndex("wms_minx")) &&
                            !cursor.isNull(cursor.getColumnIndex("wms_miny")) &&
                            !cursor.isNull(cursor.getColumnIndex("wms_maxx")) &&
                            !cursor.isNull(cursor.getColumnIndex("wms_maxy"))));
                    layer.setParentId(cursor.getLong(cursor.getColumnIndex("wms_parent_id")));
                    layer.setLayerAbstract(cursor.getString(cursor.getColumnIndex("wms_layer_abstract")));
                    layer.setDisplay(cursor.getInt(cursor.getColumnIndex("wms_display")) == 1);
                    layer.setWidth(cursor.getInt(cursor.getColumnIndex("wms_width")));
                    layer.setHeight(cursor.getInt(cursor.getColumnIndex("wms_height")));
                    layer.setProjName(cursor.getString(cursor.getColumnIndex("wms_proj_name")));
                    ret.add(layer);
                }
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized boolean existWMSLayer() {
        // True when the table has any row, group or layer.
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("wms_layer_table", null, null, null,
                        null, null, null, "1");
                ret = cursor.moveToNext();
            }

        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    public synchronized Cursor getWMSLayerGroup() {
        // Group rows are exactly those with wms_parent_id 0; the caller closes the cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("wms_layer_table", null, "wms_parent_id=0", null,
                        null, null, null);
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    public synchronized Cursor getWMSLayerGroup(long id) {
        // Looks up one row by _id, whether group or layer.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("wms_layer_table", null, "_id=?", new String[]{String.valueOf(id)}, null,
                        null, null, "1");
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    public synchronized Cursor getWMSLayer(long parent_id) {
        // The layers of one group, in table order; the caller closes the cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("wms_layer_table", null, "wms_parent_id=?", new String[]{String.valueOf(parent_id)},
                        null, null, null);
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    public synchronized void updateWMSLayer(long parent_id, long layer_id, boolean display) {
        // With parent_id above 0 only the one layer is switched, and its group is then set to
        // displayed exactly when at least one of its layers is displayed. With parent_id 0 or
        // less, layer_id is taken as a group, and the group and all its layers get the same value.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("wms_display", (display) ? 1 : 0);
                if (parent_id > 0) {
                    db.update("wms_layer_table", values, "_id=?", new String[]{String.valueOf(layer_id)});
                } else {
                    db.update("wms_layer_table", values, "_id=? OR wms_parent_id=?", new String[]{String.valueOf(layer_id), String.valueOf(layer_id)});
                }
                if (parent_id > 0) {
                    Cursor cursor = db.query("wms_layer_table", new String[]{"_id"}, "wms_parent_id=? AND wms_display=1", new String[]{String.valueOf(parent_id)}, null, null, null);
                    values.clear();
                    if (cursor.getCount() > 0) {
                        values.put("wms_display", 1);
                    } else {
                        values.put("wms_display", 0);
                    }
                    db.update("wms_layer_table", values, "_id=?", new String[]{String.valueOf(parent_id)});
                }
            }

        } catch (Exception e) {

        }
    }

    public synchronized void removeWMSLayer(long layer_id) {
        // Deletes the row and every row whose parent it is, so removing a group removes its
        // layers, while removing a layer leaves its group in place.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("wms_layer_table", "_id=? OR wms_parent_id=?", new String[]{String.valueOf(layer_id), String.valueOf(layer_id)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized Cursor getSchemaDataCursor(long id) {
        // Looks up schema rows by uuid; the caller closes the cursor.
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("schemadata_table", null, "uuid=?", new String[]{String.valueOf(id)},
                        null, null, null);
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    public synchronized boolean schemaExists(String displayName) {
        // Compares the argument with the sch_name column; true when at least one row matches.
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                cursor = db.query("schemadata_table", null, "sch_name=?", new String[]{String.valueOf(displayName)},
                        null, null, null);
                ret = (cursor.getCount() > 0);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }
        return ret;
    }

    public synchronized List<SchemaDataItem> getSchemaItems() {
        // Returns only schema items whose sch_active is 1, in table order.
        List<SchemaDataItem> ret = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.query("schemadata_table", null,
                        "sch_active=?", new String[]{String.valueOf(1)}, null, null, null);
                while (cursor.moveToNext()) {
                    ret.add(new SchemaDataItem(getValueLong(cursor, "uuid"),
                            getValue(cursor, "sch_name"),
                            getValue(cursor, "sch_display_name"),
                            getValueInt(cursor, "sch_type"),
                            getValue(cursor, "sch_options"),
                            getValueBool(cursor, "sch_active")));
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized List<SchemaDataItem> getAllSchemaItems() {
        // Returns every schema item, active or not.
        List<SchemaDataItem> ret = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db != null) {
                Cursor cursor = db.query("schemadata_table", null,
                        null, null, null, null, null);
                while (cursor.moveToNext()) {
                    ret.add(new SchemaDataItem(getValueLong(cursor, "uuid"),
                            getValue(cursor, "sch_name"),
                            getValue(cursor, "sch_display_name"),
                            getValueInt(cursor, "sch_type"),
                            getValue(cursor, "sch_options"),
                            getValueBool(cursor, "sch_active")));
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized long putSchema(SchemaDataItem item) {
        // Updates the row when the item already has an id above 0 and returns that id; otherwise
        // it inserts and returns the new row id, -1 on insert failure. 0 comes back when the
        // database cannot be opened or an error occurs.
        long ret = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("sch_name", item.getName());
                values.put("sch_display_name", item.getDisplayName());
                values.put("sch_type", item.getDataType());
                values.put("sch_options", item.getOptions());
                values.put("sch_active", item.isActive());
                if (item.getId() > 0) {
                    db.update("schemadata_table", values, "uuid=?", new String[]{String.valueOf(item.getId
                            ())});
                    ret = item.getId();
                } else {
                    ret = db.insert("schemadata_table", "sch_name", values);
                }
            }
        } catch (Exception e) {

        }
        return ret;
    }

    public synchronized void removeSchema(long id) {
        // Deletes one schema definition by uuid; placemark extension data is not changed.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.delete("schemadata_table", "uuid=?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {

        }
    }

    public synchronized void updateExtendedData(long placemarkId, ExtendedData data) {
        // Stores the extended data as its text form, or NULL when it has no entries, so an emptied
        // set leaves no empty value in the row.
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                final ContentValues values = new ContentValues();

                if (data.size() > 0) {
                    values.put("pla_extensions", data.toString());
                } else {
                    values.putNull("pla_extensions");
                }
                db.update("placemark_table", values, "uuid=?", new String[]{String.valueOf(placemarkId)});
            }
        } catch (Exception e) {

        }
    }

    // Common
    private boolean hasValue(Cursor cursor, String name) {
        // getColumnIndex is looked up on every call; the helpers below assume the column is part
        // of the cursor's projection.
        return !cursor.isNull(cursor.getColumnIndex(name));
    }

    private String getValue(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    private long getValueLong(Cursor cursor, String name) {
        return cursor.getLong(cursor.getColumnIndex(name));
    }

    private int getValueInt(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    private double getValueDouble(Cursor cursor, String name) {
        return cursor.getDouble(cursor.getColumnIndex(name));
    }

    private boolean getValueBool(Cursor cursor, String name) {
        // Only a stored value of exactly 1 reads as true; every other value reads as false.
        return cursor.getInt(cursor.getColumnIndex(name)) == 1;
    }
}
