/*
 * Robolectric tests, with the ShadowXml shadow, print a GPXDocument through GPXFilePrinter and
 * then read the file back with GpxParser. A Collector serves as both of the parser's listeners,
 * logging its start, error and completion calls as strings and keeping the parsed tracks, routes
 * and waypoints. The first test builds a document, waits for the printer's started and completed
 * calls, and compares each field it parsed back with what went in. The second test feeds malformed
 * XML and checks the order of the calls and what was kept before the error.
 */
package at.zenvebex.gpx.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import at.zenvebex.android.data.ShadowXml;
import at.zenvebex.gpx.data.GPXDocument;
import at.zenvebex.gpx.data.GPXRoute;
import at.zenvebex.gpx.data.GPXRoutePoint;
import at.zenvebex.gpx.data.GPXSegment;
import at.zenvebex.gpx.data.GPXTrack;
import at.zenvebex.gpx.data.GPXTrackPoint;
import at.zenvebex.gpx.data.GPXWayPoint;
import at.zenvebex.gpx.xml.GpxParser;
import at.zenvebex.gpx.xml.GpxParserHandler;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class GPXFilePrinterTest {

    /**
     * TemporaryFolder supplies a new directory for each test and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Collects what GpxParser reports, as GPXHandle receives it. */
    private static class Collector implements GpxParser.GpxParserListener, GpxParserHandler.GpxParserProgressListener {
        final List<String> events = new ArrayList<String>();
        final List<GPXTrack> tracks = new ArrayList<GPXTrack>();
        final List<GPXRoute> routes = new ArrayList<GPXRoute>();
        final List<GPXWayPoint> wayPoints = new ArrayList<GPXWayPoint>();
        int trackPoints;

        public void onGpxParseStarted() { events.add("started"); }
        /**
         * Logs "completed null" when the parser hands over no document; otherwise it logs the
         * document's track count.
         */
        public void onGpxParseCompleted(GPXDocument doc) { events.add("completed " + (doc == null ? null : doc.getTracks().size() + " track")); }
        public void onGpxParseError(String type, String message, int line, int col) { events.add("error " + type + " line " + line); }
        public void onGpxNewTrackParsed(int count, GPXTrack track) { tracks.add(track); }
        public void onGpxNewRouteParsed(int count, GPXRoute route) { routes.add(route); }
        public void onGpxNewSegmentParsed(int count, GPXSegment seg) { }
        /**
         * Keeps only the latest count; after the six points of the first test it reads 6.
         */
        public void onGpxNewTrackPointParsed(int count, GPXTrackPoint point) { trackPoints = count; }
        public void onGpxNewRoutePointParsed(int count, GPXRoutePoint point) { }
        public void onGpxNewWayPointParsed(int count, GPXWayPoint point) { wayPoints.add(point); }
    }

    @Test
    public void printedFileParsesBackWithItsTracksRoutesAndPoints() throws Exception {
        GPXDocument doc = new GPXDocument();
        GPXWayPoint hut = new GPXWayPoint(47.0743f, 12.6939f);
        // The ampersand and angle brackets check that the printer escapes the name and the parser
        // turns it back into the same text.
        hut.setName("Hut & <Summit>");
        hut.setElevation(3454f);
        // A fixed millisecond timestamp, so the one read back can be compared with equals.
        hut.setTimeStamp(new Date(1588329000000L));
        doc.addWayPoint(hut);
        GPXTrack track = new GPXTrack();
        track.setName("Morning walk");
        for (int s = 0; s < 2; s++) {
            GPXSegment segment = new GPXSegment();
            for (int i = 0; i < 3; i++) {
                // Latitude is 48.2 + s + i*0.001 and longitude 16.37 + i*0.001; the last point
                // (s=1, i=2) is 49.202, 16.372, which the test checks later.
                segment.addTrackPoint(new GPXTrackPoint(48.2f + s + i * 0.001f, 16.37f + i * 0.001f));
            }
            track.addSegment(segment);
        }
        doc.addTrack(track);
        GPXRoute route = new GPXRoute();
        route.setName("Route");
        route.addRoutePoint(new GPXRoutePoint(46.5f, 15.5f));
        route.addRoutePoint(new GPXRoutePoint(46.6f, 15.6f));
        doc.addRoute(route);

        File file = new File(folder.getRoot(), "walk.gpx");
        final List<String> printed = new ArrayList<String>();
        new GPXFilePrinter(doc, file.getPath(), new GPXFilePrinter.GPXFilePrinterListener() {
            public void onGPXPrintStarted() { printed.add("started"); }
            public void onGPXPrintCompleted() { printed.add("completed"); }
            public void onGPXPrintError(String msg) { printed.add("error " + msg); }
        }).print();
        // Waits for both printer events, up to 500 rounds of 10 ms, idling the main looper each
        // round so callbacks posted there can run.
        for (int i = 0; i < 500 && printed.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[started, completed]", printed.toString());

        Collector parsed = new Collector();
        // parse() is called directly here and the results are checked right after it returns.
        new GpxParser(new FileReader(file), parsed, parsed).parse();

        assertEquals("[started, completed 1 track]", parsed.events.toString());
        assertEquals(1, parsed.wayPoints.size());
        GPXWayPoint readHut = parsed.wayPoints.get(0);
        assertEquals("Hut & <Summit>", readHut.getName());
        // A delta of 0 requires the float latitude and elevation to survive printing and parsing
        // exactly.
        assertEquals(47.0743f, readHut.getLatitude(), 0);
        assertEquals(3454f, readHut.getElevation(), 0);
        assertEquals(hut.getTimeStamp(), readHut.getTimeStamp());

        assertEquals(1, parsed.tracks.size());
        GPXTrack readTrack = parsed.tracks.get(0);
        assertEquals("Morning walk", readTrack.getName());
        assertEquals(2, readTrack.getSegments().size());
        assertEquals(6, parsed.trackPoints);
        GPXTrackPoint last = readTrack.getSegments().get(1).getTrackPoints().get(2);
        // The float sums only come close to the decimal values, so these checks allow a delta of
        // 1e-5.
        assertEquals(49.202f, last.getLatitude(), 1e-5f);
        assertEquals(16.372f, last.getLongitude(), 1e-5f);

        assertEquals(1, parsed.routes.size());
        assertEquals("Route", parsed.routes.get(0).getName());
        assertEquals(2, parsed.routes.get(0).getRoutePoints().size());
        assertEquals(15.6f, parsed.routes.get(0).getRoutePoints().get(1).getLongitude(), 0);
    }

    @Test
    public void malformedGpxReportsTheErrorThenCompletes() {
        Collector parsed = new Collector();
        // trk and trkseg are never closed before </gpx>, so the XML is malformed. The waypoint
        // before them is complete.
        new GpxParser(new StringReader("<gpx>\n<wpt lat=\"48.2\" lon=\"16.37\"><name>A</name></wpt>\n<trk><trkseg>\n</gpx>"),
                parsed, parsed).parse();

        // The waypoint parsed before the error is still reported, while the unfinished track is
        // not.
        assertEquals(1, parsed.wayPoints.size());
        assertTrue(parsed.tracks.isEmpty());
        assertEquals(3, parsed.events.size());
        assertEquals("started", parsed.events.get(0));
        assertTrue(parsed.events.get(1), parsed.events.get(1).startsWith("error SAXException line 3"));
        assertEquals("completed null", parsed.events.get(2));
    }
}
