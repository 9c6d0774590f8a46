/*
 * Robolectric tests run the file jobs (OpenFileOperator, SaveFileOperator, MergesFilesAsyncTask
 * and ExtractZipFileOperator) on files written to the activity's files directory, then read what
 * they left behind in KMLHelper's SQLite tables with raw SQL. Most jobs are started with execute,
 * waited on with get, and then the main looper is idled, so callbacks posted to the main thread
 * run before any assertion. Opens report through a Recorder, which keeps the FileOpen, the
 * imported count, the network links and the error message. Save tests clear the database, reopen
 * the saved file and compare sorted placemark names.
 */
package at.zenvebex.android.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.ShadowXml;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.mapext.SphericalUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The file jobs as the map screen runs them: open (KML, KMZ, GPX) into the database, save back,
 * merge, and a broken file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class FileJobsTest {

    /**
     * A document named "Trip" whose folder "Stops" holds four placemarks: a point with an
     * extended-data entry, a line that refers to the "red" style, a polygon ring and a gx:Track
     * with two timed coordinates.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">"
            + "<Document><name>Trip</name>"
            + "<Style id=\"red\"><LineStyle><color>ff0000ff</color><width>3</width></LineStyle></Style>"
            + "<Folder><name>Stops</name>"
            + "<Placemark><name>Start</name><ExtendedData><Data name=\"ticket\"><value>A12</value></Data></ExtendedData>"
            + "<Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Road</name><styleUrl>#red</styleUrl>"
            + "<LineString><coordinates>16.37,48.21,0 16.40,48.22,0</coordinates></LineString></Placemark>"
            + "<Placemark><name>Park</name><Polygon><outerBoundaryIs><LinearRing>"
            + "<coordinates>16.3,48.1,0 16.4,48.1,0 16.4,48.2,0 16.3,48.1,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
            + "<Placemark><name>Walk</name><gx:Track><when>2020-01-01T10:00:00Z</when><when>2020-01-01T10:01:00Z</when>"
            + "<gx:coord>16.37 48.21 0</gx:coord><gx:coord>16.38 48.22 0</gx:coord></gx:Track></Placemark>"
            + "</Folder></Document></kml>";

    /**
     * One waypoint, one route of two points and one track with a single segment of two points. The
     * creator attribute here differs from the one a save writes.
     */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
            + "<wpt lat=\"48.21\" lon=\"16.37\"><name>Hut</name></wpt>"
            + "<rte><name>Pass</name><rtept lat=\"48.21\" lon=\"16.37\"/><rtept lat=\"48.22\" lon=\"16.40\"/></rte>"
            + "<trk><name>Climb</name><trkseg><trkpt lat=\"48.21\" lon=\"16.37\"/><trkpt lat=\"48.22\" lon=\"16.38\"/></trkseg></trk>"
            + "</gpx>";

    private Activity activity;
    private KMLHelper helper;
    private File dir;

    @Before
    public void setUp() {
        // Every fixture file goes into dir, and extracted KMZ content goes into outputDir()
        // beneath it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new KMLHelper(activity);
        dir = activity.getFilesDir();
    }

    @Test
    public void opensKmlWithFoldersShapesTracksAndExtendedData() throws Exception {
        Recorder result = open(write("trip.kml", KML));

        assertNull(result.error);
        assertEquals(4, result.imported);
        assertEquals(Arrays.asList("Park", "Road", "Start", "Walk"), placemarkNames());
        // The document and folder names both land in feature_table, while the four placemarks go
        // to waypoint_table with one distinct type value each.
        assertEquals(Arrays.asList("Stops", "Trip"), column("SELECT fea_name FROM feature_table ORDER BY fea_name"));
        assertEquals(Arrays.asList("1", "2", "3", "4"), column("SELECT pla_waypoint_type FROM waypoint_table ORDER BY pla_waypoint_type"));
        assertEquals(1, count("polyline_table"));
        assertEquals(1, count("polygon_table"));
        assertEquals(1, count("traking_table"));
        String extensions = column("SELECT pla_extensions FROM waypoint_table WHERE pla_name='Start'").get(0);
        // The extended data is stored as text in pla_extensions, so the test only checks that it
        // contains both the data name and its value.
        assertTrue(extensions.contains("ticket") && extensions.contains("A12"));
    }

    @Test
    public void opensKmzAndExtractsTheImageItsStyleUses() throws Exception {
        String doc = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Style id=\"pin\"><IconStyle><Icon><href>images/pin.png</href></Icon></IconStyle></Style>"
                + "<Placemark><name>Cafe</name><styleUrl>#pin</styleUrl><Point><coordinates>16.37,48.21</coordinates></Point></Placemark>"
                + "</Document></kml>";
        File kmz = new File(dir, "city.kmz");
        // A KMZ built in place, with a doc.kml entry and a four-byte entry at the path the style's
        // icon href names.
        writeZip(new FileOutputStream(kmz), "doc.kml", doc.getBytes(StandardCharsets.UTF_8), "images/pin.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });

        Recorder result = open(kmz);

        assertNull(result.error);
        assertEquals(Arrays.asList("Cafe"), placemarkNames());
        // The archive is unpacked into a folder named after the file without ".kmz", and the
        // placemark's icon href is rewritten to the file URI of the extracted image.
        File image = new File(outputDir(), "city/images/pin.png");
        assertTrue(image.exists());
        assertEquals(Uri.fromFile(image).toString(), column("SELECT pla_stype_icon_href FROM waypoint_table").get(0));
    }

    @Test
    public void opensGpxWaypointsRoutesAndTracks() throws Exception {
        Recorder result = open(write("tour.gpx", GPX));

        assertNull(result.error);
        assertEquals(Arrays.asList("Climb", "Hut", "Pass"), placemarkNames());
        // GPX has no polygons, so these three placemarks produce only three type values, and the
        // single route and single track give one row each.
        assertEquals(Arrays.asList("1", "2", "4"), column("SELECT pla_waypoint_type FROM waypoint_table ORDER BY pla_waypoint_type"));
        assertEquals(1, count("polyline_table"));
        assertEquals(1, count("traking_table"));
    }

    @Test
    public void savesBackAsKmlOverALongerFile() throws Exception {
        // The original is longer than what is written back, so a save that leaves old bytes behind
        // shows.
        char[] padding = new char[5000];
        // The 5000-character comment makes the file on disk longer than anything the save writes
        // back.
        Arrays.fill(padding, 'x');
        File file = write("trip.kml", KML.replace("<Document>", "<!--" + new String(padding) + "--><Document>"));
        FileOpen fileOpen = open(file).fileOpen;

        save(fileOpen);

        String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // indexOf plus the length of "</kml>" must equal the file length; any old bytes left after
        // the closing tag would make the file longer.
        assertEquals(saved.length(), saved.indexOf("</kml>") + "</kml>".length());
        assertReopensWithSamePlacemarks(file);
    }

    @Test
    public void opensKmlPolygonHolesAndNetworkLinkNames() throws Exception {
        // The inner ring lies inside the outer one, so it is a hole in the polygon.
        String outer = "16.3,48.1 16.4,48.1 16.4,48.2 16.3,48.2 16.3,48.1";
        String inner = "16.33,48.13 16.36,48.13 16.36,48.16 16.33,48.16 16.33,48.13";
        Recorder result = open(write("park.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Doc</name>"
                + "<Placemark><name>Park</name><Polygon><outerBoundaryIs><LinearRing><coordinates>" + outer + "</coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>" + inner + "</coordinates></LinearRing></innerBoundaryIs></Polygon></Placemark>"
                + "<NetworkLink><name>Feed</name><Link><href>http://example.com/feed.kml</href></Link></NetworkLink></Document></kml>"));

        // The hole's area is taken off the outer ring's.
        double area = Double.parseDouble(column("SELECT pla_meansure_area FROM waypoint_table").get(0));
        // The stored area must equal the outer ring's area minus the hole's, both computed by
        // area(), within a tolerance of 100.
        assertEquals(area(outer) - area(inner), area, 100);
        // The link's name stays with the link, not the Document around it.
        assertEquals(Arrays.asList("Doc"), column("SELECT fea_name FROM feature_table"));
        // The network link's name comes back in the open callback's list, not in feature_table.
        assertEquals("Feed", result.networkLinks.get(0).getName());
    }

    @Test
    public void savesAKmlPlacemarkWithADateOnlyTimeStampAndTheOnesAfterIt() throws Exception {
        // The first placemark's timestamp has a date and no time; the second placemark checks that
        // writing goes on past it.
        File file = write("day.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Folder><name>Day</name>"
                + "<Placemark><name>Dated</name><TimeStamp><when>2024-05-01</when></TimeStamp><Point><coordinates>16.37,48.21</coordinates></Point></Placemark>"
                + "<Placemark><name>Next</name><Point><coordinates>16.38,48.22</coordinates></Point></Placemark></Folder></Document></kml>");

        save(open(file).fileOpen);

        // The saved file keeps the timestamp in its date-only form.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<when>2024-05-01</when>"));
        assertReopensWithSamePlacemarks(file);
        assertEquals(Arrays.asList("Dated", "Next"), placemarkNames());
    }

    @Test
    public void savesAsKmzUnderTheKmzName() throws Exception {
        FileOpen fileOpen = open(write("trip.kml", KML)).fileOpen;
        // Changing the type to KMZ before saving makes the save write a zip under the same base
        // name and point the FileOpen's URI at it.
        fileOpen.setType(FileOpen.TYPE.KMZ);

        save(fileOpen);

        File kmz = new File(dir, "trip.kmz");
        assertEquals(Uri.fromFile(kmz), fileOpen.getUri());
        ZipInputStream zip = new ZipInputStream(Files.newInputStream(kmz.toPath()));
        // The KML is written as the archive's first entry, "doc.kml".
        assertEquals("doc.kml", zip.getNextEntry().getName());
        zip.close();
        assertReopensWithSamePlacemarks(kmz);
    }

    @Test
    public void savesBackAsGpx() throws Exception {
        File file = write("tour.gpx", GPX);
        FileOpen fileOpen = open(file).fileOpen;

        save(fileOpen);

        // The written creator attribute shows the file was produced by the GPX writer and is not
        // the untouched fixture.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("creator=\"MAPin\""));
        assertReopensWithSamePlacemarks(file);
    }

    @Test
    public void opensGpxLinesUnderADecimalCommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // A locale whose decimal separator is a comma must not change how coordinates are read or
        // stored. The default is restored in finally, so later tests run under the usual locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            open(write("lines.gpx", "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                    + "<rte><rtept lat=\"48.25\" lon=\"16.5\"/><rtept lat=\"48.375\" lon=\"16.625\"/></rte>"
                    + "<trk><trkseg><trkpt lat=\"48.25\" lon=\"16.5\"/><trkpt lat=\"48.375\" lon=\"16.625\"/></trkseg></trk></gpx>"));
        } finally {
            Locale.setDefault(locale);
        }

        // Each point is stored as "lon lat 0.0" on its own line with '.' as the separator. These
        // values are exact in binary, so their string form is predictable.
        String line = "16.5 48.25 0.0\n16.625 48.375 0.0\n";
        assertEquals(line, column("SELECT tra_coords FROM traking_table").get(0));
        assertEquals(line, column("SELECT pol_coordinates FROM polyline_table").get(0));
    }

    @Test
    public void savingAGpxWritesOnlyItsOwnPlacemarks() throws Exception {
        File file = write("tour.gpx", GPX);
        FileOpen tour = open(file).fileOpen;
        // The KML's placemarks share the database with the GPX's; saving tour must write only its
        // own three.
        open(write("trip.kml", KML));

        save(tour);

        helper.clearData();
        assertNull(open(file).error);
        assertEquals(Arrays.asList("Climb", "Hut", "Pass"), placemarkNames());
    }

    @Test
    public void mergesKmlAndKmzIntoOneKml() throws Exception {
        // The escaped "&lt;" in the description checks that merging keeps markup escaped, so the
        // merged file parses back to "1 < 2".
        File first = write("a.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>A</name>"
                + "<Placemark><name>A1</name><description>1 &lt; 2</description><Point><coordinates>1,2</coordinates></Point></Placemark></Document></kml>");
        File second = new File(dir, "b.kmz");
        writeZip(new FileOutputStream(second), "doc.kml", KML.getBytes(StandardCharsets.UTF_8));
        File merged = new File(dir, "merged.kml");
        // A one-element array, because the anonymous callback can only write through an
        // effectively final local.
        final boolean[] completed = new boolean[1];

        MergesFilesAsyncTask task = new MergesFilesAsyncTask(activity, Arrays.asList(Uri.fromFile(first), Uri.fromFile(second)), merged,
                new MergesFilesAsyncTask.MergeFilesCallback() {
                    public void onMergeFilesCompleted() {
                        completed[0] = true;
                    }
                });
        task.execute();
        task.get();
        // get() waits for the background work; idling then runs the completion callback posted to
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed[0]);
        assertNull(open(merged).error);
        // The merged file holds A1 from the KML and the four placemarks of the KMZ's doc.kml.
        assertEquals(Arrays.asList("A1", "Park", "Road", "Start", "Walk"), placemarkNames());
        assertEquals("1 < 2", column("SELECT pla_description FROM waypoint_table WHERE pla_name='A1'").get(0));
    }

    @Test
    public void extractsAZipIntoAFolder() throws Exception {
        File zip = new File(dir, "maps.zip");
        writeZip(new FileOutputStream(zip), "doc.kml", KML.getBytes(StandardCharsets.UTF_8), "images/pin.png", new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        final boolean[] completed = new boolean[1];
        ExtractZipFileOperator.ExtractZipFileCallback callback = new ExtractZipFileOperator.ExtractZipFileCallback() {
            public void onExtractZipFileCompleted() {
                completed[0] = true;
            }
        };

        // The output directory is passed as a path string with a trailing separator.
        ExtractZipFileOperator operator = new ExtractZipFileOperator(callback, zip.getPath(), outputDir().getPath() + File.separator);
        operator.execute();
        operator.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed[0]);
        // The extracted doc.kml must match the source byte for byte, and the image entry keeps its
        // four bytes.
        assertEquals(KML, new String(Files.readAllBytes(new File(outputDir(), "doc.kml").toPath()), StandardCharsets.UTF_8));
        assertEquals(4, new File(outputDir(), "images/pin.png").length());
    }

    @Test
    public void brokenFiles() throws Exception {
        // A KMZ cut off inside its entry fails the open.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        writeZip(zip, "doc.kml", KML.getBytes(StandardCharsets.UTF_8));
        File kmz = new File(dir, "cut.kmz");
        // Only the first half of the archive's bytes are written, so the entry and the zip's
        // central directory are cut off.
        Files.write(kmz.toPath(), Arrays.copyOf(zip.toByteArray(), zip.size() / 2));

        Recorder failed = open(kmz);

        assertNotNull(failed.error);

        // A KML that breaks off fails with the parser's message and keeps the placemarks read
        // before the break; the unfinished one has no position and is dropped.
        helper.clearData();
        // The file stops inside the second placemark's name.
        Recorder partial = open(write("cut.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Kept</name><Point><coordinates>1,2</coordinates></Point></Placemark>"
                + "<Placemark><name>Lost"));

        // The error text is the XML parser's own message, passed on unchanged.
        assertEquals("XML document structures must start and end within the same entity.", partial.error);
        assertEquals(Arrays.asList("Kept"), placemarkNames());

        // A merge with a file that breaks off leaves no merged file and reports no completion.
        File merged = new File(dir, "merged.kml");
        final boolean[] completed = new boolean[1];
        // The second input is the broken cut.kml written above, so the merge fails partway.
        MergesFilesAsyncTask task = new MergesFilesAsyncTask(activity, Arrays.asList(Uri.fromFile(write("a.kml", KML)),
                Uri.fromFile(new File(dir, "cut.kml"))), merged, new MergesFilesAsyncTask.MergeFilesCallback() {
                    public void onMergeFilesCompleted() {
                        completed[0] = true;
                    }
                });
        task.execute();
        // Polls the status instead of calling get(). With Android's AsyncTask the status turns
        // FINISHED only in a step posted to the main thread, so each round idles the looper. The
        // wait lasts at most 500 rounds of 10 ms.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // The merge did not complete and left no merged file behind.
        assertFalse(completed[0]);
        assertFalse(merged.exists());
    }

    @After
    public void tearDown() {
        // Closes the database helper after each test.
        helper.close();
    }

    /**
     * Records the sorted placemark names, empties the database and reopens the file; the same
     * names must come back with no error.
     */
    private void assertReopensWithSamePlacemarks(File file) throws Exception {
        List<String> before = placemarkNames();
        helper.clearData();

        assertNull(open(file).error);
        assertEquals(before, placemarkNames());
    }

    /**
     * Opens the file with outputDir() as the place for extracted content and waits for the open to
     * finish. The Recorder is both the callback and the returned result.
     */
    private Recorder open(File file) throws Exception {
        Recorder recorder = new Recorder();
        recorder.fileOpen = new FileOpen(file);
        OpenFileOperator operator = new OpenFileOperator(activity, helper, outputDir().getAbsolutePath(), recorder.fileOpen, recorder);
        operator.execute();
        operator.get();
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    /**
     * Runs a save with true as the fourth argument. The assertion fails the test if the completion
     * callback did not run, for example after a cancel.
     */
    private void save(FileOpen fileOpen) throws Exception {
        final boolean[] completed = new boolean[1];
        SaveFileOperator operator = new SaveFileOperator(activity, helper, fileOpen, true, new SaveFileOperator.SaveFileCallback() {
            public void onSaveFileCompleted(FileOpen saved) {
                completed[0] = true;
            }

            public void onSaveFileCanceled(FileOpen saved) {
            }
        });
        operator.execute();
        operator.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed[0]);
    }

    private static double area(String coordinates) {
        // Turns the coordinate string into points with PolyUtil and lets SphericalUtil compute the
        // area, the same measure the stored area is compared with.
        return SphericalUtil.computeArea(PolyUtil.encodeFromCoordinates(coordinates).getPoints());
    }

    private File outputDir() {
        return new File(dir, "out");
    }

    private File write(String name, String content) throws Exception {
        File file = new File(dir, name);
        // Writes the content as UTF-8, replacing any file with that name.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * entries alternate entry name (String) and content (byte[]); an odd count would overrun the
     * array on its last index. Closing the zip also closes the stream passed in.
     */
    private static void writeZip(OutputStream out, Object... entries) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry((String) entries[i]));
            zip.write((byte[]) entries[i + 1]);
            zip.closeEntry();
        }
        zip.close();
    }

    private List<String> placemarkNames() {
        // Sorted, because row order in waypoint_table is not part of what is checked.
        List<String> names = column("SELECT pla_name FROM waypoint_table");
        Collections.sort(names);
        return names;
    }

    private int count(String table) {
        // Counts come back as the string in the single result row and are parsed as an integer.
        return Integer.parseInt(column("SELECT count(*) FROM " + table).get(0));
    }

    /**
     * Reads column 0 of every row as a string and closes the cursor before returning.
     */
    private List<String> column(String sql) {
        List<String> values = new ArrayList<String>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Only a failed open sets error, so a null error means the open did not report a failure.
     * imported and networkLinks are set only on completion.
     */
    private static class Recorder implements OpenFileOperator.OpenFileCallback {
        FileOpen fileOpen;
        int imported;
        List<KmlNetworkLink> networkLinks;
        String error;

        public void onOpenFileCompleted(FileOpen fileOpen, int placemarkImported, List<KmlNetworkLink> networkLinks) {
            imported = placemarkImported;
            this.networkLinks = networkLinks;
        }

        public void onOpenFileFailed(FileOpen fileOpen, String errorMessage, int placemarkImported) {
            error = errorMessage;
        }

        public void onOpenFileCanceled() {
        }
    }
}
