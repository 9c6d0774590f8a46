/*
 * Imports a GPX document into the app's SQLite tables. The constructor first inserts a root row
 * into feature_table for the opened file and then starts GpxParser with this object as both
 * listener and progress listener. Waypoints, tracks and routes each become a waypoint_table row
 * through insertPlacemark, with waypoint types 1, 4 and 2. Tracks also add a traking_table row
 * holding plain coordinate text, and routes add a polyline_table row holding PolyUtil-encoded
 * coordinates. insertPlacemark checks the shared XMLHandleStatus before every write, throws
 * SAXException to end parsing once a stop is requested, and counts imported placemarks.
 */
package at.zenvebex.android.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.gpx.data.GPXDocument;
import at.zenvebex.gpx.data.GPXRoute;
import at.zenvebex.gpx.data.GPXRoutePoint;
import at.zenvebex.gpx.data.GPXSegment;
import at.zenvebex.gpx.data.GPXTrack;
import at.zenvebex.gpx.data.GPXTrackPoint;
import at.zenvebex.gpx.data.GPXWayPoint;
import at.zenvebex.gpx.xml.GpxParser;
import at.zenvebex.gpx.xml.GpxParserHandler;

import java.io.Reader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.xml.sax.SAXException;

public class GPXHandle implements GpxParser.GpxParserListener, GpxParserHandler.GpxParserProgressListener {

    private SQLiteDatabase database;

    /**
     * Reused for every placemark; insertPlacemark clears it before filling it.
     */
    private ContentValues placemarkValues = new ContentValues();

    /**
     * polylineValues is not cleared between routes, but each route sets the same three keys, so
     * every insert carries only the current route's values.
     */
    private ContentValues polylineValues = new ContentValues();
    private ContentValues trackValues = new ContentValues();

    /**
     * US symbols force a dot as decimal separator whatever the device locale; up to six fraction
     * digits are kept and trailing zeros dropped, e.g. 16.3725981 gives "16.372598" and 48.2 gives
     * "48.2".
     */
    private DecimalFormat coordinateFormat = new DecimalFormat("###.######", DecimalFormatSymbols.getInstance(Locale.US));

    private FileOpen fileOpen;
    /**
     * Row id of the root feature; insertPlacemark stores it as pla_parent for every imported
     * placemark.
     */
    private long rootFeatureId;

    /**
     * Provides the stop flag and the import counter; insertPlacemark reads the flag while holding
     * this object's monitor.
     */
    private XMLHandleStatus handleStatus;

    public GPXHandle(SQLiteDatabase database, Reader inputStream, FileOpen fileOpen, XMLHandleStatus xmlHandleStatus) {
        this.database = database;
        this.fileOpen = fileOpen;

        // The root row uses parent 0 and tree level 0, and it must exist before parsing starts
        // because every placemark links to its id.
        ContentValues values = new ContentValues();
        values.put("fea_parent", 0); // Root....
        values.put("fea_type", 1);
        values.put("fea_file_id", fileOpen.getId());
        values.put("fea_tree_level", 0); // Root node
        values.put("fea_tree_position", 0);
        values.put("fea_tree_show", 1);
        // insertOrThrow throws on failure, so the parser is never started without a root row.
        rootFeatureId = database.insertOrThrow("feature_table", "fea_type", values);

        // Must be assigned before parse(), because insertPlacemark synchronizes on it during the
        // callbacks.
        this.handleStatus = xmlHandleStatus;

        // Start parser
        new GpxParser(inputStream, this, this).parse();
    }

    public void onGpxParseStarted() {
    }

    public void onGpxNewSegmentParsed(int i, GPXSegment segment) {
    }

    public void onGpxNewRoutePointParsed(int i, GPXRoutePoint routePoint) {
    }

    public void onGpxNewWayPointParsed(int i, GPXWayPoint wayPoint) throws SAXException {
        // The coordinates pass through floatValue, so only float precision is kept: about five
        // decimal places for values near 48.
        insertPlacemark(1, wayPoint.getName(), wayPoint.getDescription(), wayPoint.getLatitude().floatValue(), wayPoint.getLongitude().floatValue());
    }

