/*
 * Creates the package's native modules on a ReactApplicationContext under Robolectric, files them
 * by getName(), and calls them as JavaScript would: the KML/KMZ parser, the XML validator, the zip
 * integrity check, the incoming-file events, the offline tile provider and the gesture-navigation
 * setting. Answers arrive in a PromiseImpl. Parser calls are awaited with settle, which sleeps and
 * pumps the main looper; the other modules' answers are read as soon as the call returns. Parser
 * tests first create the tables with createParserTables, then read rows back with plain SQL
 * through KMLHelper. Emitted events are checked through the device event emitter's record, per
 * event name.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.TextUtils;

import at.zenvebex.android.data.ShadowXml;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.mapin.nativemodules.XMLValidator.XMLValidatorModule;
import at.zenvebex.mapin.nativemodules.fileintent.FileIntentModule;
import at.zenvebex.mapin.nativemodules.offlineTiles.OfflineTileProviderModule;
import at.zenvebex.mapin.nativemodules.parser.NativeAndroidParserModule;
import at.zenvebex.mapin.nativemodules.parser.data.KMLHelper;
import at.zenvebex.mapin.nativemodules.parser.data.tables.ContainerTable;
import at.zenvebex.mapin.nativemodules.parser.data.tables.FileOpenTable;
import at.zenvebex.mapin.nativemodules.parser.data.tables.PlacemarkTable;
import at.zenvebex.mapin.nativemodules.parser.data.tables.PolyLineTable;
import at.zenvebex.mapin.nativemodules.parser.data.tables.PolygonTable;
import at.zenvebex.mapin.nativemodules.parser.data.tables.TrakingTable;
import at.zenvebex.mapin.nativemodules.parser.entity.ExtendedDataItem;
import at.zenvebex.mapin.nativemodules.systemsettings.SystemSettingsModule;
import at.zenvebex.mapin.nativemodules.zip.ZipIntegrityModule;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does the React Native host's part: makes the package's modules on the stand-in context and calls
 * them as the front end does (the README's example).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class MapinReactPackageTest {

    /**
     * One Point placemark, Hut, and one LineString, Path, in a Document named Trip. Tests derive
     * variants by text replacement, e.g. Hut to Inn for the KMZ, so the two files together give
     * the names Hut, Inn, Path and Path.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trip</name>"
            + "<Placemark><name>Hut</name><Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Path</name><LineString><coordinates>16.36,48.20 16.38,48.21</coordinates></LineString></Placemark>"
            + "</Document></kml>";

    private ReactApplicationContext context;
    private DeviceEventManagerModule.RCTDeviceEventEmitter emitter;
    /**
     * Keyed by each module's getName(), the name the lookups below use; two modules with the same
     * name would leave only the later one.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();

    @Before
    public void setUp() {
        // JUnit makes a new test instance per test, so each test starts with a fresh context and
        // module map.
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        for (NativeModule module : new MapinReactPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        // Fetched once per test; assertions read from it what the modules emitted, by event name.
        emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @Test
    public void parserReadsKmlAndKmzIntoItsDatabase() throws Exception {
        // Runs before any parse, so the tables the assertions query already exist.
        createParserTables();
        NativeAndroidParserModule parser = (NativeAndroidParserModule) modules.get("NativeAndroidParser");
        String storedPath = context.getFilesDir().getPath();
        File kml = new File(context.getCacheDir(), "trip.kml");
        Files.write(kml.toPath(), KML.getBytes("UTF-8"));
        // Same document with Hut renamed Inn, packed as the only entry doc.kml, so rows from the
        // KMZ can be told from those of the KML.
        File kmz = zip("trip2.kmz", "doc.kml", KML.replace("Hut", "Inn").getBytes("UTF-8"));

        PromiseImpl kmlPromise = new PromiseImpl();
        parser.parseFileFromInternalPath(storedPath, kml.getPath(), kmlPromise);
        // Each parse is settled before the next starts, so the two imports never run side by side.
        settle(kmlPromise);
        PromiseImpl kmzPromise = new PromiseImpl();
        parser.parseFileFromInternalPath(storedPath, kmz.getPath(), kmzPromise);
        settle(kmzPromise);

        assertEquals(true, kmlPromise.getValue());
        assertEquals(true, kmzPromise.getValue());
        assertFalse(emitter.getEmitted("onOpenFileProgress").isEmpty());
        // Sorted by the query: both files add a Path line, the KML adds Hut and the KMZ adds Inn.
        assertEquals(Arrays.asList("Hut", "Inn", "Path", "Path"), placemarkNames());

        PromiseImpl missing = new PromiseImpl();
        // A file that was never written must reject with FILE_OPEN_ERROR rather than resolve.
        parser.parseFileFromInternalPath(storedPath, new File(context.getCacheDir(), "none.kml").getPath(), missing);
        settle(missing);
        assertEquals("FILE_OPEN_ERROR", missing.getCode());
    }

    @Test
    public void parserProgressOfALargeKmlEndsAt100() throws Exception {
        createParserTables();
        // Keeps the header and both original placemarks but drops the closing tags, so the added
        // stops land inside the Document.
        StringBuilder kml = new StringBuilder(KML.substring(0, KML.indexOf("</Document>")));
        // Each stop adds about a hundred characters, so the loop ends after roughly two hundred
        // stops, once the text passes 22000 characters.
        for (int i = 0; kml.length() < 22000; i++) {
            kml.append("<Placemark><name>Stop ").append(i).append("</name><Point><coordinates>16.3")
                    .append(i).append(",48.2,0</coordinates></Point></Placemark>");
        }
        File file = new File(context.getCacheDir(), "long.kml");
        Files.write(file.toPath(), kml.append("</Document></kml>").toString().getBytes("UTF-8"));

        PromiseImpl promise = new PromiseImpl();
        ((NativeAndroidParserModule) modules.get("NativeAndroidParser"))
                .parseFileFromInternalPath(context.getFilesDir().getPath(), file.getPath(), promise);
        settle(promise);

        assertEquals(true, promise.getValue());
        List<Integer> progress = new ArrayList<>();
        // Every onOpenFileProgress payload is a map with an int progress.
        for (Object event : emitter.getEmitted("onOpenFileProgress")) {
            progress.add(((ReadableMap) event).getInt("progress"));
        }
        // Both checks are needed: the largest value shows progress never passes 100, and the last
        // shows it ends there. The whole list serves as the failure message.
        assertEquals(progress.toString(), 100, (int) Collections.max(progress));
        assertEquals(progress.toString(), 100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void aNetworkLinkKeepsItsOwnNameOffItsDocument() throws Exception {
        createParserTables();
        File file = new File(context.getCacheDir(), "feed.kml");
        // The NetworkLink sits in the Document after the placemarks and carries its own name,
        // Feed.
        Files.write(file.toPath(), KML.replace("</Document>", "<NetworkLink><name>Feed</name>"
                + "<Link><href>http://example.org/feed.kml</href></Link></NetworkLink></Document>").getBytes("UTF-8"));

        PromiseImpl promise = new PromiseImpl();
        ((NativeAndroidParserModule) modules.get("NativeAndroidParser"))
                .parseFileFromInternalPath(context.getFilesDir().getPath(), file.getPath(), promise);
        settle(promise);

        assertEquals(true, promise.getValue());
        // stringForQuery returns the first column of the first row; the document's container must
        // still be named Trip, not Feed.
        assertEquals("Trip", DatabaseUtils.stringForQuery(new KMLHelper(context).getReadableDatabase(),
                "SELECT con_name FROM container_table", null));
    }

    @Test
    public void aSchemaFieldsOptionsReadBackAsAList() {
        // Options are held as JSON array text; getOptionsList must give them back in the same
        // order.
        SchemaDataItem field = new SchemaDataItem(1, "level", "Level", 0, "[\"low\",\"high\"]", true);
        assertEquals(Arrays.asList("low", "high"), new ExtendedDataItem(field).getOptionsList());
    }

    @Test
    public void validatorAcceptsKmlAndRejectsBrokenKml() {
        XMLValidatorModule validator = (XMLValidatorModule) modules.get("XMLValidator");
        PromiseImpl valid = new PromiseImpl();
        validator.validateXML(KML, valid);
        PromiseImpl broken = new PromiseImpl();
        // Dropping the closing Document tag leaves an element unclosed, which must reject with
        // XML_VALIDATION_ERROR. Both promises are read right after the calls, with no settle.
        validator.validateXML(KML.replace("</Document>", ""), broken);

        assertEquals(true, valid.getValue());
        assertEquals("XML_VALIDATION_ERROR", broken.getCode());
    }

    @Test
    public void zipIntegrityFlagsTheDamagedEntry() throws Exception {
        // Entries are stored, not compressed, so the KML bytes lie in the file as written and can
        // be found by a text search.
        File file = zip("pack.kmz", "doc.kml", KML.getBytes("UTF-8"), "notes.txt", "intact notes".getBytes("UTF-8"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // ISO-8859-1 turns each byte into one char, so the string index equals the byte offset.
        // This overwrites the D of the first <Document>, which lies inside doc.kml's data, while
        // that entry's recorded CRC stays unchanged.
        bytes[new String(bytes, "ISO-8859-1").indexOf("<Document>") + 1] = 'X';
        Files.write(file.toPath(), bytes);

        PromiseImpl promise = new PromiseImpl();
        ((ZipIntegrityModule) modules.get("ZipIntegrity")).checkZipFileIntegrity(file.getPath(), promise);

        // One map per entry, in the zip's order, with its name and isCorrupt; only the altered
        // doc.kml must be flagged.
        ReadableArray entries = (ReadableArray) promise.getValue();
        assertEquals(2, entries.size());
        assertEquals("doc.kml", entries.getMap(0).getString("name"));
        assertTrue(entries.getMap(0).getBoolean("isCorrupt"));
        assertEquals("notes.txt", entries.getMap(1).getString("name"));
        assertFalse(entries.getMap(1).getBoolean("isCorrupt"));
    }

    @Test
    public void incomingFilesWaitUntilJavaScriptIsReady() {
        FileIntentModule fileIntent = (FileIntentModule) modules.get("FileIntentModule");
        // Both are sent before setJavaScriptReady, so nothing may reach the emitter yet.
        fileIntent.emitFilePathEvent("IncomingFile", "/cache/a.kml");
        fileIntent.emitFilePathEvent("IncomingFile", "/cache/b.kml");
        assertTrue(emitter.getEmitted("IncomingFile").isEmpty());

        fileIntent.setJavaScriptReady();

        // Only the latest pending path is emitted once JavaScript is ready; a.kml, sent earlier,
        // is dropped.
        assertEquals(Arrays.<Object>asList("/cache/b.kml"), emitter.getEmitted("IncomingFile"));
    }

    @Test
    public void offlineTileProviderOpensAMapRendersAndStops() throws Exception {
        // Resuming with a Robolectric activity gives the context a current activity before the
        // tile provider is used.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        OfflineTileProviderModule tiles = (OfflineTileProviderModule) modules.get("OfflineTileProvider");
        File map = new File(context.getCacheDir(), "small.map");
        // The fixture path is relative, so the test must run from the directory that holds
        // src/test/data.
        Files.copy(new File("src/test/data/small.map").toPath(), map.toPath());

        tiles.initTileProvider();
        PromiseImpl promise = new PromiseImpl();
        tiles.openMap(map.getPath(), promise);
        tiles.moveMapTo(48.205, 16.37, 14);

        ReadableMap bounds = (ReadableMap) promise.getValue();
        assertEquals(48.2, bounds.getDouble("minLat"), 1e-6);
        assertEquals(16.38, bounds.getDouble("maxLng"), 1e-6);
        assertEquals(48.205, bounds.getDouble("centerLat"), 1e-6);
        assertEquals(16.37, bounds.getDouble("centerLng"), 1e-6);
        assertTrue(initialized(tiles));
        // The opened map must hold a descriptor on the copied file, and stopping must release it.
        assertTrue(isOpen(map));

        // Stopped, the provider is gone and its map file closed until initTileProvider runs again.
        tiles.stopTileRendering();
        assertFalse(initialized(tiles));
        assertFalse("map file still open", isOpen(map));
        // Moving the map while stopped must not throw; a new initTileProvider then brings the
        // provider back.
        tiles.moveMapTo(48.205, 16.37, 14);
        tiles.initTileProvider();
        assertTrue(initialized(tiles));
    }

    @Test
    public void offlineTileProviderRejectsOpeningAMapBeforeItIsInitialized() {
        PromiseImpl promise = new PromiseImpl();
        ((OfflineTileProviderModule) modules.get("OfflineTileProvider")).openMap("src/test/data/small.map", promise);
        // Read at once: openMap before initTileProvider answers NOT_INITIALIZED without waiting.
        assertEquals("NOT_INITIALIZED", promise.getCode());
    }

    /**
     * Reads isTileProviderInitialized through a promise that must already be resolved when the
     * call returns.
     */
    private static boolean initialized(OfflineTileProviderModule tiles) {
        PromiseImpl promise = new PromiseImpl();
        tiles.isTileProviderInitialized(promise);
        return (Boolean) promise.getValue();
    }

    /** Whether this process holds the file open (its descriptors in /proc/self/fd). */
    private static boolean isOpen(File file) throws Exception {
        // The entries in /proc/self/fd link to resolved paths, so the file's path is resolved too
        // before comparing. This makes the check work only on Linux.
        Path path = file.toPath().toRealPath();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            // The listing also holds this directory stream's own descriptor; it points at the
            // directory, so it never matches.
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(path)) {
                        return true;
                    }
                } catch (IOException e) {
                    // closed while listed
                }
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void gestureNavigationIsReadFromTheWindowInsets() throws Exception {
        SystemSettingsModule settings = (SystemSettingsModule) modules.get("SystemSettings");
        try {
            // The module reads the current activity, so a new activity is resumed after each
            // change of bar.
            setNavigationBar("THREE_BUTTON_NAVIGATION"); // 48 dp: 144 px
            context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
            assertFalse(settings.isUsingGestureNavigation());

            setNavigationBar("GESTURAL_NAVIGATION"); // 24 dp: 72 px
            context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
            assertTrue(settings.isUsingGestureNavigation());
        } finally {
            // The system UI outlives this test, so the bar is reset even when an assertion fails.
            setNavigationBar("NO_NAVIGATION_BAR");
        }
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void buttonNavigationOnALowDensityScreenIsNotTakenForGestures() throws Exception {
        try {
            // At mdpi a dp is one pixel, so this 48 px three-button bar is smaller than the 72 px
            // gesture bar of the xxhdpi test, yet it must still count as buttons.
            setNavigationBar("THREE_BUTTON_NAVIGATION"); // 48 dp: 48 px
            context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
            assertFalse(((SystemSettingsModule) modules.get("SystemSettings")).isUsingGestureNavigation());
        } finally {
            setNavigationBar("NO_NAVIGATION_BAR");
        }
    }

    @Test
    public void gestureNavigationIsOffWithoutAnActivity() {
        // No onHostResume here, so there is no current activity and the answer must be false.
        assertFalse(((SystemSettingsModule) modules.get("SystemSettings")).isUsingGestureNavigation());
    }

    /** Robolectric's system UI keeps the kind of navigation bar in a class it does not make public. */
    private static void setNavigationBar(String kind) throws Exception {
        // kind must name a static field of SystemUi; its value is passed, typed as the nested
        // NavigationBarBehavior, to the default display's system UI.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"),
                "setNavigationBarBehavior", ClassParameter.from(Class.forName(systemUi.getName() + "$NavigationBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, kind)));
    }

    /** The front end makes the parser's tables; here from the column lists in parser/data/tables. */
    private void createParserTables() throws Exception {
        SQLiteDatabase db = new KMLHelper(context).getWritableDatabase();
        // Six tables, each built from the String constants of its class.
        for (Class<?> table : new Class<?>[]{FileOpenTable.class, ContainerTable.class, PlacemarkTable.class,
                PolyLineTable.class, PolygonTable.class, TrakingTable.class}) {
            List<String> columns = new ArrayList<>();
            // getFields lists public fields, inherited ones too. Every String constant except
            // TABLE_NAME becomes a column, and a value already taken is skipped, since SQLite
            // rejects a table with two columns of one name.
            for (Field field : table.getFields()) {
                if (field.getType() == String.class && !field.getName().equals("TABLE_NAME")
                        && !columns.contains((String) field.get(null))) {
                    columns.add((String) field.get(null));
                }
            }
            // Columns get no type, which SQLite allows; constants a and b in a table t would give
            // CREATE TABLE t (a,b).
            db.execSQL("CREATE TABLE " + table.getField("TABLE_NAME").get(null) + " (" + TextUtils.join(",", columns) + ")");
        }
    }

    private List<String> placemarkNames() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = new KMLHelper(context).getReadableDatabase()
                .rawQuery("SELECT pla_name FROM placemark_table ORDER BY pla_name", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    /** Runs the main looper until the module has answered, as the host's UI thread would. */
    private static void settle(PromiseImpl promise) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms, about 10 seconds. On timeout it returns quietly, and
        // the assertions then meet an unsettled promise. The sleep gives other threads time to
        // work; idle runs whatever they posted to the main looper.
        for (int i = 0; i < 1000 && !promise.isSettled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A zip of stored (uncompressed) entries, given as name, content, name, content, ... */
    private File zip(String fileName, Object... entries) throws Exception {
        File file = new File(context.getCacheDir(), fileName);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate name and bytes. An odd count makes entries[i + 1] run past the
            // end, and a wrong type fails the cast.
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = (byte[]) entries[i + 1];
                ZipEntry entry = new ZipEntry((String) entries[i]);
                CRC32 crc = new CRC32();
                crc.update(data);
                // ZipOutputStream refuses a STORED entry unless its size and CRC are set before
                // putNextEntry.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return file;
    }
}
