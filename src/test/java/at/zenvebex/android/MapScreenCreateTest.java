/*
 * Drives the map screen through Robolectric to check how it creates content: the add menu's point,
 * photo point, line, area and GPS track, the drawing tools, and editing a stored line's shape.
 * Each test starts from openTrip, which writes a small KML file, opens it the way another app
 * would and centres the map on its point. Taps, long presses and GPS fixes are fed straight to the
 * map's listeners or the shadow location manager. settle must follow each action so posted work
 * and redraws have run before the test looks at the database, the map's shapes or the header text.
 * query, text, markerTitles and the shape lookups read the results back.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import at.zenvebex.android.data.Default;
import at.zenvebex.android.fragments.PopupMenuDialog;
import at.zenvebex.android.mapext.SphericalUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The map screen's jobs that create content: the add menu, a point, a photo
 * point, a line, an area, a GPS track, the drawing tools and editing the shape of a line. A KML
 * file handed in by a VIEW intent is open; the map looks at Vienna.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenCreateTest extends MapScreenTestBase {

    /**
     * One point and one two-vertex line. Later tests rely on the line's first vertex lying at
     * longitude 16.37, and on its coordinates coming back from polyline_table.
     */
    static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trip</name>"
            + "<Placemark><name>Start</name><Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Road</name><LineString><coordinates>16.37,48.21,0 16.38,48.212,0</coordinates></LineString></Placemark>"
            + "</Document></kml>";

    /**
     * The map of the fragment shown by the screen opened in openTrip; every listener call and
     * shape lookup in the tests goes through it.
     */
    private GoogleMap map;
    /**
     * Kept so a test can read back what the screen saved into the opened file.
     */
    private File kmlFile;

    @Before
    public void openTrip() throws Exception {
        // The file must exist on disk before open is handed its name.
        kmlFile = write("trip.kml", KML);
        map = openAndLookAtVienna(this, "trip.kml");
    }

    /** Opens the file as another app hands it in; the map then looks at Vienna. */
    static GoogleMap openAndLookAtVienna(MapScreenTestBase screen, String name) {
        screen.open(name);
        GoogleMap map = screen.activity.mapFragment.getGoogleMap();
        // The centre at zoom 15 is the KML's Start point, so a point added at the map centre gets
        // 48.21 and 16.37 as its coordinates.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.21, 16.37), 15));
        settle();
        return map;
    }

    /** Lets the posted work run, the map's redraw half a second after a camera move included. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theAddMenuAddsAPointAtTheMapCentre() {
        // The menu has five items in a fixed order (0 point, 1 photo, 2 line, 3 area, 4 GPS
        // track), and the tests pick them by index. The main add button is hidden while the menu
        // is up.
        ViewGroup items = openAddMenu();
        assertEquals(5, items.getChildCount());
        assertEquals(View.GONE, activity.mainAddButton.getVisibility());

        // The point lands at the map centre. Row type 1 marks a point, as against 2 for lines and
        // 3 for areas in the later tests.
        items.getChildAt(0).performClick();
        settle();

        List<String> row = query("SELECT pla_name, pla_waypoint_type, pla_latitude, pla_longitude FROM waypoint_table WHERE pla_name = 'Waypoint 3'");
        assertEquals("[Waypoint 3, 1, 48.21, 16.37]", row.toString());
        assertEquals("Waypoint 3", text(R.id.waypoint_name_field));
        assertTrue(markerTitles().contains("Waypoint 3"));
        // The add button shows again once the menu has done its job.
        assertEquals(View.VISIBLE, activity.mainAddButton.getVisibility());
    }

    @Test
    public void aPhotoTakenFromTheAddMenuBecomesAPointWithThePicture() throws Exception {
        // The map centre is away from the placemarks (a photo there would go to the placemark).
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.215, 16.375)));
        openAddMenu().getChildAt(1).performClick();
        // The photo item starts the camera for a result. The capture intent carries the file URI
        // the picture must be written to.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its picture where it was told.
        Files.write(new File(output.getPath()).toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });

        // Handing back RESULT_OK with a null intent is enough, since the picture is already at the
        // output path.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        settle();

        // The new point's name starts with the set_image string; LIKE with a trailing % matches
        // whatever number follows it.
        List<String> row = query("SELECT pla_name, pla_pictures FROM waypoint_table WHERE pla_name LIKE '"
                + activity.getString(R.string.set_image) + "%'");
        assertEquals(activity.getString(R.string.set_image) + " 3", row.get(0));
        File stored = new File(Uri.parse(row.get(1)).getPath());
        // The picture is stored as a URI in pla_pictures. Its file lies in the images folder under
        // Default.STORE_PATH, not at the camera's output path.
        assertEquals(new File(Default.STORE_PATH, "images").getPath(), stored.getParent());
        assertTrue(stored.isFile());
        assertEquals(row.get(0), text(R.id.waypoint_name_field));
    }

    @Test
    public void aLineIsDrawnByTapsAndSavedToTheFile() throws Exception {
        openAddMenu().getChildAt(2).performClick();
        // Child 1 of the header switcher is the editing header that the line, area and shape
        // editors show. Child 0 is the normal header.
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.headerAlternateView)).getDisplayedChild());

        tap(48.21, 16.37);
        // One point is no line yet: saving tells the user to add points.
        activity.findViewById(R.id.saveNewpinButton).performClick();
        settle();
        assertEquals(activity.getString(R.string.addPoints), message());

        // With two vertices the drawn line is the last polyline on the map. 0.01 degree of
        // latitude is about 1.11 km, which the header shows as the length.
        tap(48.22, 16.37);
        Polyline drawn = map.getPolylines().get(map.getPolylines().size() - 1);
        assertEquals(2, drawn.getPoints().size());
        assertTrue(text(R.id.textView_header_text), text(R.id.textView_header_text).contains("1.11"));

        activity.findViewById(R.id.saveNewpinButton).performClick();
        settle();

        // The default line name is followed by a running number. Type 2 marks a stored line, and
        // the header switches back to child 0 after saving.
        String name = activity.getString(R.string.set_default_line_name) + " 2";
        assertEquals("[2]", query("SELECT pla_waypoint_type FROM waypoint_table WHERE pla_name = '" + name + "'").toString());
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.headerAlternateView)).getDisplayedChild());
        // Saving to the file goes through the screen's save button handler; any view will do as
        // its argument.
        activity.onSaveButtonClick(activity.findViewById(android.R.id.content));
        settle();
        String saved = new String(Files.readAllBytes(kmlFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("<name><![CDATA[" + name + "]]></name>"));
        // KML writes coordinates as longitude, latitude, altitude, so the tapped 48.21,16.37 comes
        // out as 16.37,48.21,0.0.
        assertTrue(saved, saved.contains("<coordinates>16.37,48.21,0.0 16.37,48.22,0.0</coordinates>"));
    }

    @Test
    public void anAreaIsDrawnByLongPressesAndSaved() {
        openAddMenu().getChildAt(3).performClick();
        // The area tool adds a corner on each long press, where the line tool uses taps.
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(48.20, 16.36));
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(48.20, 16.38));
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(48.21, 16.38));
        Polygon drawn = map.getPolygons().get(map.getPolygons().size() - 1);
        assertEquals(3, drawn.getPoints().size());

        activity.findViewById(R.id.saveNewpinButton).performClick();
        settle();

        String name = activity.getString(R.string.set_default_area_name) + " 1";
        // Row 0 holds the id, 1 the type and 2 the stored area in square metres.
        List<String> row = query("SELECT _id, pla_waypoint_type, pla_meansure_area FROM waypoint_table WHERE pla_name = '" + name + "'");
        assertEquals("3", row.get(1));
        // 1.48 km by 1.11 km, halved.
        assertEquals(825000, Double.parseDouble(row.get(2)), 10000);
        // The editor's drawing gives way to the stored area.
        assertFalse(map.getPolygons().contains(drawn));
        // The stored area is drawn first among the polygons, with four points against the three
        // long-pressed corners.
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
    }

    @Test
    public void aGpsTrackIsRecordedFromTheFedLocations() {
        // The GPS item shows the logging controls and starts taking fixes from the location
        // manager.
        openAddMenu().getChildAt(4).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gpsLoggingControls).getVisibility());

        feed(48.200, 16.37, 5);
        feed(48.201, 16.37, 5);
        feed(48.202, 16.37, 100); // too inaccurate: left out
        feed(48.203, 16.37, 5);
        // Paused: nothing is recorded.
        activity.findViewById(R.id.gpsLoggingControlButton).performClick();
        feed(48.204, 16.37, 5);
        Polyline track = map.getPolylines().get(map.getPolylines().size() - 1);
        // Of the five fixes, the 100 m one is dropped and the one after the pause is not recorded.
        // That leaves 48.200, 48.201 and 48.203.
        assertEquals(3, track.getPoints().size());

        // OK in the logging controls stores the track as a line and removes the live track from
        // the map.
        click(activity.findViewById(R.id.gpsLoggingControls), R.string.button_ok);

        String name = activity.getString(R.string.set_default_line_name) + " 2";
        List<String> row = query("SELECT pla_waypoint_type, pla_meansure_length FROM waypoint_table WHERE pla_name = '" + name + "'");
        assertEquals("2", row.get(0));
        // The kept fixes span 0.003 degree of latitude, about 111.2 m per 0.001, so the stored
        // length is about 333.6 m.
        assertEquals(333.6, Double.parseDouble(row.get(1)), 1);
        assertFalse(map.getPolylines().contains(track));
    }

    @Test
    public void theDrawingToolsUndoDeleteAndSimplify() {
        // The count before drawing, so the test can tell when the drawn line has left the map.
        int lines = map.getPolylines().size();
        openAddMenu().getChildAt(2).performClick();
        tap(48.21, 16.37);
        tap(48.2102, 16.37);
        tap(48.22, 16.38);
        tap(48.23, 16.39);

        // Undo takes the last vertex back.
        click(R.string.button_undo);
        // Four taps less the undone one leave 48.21, 48.2102 and 48.22,16.38.
        assertEquals(3, lastLine().getPoints().size());

        // The tolerance is in metres: the vertex 15.7 m off the straight way stays at 10 and
        // goes at 20.
        for (String tolerance : new String[] {"10", "20"}) {
            // The addNewPin button opens the simplify dialog while a line is being drawn. The
            // tolerance typed there is applied when apply_button is pressed.
            activity.findViewById(R.id.addNewPin).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.input_tolerance)).setText(tolerance);
            dialog.findViewById(R.id.apply_button).performClick();
            assertEquals(tolerance.equals("10") ? 3 : 2, lastLine().getPoints().size());
        }

        // A tapped vertex is selected and deleted.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(vertexAt(48.22, 16.38)));
        click(R.string.delete);
        assertEquals(lines, map.getPolylines().size());

        // Without a selection, delete asks before it removes every point.
        click(R.string.delete);
        // With nothing selected, delete asks with the questionRemovePoint message; the positive
        // button removes every point.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.questionRemovePoint), shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Once every point is gone, a further delete only shows the set_select_point toast.
        click(R.string.delete);
        assertEquals(activity.getString(R.string.set_select_point), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddButtonSetToLineOrAreaAsksFirstWhileAGpsTrackIsRecorded() {
        // Two fixes start a recording that the add button's choice must not lose.
        openAddMenu().getChildAt(4).performClick();
        feed(48.200, 16.37, 5);
        feed(48.201, 16.37, 5);
        for (int item : new int[] {3, 4}) {
            // The stored preference sets which item the main add button runs; 3 and 4 are the area
            // and GPS items of the add menu's order.
            activity.setting.edit().putInt("pref_header_menu_item_activated", item).commit();
            activity.mainAddButton.performClick();
            settle();
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.save_gps_logging), shadowOf(confirm).getMessage());
            // Cancelling chooses neither button, so the next pass meets the same recording.
            confirm.cancel();
        }
    }

    @Test
    public void theAreaBeingDrawnShowsItsPerimeterWithTheClosingEdge() {
        openAddMenu().getChildAt(3).performClick();
        List<LatLng> ring = Arrays.asList(new LatLng(48.20, 16.36), new LatLng(48.20, 16.38), new LatLng(48.21, 16.38), new LatLng(48.20, 16.36));
        // Only the first three corners are long-pressed. The ring repeats the first corner so
        // computeLength includes the closing edge that the header's perimeter counts.
        for (LatLng corner : ring.subList(0, 3)) {
            map.getOnMapLongClickListener().onMapLongClick(corner);
        }
        // About 4.45 km: the two drawn edges and the one back to the start.
        String perimeter = String.format("%.2f", SphericalUtil.computeLength(ring) / 1000);
        assertTrue(text(R.id.textView_header_text), text(R.id.textView_header_text).contains(perimeter));
    }

    @Test
    public void simplifyingALineThatEndsAtItsStartKeepsTheCorners() {
        openAddMenu().getChildAt(2).performClick();
        // A square of about 870 m sides, tapped back to its start (binary fractions: held exactly).
        List<LatLng> loop = Arrays.asList(new LatLng(48.203125, 16.375), new LatLng(48.2109375, 16.375),
                new LatLng(48.2109375, 16.38671875), new LatLng(48.203125, 16.38671875), new LatLng(48.203125, 16.375));
        for (LatLng p : loop) {
            tap(p.latitude, p.longitude);
        }
        activity.findViewById(R.id.addNewPin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_tolerance)).setText("10");
        dialog.findViewById(R.id.apply_button).performClick();
        // Even at 10 m every corner and the repeated start remain. Points equal at both ends do
        // not make the loop collapse.
        assertEquals(loop, lastLine().getPoints());
    }

    @Test
    public void closingAnUnsavedShapeAsksAndDiscardsIt() {
        // The count before drawing, to show the discarded line is gone afterwards.
        int lines = map.getPolylines().size();
        openAddMenu().getChildAt(2).performClick();
        tap(48.21, 16.37);
        tap(48.22, 16.37);

        // menu_back is a button in the editing header; with an unsaved shape it asks with
        // save_new_shape.
        click(R.string.menu_back);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.save_new_shape), shadowOf(confirm).getMessage());
        // The negative button discards the shape: the header returns to child 0 and the table
        // keeps only the file's two placemarks.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();

        assertEquals(lines, map.getPolylines().size());
        assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.headerAlternateView)).getDisplayedChild());
        assertEquals("[2]", query("SELECT COUNT(*) FROM waypoint_table").toString());
    }

    @Test
    public void theShapeOfALineIsEditedAndSaved() {
        // The Road placemark's id ties it to its rows in polyline_table.
        Long roadId = Long.valueOf(query("SELECT _id FROM waypoint_table WHERE pla_name = 'Road'").get(0));
        Polyline road = null;
        for (Polyline p : map.getPolylines()) {
            // Road is found as the two-vertex polyline starting at longitude 16.37; if several
            // match, the last one is used.
            if (p.getPoints().size() == 2 && p.getPoints().get(0).longitude == 16.37) {
                road = p;
            }
        }
        assertNotNull(road);
        // Clicking a stored line selects its placemark, which shows the shape editor button once
        // settled.
        map.getOnPolylineClickListener().onPolylineClick(road);
        settle();
        View editButton = activity.findViewById(R.id.placemarkShapeEditorButton);
        assertEquals(View.VISIBLE, editButton.getVisibility());
        editButton.performClick();
        assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.headerAlternateView)).getDisplayedChild());

        // In the shape editor a tap appends a vertex to the existing line.
        tap(48.215, 16.39);
        activity.findViewById(R.id.saveNewpinButton).performClick();
        settle();

        // The same placemark now runs through the added point.
        String coordinates = query("SELECT pol_coordinates FROM polyline_table WHERE pol_placemark_id = " + roadId).get(0);
        // polyline_table keeps one "longitude latitude altitude" line per vertex, each ending in a
        // newline, with the new vertex last.
        assertEquals("16.37 48.21 0.0\n16.38 48.212 0.0\n16.39 48.215 0.0\n", coordinates);
        // Still two rows: the edit changed Road in place rather than adding a placemark.
        assertEquals("[2]", query("SELECT COUNT(*) FROM waypoint_table").toString());
    }

    // ---- helpers ----

    private ViewGroup openAddMenu() {
        // The header menu button opens the add menu as a PopupMenuDialog fragment. settle lets it
        // attach before the fragment list is searched.
        activity.findViewById(R.id.imageButton_header_menu).performClick();
        settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PopupMenuDialog) {
                return (ViewGroup) f.getView().findViewById(R.id.popup_menu_items);
            }
        }
        // Reached when no PopupMenuDialog is attached, which fails the calling test.
        throw new AssertionError("no add menu");
    }

    private void tap(double lat, double lng) {
        // Calls the map's click listener directly, the way a tap on that spot reaches the drawing
        // tools.
        map.getOnMapClickListener().onMapClick(new LatLng(lat, lng));
    }

    private void feed(double lat, double lng, float accuracy) {
        // A GPS-provider fix with the given accuracy, which the recorder uses to drop fixes such
        // as the 100 m one.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        // Wall time and elapsed realtime are taken from the clocks at the moment of the call, so
        // each fix is stamped with the current time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(location);
        // Ten seconds of idling runs the delivered fix and moves the shadow clocks on before the
        // next fix is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** Clicks the editing header's button that shows the text (or the description) of the string. */
    private void click(int stringId) {
        click(activity.findViewById(R.id.headerAlternateView), stringId);
    }

    private void click(View root, int stringId) {
        // The label is matched against the resolved string, so buttons showing only an icon are
        // found by their content description.
        View view = find(root, activity.getString(stringId));
        assertNotNull(activity.getString(stringId), view);
        view.performClick();
        settle();
    }

    private static View find(View view, String label) {
        // A view matches by content description or, for a TextView, by its shown text; the view
        // itself is checked before its children.
        if (label.equals(view.getContentDescription())
                || view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first over the children in their order. The first match wins and null means none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Polyline lastLine() {
        // The newest polyline, which is the line being drawn while the editor is open.
        return map.getPolylines().get(map.getPolylines().size() - 1);
    }

    private Marker vertexAt(double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            // A 1e-9 degree margin matches a vertex marker placed at exactly the tapped
            // coordinates despite rounding.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-9 && Math.abs(m.getPosition().longitude - lng) < 1e-9) {
                return m;
            }
        }
        throw new AssertionError("no vertex at " + lat + "," + lng);
    }

    private String message() {
        // The first dialog fragment showing an AlertDialog supplies the message; null if there is
        // none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() instanceof AlertDialog) {
                return shadowOf((AlertDialog) ((DialogFragment) f).getDialog()).getMessage().toString();
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<String>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    private List<String> query(String sql) {
        List<String> row = new ArrayList<String>();
        // The screen's own database helper, so the test reads exactly what the screen stored.
        Cursor c = activity.kmlHelper.getReadableDatabase().rawQuery(sql, null);
        // Only the first row is read, each column as a string. A query with no rows gives an empty
        // list, and the cursor is always closed.
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.add(c.getString(i));
            }
        }
        c.close();
        return row;
    }
}
