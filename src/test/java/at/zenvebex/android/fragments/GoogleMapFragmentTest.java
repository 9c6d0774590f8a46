/*
 * Hosts the map fragment in a fragment activity and feeds it through a KMLHelper. A KML string is
 * written to the files directory, registered and parsed into the helper's database. Once the
 * camera moves to bounds that cover the data, the fragment draws markers, polylines and polygons
 * on the GoogleMap. The tests then update, remove and hide single placemarks, group markers above
 * a maximum, route clicks to a recording callback, and show and drop KML layers saved through
 * KmlLayerItemUtils. Background tasks run inline, and idle() drains their results from the main
 * looper.
 */
package at.zenvebex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.ShadowXml;
import at.zenvebex.android.data.XMLHandleStatus;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlLayerItem;
import at.zenvebex.android.entity.KmlLayerItemUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The placemarks of open files and the KML overlay layers on the map stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class GoogleMapFragmentTest {

    /**
     * Start and Cafe lie close together and Far lies apart. Road is a line, Park is a ring of four
     * points, and Walk is a gx:Track, which is drawn as the second polyline.
     */
    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>"
            + "<Placemark><name>Start</name><Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Cafe</name><Point><coordinates>16.371,48.211,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Far</name><Point><coordinates>16.9,48.6,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Road</name><LineString><coordinates>16.37,48.21,0 16.40,48.22,0</coordinates></LineString></Placemark>"
            + "<Placemark><name>Park</name><Polygon><outerBoundaryIs><LinearRing>"
            + "<coordinates>16.3,48.1,0 16.4,48.1,0 16.4,48.2,0 16.3,48.1,0</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>"
            + "<Placemark><name>Walk</name><gx:Track><when>2020-01-01T10:00:00Z</when><when>2020-01-01T10:01:00Z</when>"
            + "<gx:coord>16.37 48.21 0</gx:coord><gx:coord>16.38 48.22 0</gx:coord></gx:Track></Placemark>"
            + "</Document></kml>";

    private FragmentActivity activity;
    private KMLHelper helper;
    private GoogleMapFragment fragment;
    private GoogleMap map;
    /**
     * Filled by recorder in the order the callbacks arrive.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // Background work runs at once; results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        helper = new KMLHelper(activity);
        fragment = new GoogleMapFragment();
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling lets the map setup posted to the main looper finish before getGoogleMap is read.
        shadowOf(Looper.getMainLooper()).idle();
        map = fragment.getGoogleMap();
        // The callback is set after setup, so only events caused by the test itself are recorded.
        fragment.setMapActionCallback(recorder);
    }

    @Test
    public void drawsUpdatesAndRemovesTheShapesOfAnOpenFile() throws Exception {
        open(KML);
        // Nothing is asserted before this, because the shapes are drawn only after the camera move
        // and idle.
        showVienna();

        assertEquals(Arrays.asList("Cafe", "Far", "Start"), titles(map.getMarkers()));
        assertEquals(2, map.getPolylines().size());
        assertEquals(1, map.getPolygons().size());
        // The closing point repeats the first, yet all four coordinates are kept.
        assertEquals(4, map.getPolygons().get(0).getPoints().size());

        ContentValues values = new ContentValues();
        values.put("pla_name", "Begin");
        values.put("pla_latitude", 48.3);
        long start = id("Start");
        // The database row changes first; only updateMarker makes the map show the new title Begin
        // and the latitude 48.3.
        helper.updatePlacemark(start, values);
        fragment.updateMarker(start);
        assertEquals(Arrays.asList("Begin", "Cafe", "Far"), titles(map.getMarkers()));
        assertEquals(48.3, fragment.findMarker(start).getPosition().latitude, 1e-9);

        // Removing Road drops one of the two polylines and leaves Walk on the map.
        fragment.removeMarker(id("Road"));
        fragment.removeMarker(id("Cafe"));
        assertEquals(1, map.getPolylines().size());
        assertEquals(Arrays.asList("Begin", "Far"), titles(map.getMarkers()));

        // Hidden placemarks leave the map on the next update; the others stay.
        values = new ContentValues();
        values.put("pla_show_pin_on_map", 0);
        helper.updatePlacemark(id("Park"), values);
        helper.updatePlacemark(id("Far"), values);
        // The update redraws from the database, so Cafe and Road, removed only from the map above,
        // come back, while Park and Far go.
        fragment.requestUpdateMaping();
        idle();
        assertEquals(0, map.getPolygons().size());
        assertEquals(Arrays.asList("Begin", "Cafe"), titles(map.getMarkers()));
        assertEquals(2, map.getPolylines().size());
    }

    @Test
    public void groupsMarkersAboveTheMaximumAndRoutesClicks() throws Exception {
        open(KML);
        // Set before the camera move, so the first draw already applies the maximum of 2.
        fragment.setMaximumShapes(2);
        showVienna();

        // Start and Cafe share a grid cell; Far stands alone. The maximum also caps the shapes.
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // The group is picked out by its snippet, so the test does not depend on the order in
        // which the map returns markers.
        Marker group = "MARKER_GROUPED".equals(markers.get(0).getSnippet()) ? markers.get(0) : markers.get(1);
        Marker far = markers.get(0) == group ? markers.get(1) : markers.get(0);
        assertEquals("Far", far.getTitle());
        assertEquals(2, map.getPolylines().size() + map.getPolygons().size());

        float zoom = map.getCameraPosition().zoom;
        map.getOnMarkerClickListener().onMarkerClick(group);
        // A click on a group zooms in by two levels, centred on the group, and sends no callback,
        // as the event list below shows.
        assertEquals(zoom + 2, map.getCameraPosition().zoom, 0.01);
        assertEquals(group.getPosition(), map.getCameraPosition().target);

        map.getOnMarkerClickListener().onMarkerClick(far);
        Polyline road = map.getPolylines().get(0);
        map.getOnPolylineClickListener().onPolylineClick(road);
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(1, 2));
        // The polyline's placemark id is looked up in the fragment's own id-to-polylines map, to
        // match the id the callback reported.
        assertEquals(Arrays.asList("placemark " + id("Far"), "polyline " + placemarkOf(road), "long 1.0,2.0"),
                events);
    }

    @Test
    public void showsTheSelectedKmlLayersAndTakesThemOffAgain() throws Exception {
        File shown = write("shown.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Folder>"
                + "<Placemark><name>Tower</name><Point><coordinates>2.29,48.86</coordinates></Point></Placemark>"
                + "<Placemark><name>Seine</name><MultiGeometry>"
                + "<LineString><coordinates>2.28,48.85 2.30,48.86 2.32,48.86</coordinates></LineString>"
                + "<Polygon><outerBoundaryIs><LinearRing><coordinates>2.3,48.8 2.4,48.8 2.4,48.9 2.3,48.8</coordinates></LinearRing></outerBoundaryIs>"
                + "<innerBoundaryIs><LinearRing><coordinates>2.33,48.83 2.34,48.83 2.34,48.84 2.33,48.83</coordinates></LinearRing></innerBoundaryIs>"
                + "</Polygon></MultiGeometry></Placemark>"
                + "<Placemark><name>Empty</name></Placemark></Folder></Document></kml>");
        // This layer is never drawn, because its item is unselected below.
        File hidden = write("hidden.kml", "<kml><Placemark><name>Hidden</name><Point><coordinates>1,1</coordinates></Point></Placemark></kml>");
        KmlLayerItem off = new KmlLayerItem("http://example.org/hidden.kml", hidden.getPath());
        off.setSelected(false);
        List<KmlLayerItem> layers = new ArrayList<KmlLayerItem>(Arrays.asList(
                new KmlLayerItem("http://example.org/shown.kml", shown.getPath()), off));
        // setupKmlLayer reads the layers back from what is saved here, so saving must come first.
        KmlLayerItemUtils.saveToFile(activity, layers);

        fragment.setupKmlLayer();

        // Empty has no geometry and adds nothing; Seine's MultiGeometry gives one three-point
        // polyline and one polygon.
        assertEquals(Arrays.asList("Tower"), titles(map.getMarkers()));
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        // The outer ring, not the hole.
        assertEquals(2.3, minLongitude(map.getPolygons().get(0)), 1e-9);
        // The camera goes to the first placemark of the first layer.
        assertEquals(new LatLng(48.86, 2.29), map.getCameraPosition().target);

        layers.get(0).setSelected(false);
        KmlLayerItemUtils.saveToFile(activity, layers);
        fragment.setupKmlLayer();
        // With every layer deselected, a second setupKmlLayer leaves no marker or shape.
        assertEquals(0, map.getMarkers().size() + map.getPolylines().size() + map.getPolygons().size());
    }

    private void showVienna() {
        // These bounds enclose all three points, including Far at 48.6, 16.9.
        fragment.moveCamera(new LatLngBounds(new LatLng(48.0, 16.0), new LatLng(48.7, 17.0)));
        idle();
    }

    private void idle() {
        // Idles for one second of simulated time, so work delayed after the camera move also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void open(String kml) throws Exception {
        File file = write("trip.kml", kml);
        FileOpen fileOpen = new FileOpen(file);
        helper.addFileOpen(fileOpen);
        // The entry must be registered with addFileOpen before openFile parses into it, and the
        // file's parent folder is passed along with the reader.
        helper.openFile(file.getParent(), new FileReader(file), fileOpen, new XMLHandleStatus());
    }

    private File write(String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Expects exactly one row with that name; with no row, reading column 0 would fail.
     */
    private long id(String name) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT _id FROM waypoint_table WHERE pla_name=?", new String[] {name});
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    /**
     * Returns -1 when no placemark owns the polyline.
     */
    private long placemarkOf(Polyline polyline) {
        for (int i = 0; i < GoogleMapFragment.getPolylines(fragment).size(); i++) {
            if (GoogleMapFragment.getPolylines(fragment).valueAt(i).contains(polyline)) {
                return GoogleMapFragment.getPolylines(fragment).keyAt(i);
            }
        }
        return -1;
    }

    private static double minLongitude(Polygon polygon) {
        // Starts at 180, the largest longitude, so any point lowers it.
        double min = 180;
        for (LatLng point : polygon.getPoints()) {
            min = Math.min(min, point.longitude);
        }
        return min;
    }

    /**
     * Sorted so that assertions do not depend on the map's marker order.
     */
    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Records long clicks, map clicks and placemark, polyline and polygon clicks, and ignores
     * camera and info window events.
     */
    private final GoogleMapFragment.MapActionCallback recorder = new GoogleMapFragment.MapActionCallback() {
        public void onMapLongClick(double lat, double lng) {
            events.add("long " + lat + "," + lng);
        }

        public void onMapClick(Marker marker, double lat, double lng) {
            events.add("map");
        }

        public void onMapCameraChanged(double lat, double lng, LatLngBounds bounds) {
        }

        public void onPlacemarkClick(double lat, double lng, Long placemarkId) {
            events.add("placemark " + placemarkId);
        }

        public void onInforWindowClick(double lat, double lng, Long placemarkId) {
        }

        public void onPolylineClick(Polyline polyline, Long placemarkId) {
            events.add("polyline " + placemarkId);
        }

        public void onPolygonClick(Polygon polygon, Long placemarkId) {
            events.add("polygon " + placemarkId);
        }
    };
}
