/*
 * Robolectric tests of the placemark detail panel, the colour and icon pickers and placemark
 * dragging. Before each test a one-placemark KML file is written and opened through
 * MapScreenCreateTest.openAndLookAtVienna, and the _id of its placemark Start is read back. Each
 * test drives the views or the map listeners directly and then calls MapScreenCreateTest.settle.
 * It then checks the stored row of Start through column or number, which both go through start().
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.colorpicker.ColorPickerDialog;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.fragments.FileSelectorDialog;
import at.zenvebex.android.fragments.MetadataDialog;
import at.zenvebex.android.ui.HorizontalListView;
import at.zenvebex.android.ui.PlacemarkMove;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The placemark detail panel and its jobs: view and edit the details,
 * attach pictures, edit the metadata, set the colour or the icon, add a custom icon image and
 * drag a placemark to a new position.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenPlacemarkTest extends MapScreenTestBase {

    /**
     * One placemark with a name, a description and an extended data field named note; the detail
     * and metadata tests read these values back.
     */
    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trip</name>"
            + "<Placemark><name>Start</name><description>Meeting point</description>"
            + "<ExtendedData><Data name=\"note\"><value>bring water</value></Data></ExtendedData>"
            + "<Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "</Document></kml>";

    private GoogleMap map;
    private long startId;

    @Before
    public void openTrip() throws Exception {
        write("trip.kml", KML);
        map = MapScreenCreateTest.openAndLookAtVienna(this, "trip.kml");
        // While this runs, startId is still 0, so start() finds the row by the name Start. After
        // that the _id is used, so the row is still found once a test has renamed the placemark.
        startId = (long) number("_id");
    }

    @Test
    public void tappingAPlacemarkShowsItsDetailsAndTheEditsAreStored() {
        openStart();
        assertEquals("Start", text(R.id.waypoint_name_field));
        assertEquals("Meeting point", text(R.id.waypoint_description_field));
        // The latitude is parsed and compared as a number, so the check does not depend on how the
        // field formats it.
        assertEquals(48.21, Double.parseDouble(text(R.id.waypoint_latitude_field)), 1e-9);

        edit(R.id.waypoint_name_field, "Fountain");
        edit(R.id.waypoint_description_field, "By the fountain");
        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        // The edits are checked in the database and on the map after the confirm button, not in
        // the fields.
        MapScreenCreateTest.settle();

        assertEquals("Fountain", column("pla_name"));
        assertEquals("By the fountain", column("pla_description"));
        assertTrue(markerTitles().contains("Fountain"));
    }

    @Test
    public void aWrongLatitudeShowsTheMessageAndNothingIsStored() {
        openStart();
        // "north" cannot be parsed as a latitude.
        edit(R.id.waypoint_latitude_field, "north");
        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        MapScreenCreateTest.settle();

        assertEquals(activity.getString(R.string.waypoint_error_latitude), ShadowToast.getTextOfLatestToast());
        // Still the original value, read as text, so a rejected edit leaves the row unchanged.
        assertEquals("48.21", column("pla_latitude"));
    }

    @Test
    public void aPictureFromTheImagePickerIsAttachedAndALongPressRemovesIt() throws Exception {
        openStart();
        // The set-image entry in the media row opens a chooser for a result, and that intent is
        // needed to send the answer back.
        clickText(activity.findViewById(R.id.waypoint_media_row), activity.getString(R.string.set_image));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picture = new File(activity.getCacheDir(), "view.jpg");
        // A small file in the cache directory, used as the picked image.
        Files.write(picture.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
        // The result is delivered through the shadow as if the chooser had returned this file's
        // URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        MapScreenCreateTest.settle();
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.waypoint_picture_list)).getAdapter().getCount());

        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        MapScreenCreateTest.settle();

        // The pictures column holds URIs separated by "||"; the pipes are escaped because split
        // takes a regular expression, and the first URI is kept.
        File stored = new File(Uri.parse(column("pla_pictures").split("\\|\\|")[0]).getPath());
        // The picture is stored in the images folder under the store path, not left where it was
        // picked from.
        assertEquals(new File(Default.STORE_PATH, "images").getPath(), stored.getParent());
        assertTrue(stored.isFile());

        HorizontalListView pictures = (HorizontalListView) activity.findViewById(R.id.waypoint_picture_list);
        // Long-pressing child 0 removes the only picture, and after the confirm the column is
        // stored as NULL.
        pictures.getOnItemLongClickListener().onItemLongClick(pictures, pictures.getChildAt(0), 0, 0);
        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        MapScreenCreateTest.settle();
        assertNull(column("pla_pictures"));
    }

    @Test
    public void theMetadataIsEditedInItsDialog() {
        openStart();
        clickText(activity.findViewById(R.id.waypoint_media_row), activity.getString(R.string.metadata_title));
        MapScreenCreateTest.settle();
        MetadataDialog dialog = fragment(MetadataDialog.class);
        ListView rows = (ListView) dialog.getView().findViewById(R.id.metadata_list);
        // Row 0 is the placemark's single extended data field, note.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("note", ((TextView) row.findViewById(R.id.metadata_name)).getText().toString());
        ((EditText) row.findViewById(R.id.metadata_text_value)).setText("bring tea");

        dialog.getView().findViewById(R.id.dialog_save).performClick();
        MapScreenCreateTest.settle();

        // The column value is also the message, so a failure shows what was actually stored.
        assertTrue(column("pla_extensions"), column("pla_extensions").contains("bring tea"));
    }

    @Test
    public void thePinIconInTheListSetsTheColour() {
        // Tapping the file's group in the list opens it, so that the row for Start can be found.
        tap("Trip");
        row("Start").findViewById(R.id.child_icon).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((GridView) picker.findViewById(R.id.WaypointIconColorGrid)).performItemClick(null, 2, 0);
        MapScreenCreateTest.settle();

        // The colour is stored as the decimal string of its int value.
        assertEquals(String.valueOf(ContextCompat.getColor(activity, R.color.pin_orange)), column("pla_stype_icon_color"));
        // A colour change has to mark the open file as changed.
        assertTrue(activity.kmlHelper.hasFileOpenChanged());
    }

    @Test
    public void theMarkerMenuSetsTheIcon() {
        AlertDialog grid = openIconPicker();
        GridView icons = (GridView) grid.findViewById(R.id.grid);
        // The href is read from the adapter before the click, so the test does not depend on which
        // icons the grid holds.
        String href = (String) icons.getAdapter().getItem(3);
        icons.performItemClick(null, 3, 0);
        MapScreenCreateTest.settle();

        assertEquals(href, column("pla_stype_icon_href"));
        assertFalse(grid.isShowing());
    }

    @Test
    public void aCustomIconImageIsAddedFromTheFileSelector() throws Exception {
        // Custom icon images can only be added when this preference is on.
        activity.setting.edit().putBoolean("pref_customize_icons", true).commit();
        File png = write("flag.png", "\u0089PNG");
        write("notes.txt", "notes");
        File iconFolder = new File(Default.STORE_PATH, "icons");
        // The folder may already hold icons or may not exist yet, so the count before the addition
        // is read first.
        int stored = iconFolder.exists() ? iconFolder.list().length : 0;
        AlertDialog grid = openIconPicker();
        int icons = ((GridView) grid.findViewById(R.id.grid)).getAdapter().getCount();

        // In this dialog the reset_color button opens the file selector.
        grid.findViewById(R.id.reset_color).performClick();
        MapScreenCreateTest.settle();
        FileSelectorDialog selector = fragment(FileSelectorDialog.class);
        ListView files = (ListView) selector.getView().findViewById(R.id.list_view_file_list);
        // Of the files only the image types are offered: trip.kml and notes.txt are not.
        int index = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            File file = ((KmlFile) files.getAdapter().getItem(i)).getFile();
            assertTrue(file.getName(), file.isDirectory() || file.equals(png));
            // index ends as the position of the png file, or stays -1 if it is not listed.
            index = file.equals(png) ? i : index;
        }
        files.performItemClick(null, index, 0);
        selector.getView().findViewById(R.id.confirm_file).performClick();
        MapScreenCreateTest.settle();

        // Exactly one new file in the icons folder and one new cell in the grid.
        assertEquals(stored + 1, iconFolder.list().length);
        assertEquals(icons + 1, ((GridView) grid.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void aPlacemarkIsDraggedToANewPosition() {
        Marker marker = marker("Start");
        // A click on the info window puts the placemark into move mode.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        MapScreenCreateTest.settle();
        PlacemarkMove move = (PlacemarkMove) activity.findViewById(R.id.placemarkMove);
        assertTrue(move.isShowing());

        Point from = map.getProjection().toScreenLocation(marker.getPosition());
        // The drag below moves by the same offset, 40 pixels right and 20 pixels up (100,100 to
        // 140,80), so the new position is the map point 40 right and 20 up from the marker.
        LatLng expected = map.getProjection().fromScreenLocation(new Point(from.x + 40, from.y - 20));
        touch(move, MotionEvent.ACTION_DOWN, 100, 100);
        touch(move, MotionEvent.ACTION_MOVE, 140, 80);
        touch(move, MotionEvent.ACTION_UP, 140, 80);

        assertEquals(expected.latitude, number("pla_latitude"), 1e-6);
        assertEquals(expected.longitude, number("pla_longitude"), 1e-6);
        assertFalse(move.isShowing());
        // The marker has to follow the stored position too, not only the database row.
        assertEquals(expected.longitude, marker("Start").getPosition().longitude, 1e-6);
    }

    // ---- helpers ----

    private void openStart() {
        // The click has to be consumed, returning true, for the panel to open instead of the map's
        // default marker handling.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(marker("Start")));
        MapScreenCreateTest.settle();
    }

    /** The icon grid, from the placemark's context menu in the list. */
    private AlertDialog openIconPicker() {
        tap("Trip");
        // The menu_marker item of the long-press menu opens the icon grid.
        longPress("Start", R.id.menu_marker);
        return dialog();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, the last argument is the meta state, and the
        // event is sent straight to the view without going through the activity.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
        MapScreenCreateTest.settle();
    }

    /** Types into the field and moves on, as the user does. */
    private void edit(int id, String value) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(value);
        // The focus is cleared only after the text is set, so anything that reacts to the field
        // losing focus sees the new value.
        field.clearFocus();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Marker marker(String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        // The message lists every title, so a failure shows what the map actually holds.
        throw new AssertionError("no marker " + title + " in " + markerTitles());
    }

    private List<String> markerTitles() {
        List<String> titles = new ArrayList<String>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    /** A column of the placemark Start as stored. */
    private String column(String name) {
        Cursor c = start(name);
        // getString returns null for a NULL column, which the picture test relies on.
        String value = c.getString(0);
        c.close();
        return value;
    }

    private double number(String name) {
        Cursor c = start(name);
        double value = c.getDouble(0);
        c.close();
        return value;
    }

    private Cursor start(String name) {
        Cursor c = activity.kmlHelper.getReadableDatabase().rawQuery("SELECT " + name + " FROM waypoint_table WHERE "
                + (startId > 0 ? "_id = " + startId : "pla_name = 'Start'"), null);
        // With no matching row, moveToFirst returns false and the following read throws, so a
        // missing placemark fails loudly.
        c.moveToFirst();
        return c;
    }
}