    /**
     * Only the first segment is read. The placemark is placed at that segment's first point, or at
     * 0,0 when there is no point. Each point adds a line "lon lat 0.0", e.g. lat 48.2 and lon
     * 16.37 give "16.37 48.2 0.0\n".
     */
    public void onGpxNewTrackParsed(int i, GPXTrack track) throws SAXException {
        StringBuilder coordinates = new StringBuilder();
        double latitude = 0f, longitude = 0f;

        if (track.getSegments().size() > 0) {
            if (track.getSegments().get(0).getTrackPoints().size() > 0) {
                latitude = track.getSegments().get(0).getTrackPoints().get(0).getLatitude().floatValue();
                longitude = track.getSegments().get(0).getTrackPoints().get(0).getLongitude().floatValue();
            }

            for (GPXTrackPoint point : track.getSegments().get(0).getTrackPoints()) {
                coordinates.append(coordinateFormat.format(point.getLongitude()));
                coordinates.append(" ");
                coordinates.append(coordinateFormat.format(point.getLatitude()));
                coordinates.append(" 0.0\n");
            }
        }

        // The placemark is inserted first because its id is the tra_placemark_id foreign value of
        // the track row.
        long trackPlacemarkId = insertPlacemark(4, track.getName(), track.getUserDescription(), latitude, longitude);

        // trackValues is cleared so each track row carries only this track's values.
        trackValues.clear();
        trackValues.put("tra_placemark_id", trackPlacemarkId);
        placemarkValues.put("pla_waypoint_type", 4);
        trackValues.put("tra_coords", coordinates.toString());
        trackValues.put("tra_file_id", fileOpen.getId());
        database.insertOrThrow("traking_table", "tra_placemark_id", trackValues);
    }

    public void onGpxParseCompleted(GPXDocument parsedDocument) {
    }

    public void onGpxNewTrackPointParsed(int i, GPXTrackPoint trackPoint) {
    }

    /**
     * Every route point adds "lon,lat,0.0 ", e.g. two points give "16.37,48.2,0.0 16.38,48.21,0.0"
     * after trim. That string is encoded by PolyUtil before storage. A route without points is
     * placed at 0,0.
     */
    public void onGpxNewRouteParsed(int i, GPXRoute route) throws SAXException {
        StringBuilder coordinates = new StringBuilder();
        double latitude = 0f, longitude = 0f;

        if (route.getRoutePoints().size() > 0) {
            latitude = route.getRoutePoints().get(0).getLatitude().floatValue();
            longitude = route.getRoutePoints().get(0).getLongitude().floatValue();
        }

        for (GPXRoutePoint point : route.getRoutePoints()) {
            coordinates.append(coordinateFormat.format(point.getLongitude()));
            coordinates.append(",");
            coordinates.append(coordinateFormat.format(point.getLatitude()));
            coordinates.append(",0.0 ");
        }

        // Inserted before the polyline row because its id links the two rows.
        long routePlacemarkId = insertPlacemark(2, route.getName(), route.getUserDescription(), latitude, longitude);

        polylineValues.put("pol_placemark_id", routePlacemarkId);
        polylineValues.put("pol_coordinates", PolyUtil.encodeFromCoordinates(coordinates.toString().trim()).getCoordinates());
        polylineValues.put("pol_file_id", fileOpen.getId());
        database.insertOrThrow("polyline_table", "pol_placemark_id", polylineValues);
    }

    public void onGpxParseError(String s, String urlLoc, int numLine, int numColumn) {
    }

    /**
     * The stop check comes before any write, so once a stop is requested the next waypoint, track
     * or route raises SAXException and no further rows are added. The counter rises only after
     * insertOrThrow succeeds.
     */
    private long insertPlacemark(int waypoint_type, String name, String description, double latitude, double longitude) throws SAXException {
        synchronized (handleStatus) {
            if (handleStatus.isStopped()) {
                throw new SAXException("\nStop parsing by user");
            }
        }

        placemarkValues.clear();
        placemarkValues.put("pla_parent", rootFeatureId);
        placemarkValues.put("pla_file_id", fileOpen.getId());
        // Level 1 places every placemark directly below the level-0 root row.
        placemarkValues.put("tree_level", 1);
        placemarkValues.put("pla_waypoint_type", waypoint_type);
        placemarkValues.put("pla_name", name);
        placemarkValues.put("pla_description", description);
        placemarkValues.put("pla_latitude", latitude);
        placemarkValues.put("pla_longitude", longitude);
        // Altitude is always stored as 0; GPX elevation is not read.
        placemarkValues.put("pla_altitude", 0);
        long placemarkId = database.insertOrThrow("waypoint_table", "pla_parent", placemarkValues);
        handleStatus.setNumberOfPlacemarkImported(handleStatus.getNumberOfPlacemarkImported() + 1);
        return placemarkId;
    }
}
