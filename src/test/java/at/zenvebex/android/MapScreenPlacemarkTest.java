package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.adapters.PlacemarkListAdapter;
import at.zenvebex.android.colorpicker.ColorPickerDialog;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.fragments.FileSelectorDialog;
import at.zenvebex.android.fragments.MetadataDialog;
import at.zenvebex.android.ui.PlacemarkMove;
import at.zenvebex.mapin.MainActivity;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The placemark detail panel and its jobs (issue 8, jobs D1-D6): view and edit the details,
 * attach pictures, edit the metadata, set the colour or the icon, add a custom icon image and
 * drag a placemark to a new position.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenPlacemarkTest {

    private static final String KML = "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trip</name>"
            + "<Placemark><name>Start</name><description>Meeting point</description>"
            + "<ExtendedData><Data name=\"note\"><value>bring water</value></Data></ExtendedData>"
            + "<Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "</Document></kml>";

    private MainActivity activity;
    private GoogleMap map;
    private long startId;

    @Before
    public void setUp() throws Exception {
        activity = MapScreenCreateTest.start(KML);
        map = activity.mapFragment.getGoogleMap();
        startId = Long.parseLong(column("_id"));
    }

    @Test
    public void tappingAPlacemarkShowsItsDetailsAndTheEditsAreStored() {
        openStart();
        assertEquals("Start", text(R.id.waypoint_name_field));
        assertEquals("Meeting point", text(R.id.waypoint_description_field));
        assertEquals(48.21, Double.parseDouble(text(R.id.waypoint_latitude_field)), 1e-9);

        edit(R.id.waypoint_name_field, "Fountain");
        edit(R.id.waypoint_description_field, "By the fountain");
        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        MapScreenCreateTest.idle();

        assertEquals("Fountain", column("pla_name"));
        assertEquals("By the fountain", column("pla_description"));
        assertTrue(markerTitles().contains("Fountain"));
    }

    @Test
    public void aWrongLatitudeShowsTheMessageAndNothingIsStored() {
        openStart();
        edit(R.id.waypoint_latitude_field, "north");
        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        MapScreenCreateTest.idle();

        assertEquals(activity.getString(R.string.waypoint_error_latitude), ShadowToast.getTextOfLatestToast());
        assertEquals("48.21", column("pla_latitude"));
    }

    @Test
    public void aPictureFromTheImagePickerIsAttached() throws Exception {
        openStart();
        clickText(activity.findViewById(R.id.waypoint_media_row), R.string.set_image);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picture = new File(activity.getCacheDir(), "view.jpg");
        Files.write(picture.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        MapScreenCreateTest.idle();
        assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.waypoint_picture_list)).getAdapter().getCount());

        activity.findViewById(R.id.waypoint_confirm_button).performClick();
        MapScreenCreateTest.idle();

        File stored = new File(Uri.parse(column("pla_pictures").split("\\|\\|")[0]).getPath());
        assertEquals(new File(Default.STORE_PATH, "images").getPath(), stored.getParent());
        assertTrue(stored.isFile());
    }

    @Test
    public void theMetadataIsEditedInItsDialog() {
        openStart();
        clickText(activity.findViewById(R.id.waypoint_media_row), R.string.metadata_title);
        MapScreenCreateTest.idle();
        MetadataDialog dialog = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MetadataDialog) {
                dialog = (MetadataDialog) f;
            }
        }
        assertNotNull(dialog);
        ListView rows = (ListView) dialog.getView().findViewById(R.id.metadata_list);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("note", ((TextView) row.findViewById(R.id.metadata_name)).getText().toString());
        ((EditText) row.findViewById(R.id.metadata_text_value)).setText("bring tea");

        dialog.getView().findViewById(R.id.dialog_save).performClick();
        MapScreenCreateTest.idle();

        assertTrue(column("pla_extensions"), column("pla_extensions").contains("bring tea"));
    }

    @Test
    public void thePinIconInTheListSetsTheColour() {
        View child = listChild("Start");
        child.findViewById(R.id.child_icon).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((GridView) picker.findViewById(R.id.WaypointIconColorGrid)).performItemClick(null, 2, 0);
        MapScreenCreateTest.idle();

        assertEquals(String.valueOf(ContextCompat.getColor(activity, R.color.pin_orange)), column("pla_stype_icon_color"));
        assertTrue(activity.kmlHelper.hasFileOpenChanged());
    }

    @Test
    public void theMarkerMenuSetsTheIcon() {
        AlertDialog grid = openIconPicker();
        GridView icons = (GridView) grid.findViewById(R.id.grid);
        String href = (String) icons.getAdapter().getItem(3);
        icons.performItemClick(null, 3, 0);
        MapScreenCreateTest.idle();

        assertEquals(href, column("pla_stype_icon_href"));
        assertFalse(grid.isShowing());
    }

    @Test
    public void aCustomIconImageIsAddedFromTheFileSelector() throws Exception {
        activity.setting.edit().putBoolean("pref_customize_icons", true).commit();
        File png = new File(Default.STORE_PATH, "flag.png");
        Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2 });
        Files.write(new File(Default.STORE_PATH, "notes.txt").toPath(), new byte[] { 1 });
        AlertDialog grid = openIconPicker();
        int icons = ((GridView) grid.findViewById(R.id.grid)).getAdapter().getCount();

        grid.findViewById(R.id.reset_color).performClick();
        MapScreenCreateTest.idle();
        FileSelectorDialog selector = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileSelectorDialog) {
                selector = (FileSelectorDialog) f;
            }
        }
        assertNotNull(selector);
        ListView files = (ListView) selector.getView().findViewById(R.id.list_view_file_list);
        // Only the image types are offered: trip.kml and notes.txt are not.
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(png, ((KmlFile) files.getAdapter().getItem(0)).getFile());
        files.performItemClick(null, 0, 0);
        selector.getView().findViewById(R.id.confirm_file).performClick();
        MapScreenCreateTest.idle();

        File[] copied = new File(Default.STORE_PATH, "icons").listFiles();
        assertEquals(1, copied.length);
        assertTrue(copied[0].getName().endsWith(".png"));
        assertEquals(icons + 1, ((GridView) grid.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void aPlacemarkIsDraggedToANewPosition() {
        Marker marker = marker("Start");
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker);
        MapScreenCreateTest.idle();
        PlacemarkMove move = (PlacemarkMove) activity.findViewById(R.id.placemarkMove);
        assertTrue(move.isShowing());

        Point from = map.getProjection().toScreenLocation(marker.getPosition());
        LatLng expected = map.getProjection().fromScreenLocation(new Point(from.x + 40, from.y - 20));
        touch(move, MotionEvent.ACTION_DOWN, 100, 100);
        touch(move, MotionEvent.ACTION_MOVE, 140, 80);
        touch(move, MotionEvent.ACTION_UP, 140, 80);

        assertEquals(expected.latitude, Double.parseDouble(column("pla_latitude")), 1e-6);
        assertEquals(expected.longitude, Double.parseDouble(column("pla_longitude")), 1e-6);
        assertFalse(move.isShowing());
        assertEquals(expected.longitude, marker("Start").getPosition().longitude, 1e-6);
    }

    // ---- helpers ----

    private void openStart() {
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(marker("Start")));
        MapScreenCreateTest.idle();
    }

    private AlertDialog openIconPicker() {
        final View child = listChild("Start");
        final long packed = ExpandableListView.getPackedPositionForChild(childGroup, childPosition);
        activity.onContextItemSelected(new RoboMenuItem(R.id.menu_marker) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new ExpandableListView.ExpandableListContextMenuInfo(child, packed, startId);
            }
        });
        MapScreenCreateTest.idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private int childGroup;
    private int childPosition;

    /** The row of the placemark list that shows the placemark. */
    private View listChild(String name) {
        PlacemarkListAdapter adapter = activity.placemarkListAdapter;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Cursor cursor = adapter.getChild(g, c);
                if (name.equals(cursor.getString(cursor.getColumnIndex("pla_name")))) {
                    childGroup = g;
                    childPosition = c;
                    return adapter.getChildView(g, c, false, null, activity.waypointListView);
                }
            }
        }
        throw new AssertionError("no " + name + " in the list");
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        MapScreenCreateTest.idle();
    }

    /** Types into the field and moves on, as the user does. */
    private void edit(int id, String value) {
        EditText field = (EditText) activity.findViewById(id);
        field.requestFocus();
        field.setText(value);
        field.clearFocus();
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    private void clickText(View root, int stringId) {
        View view = find(root, activity.getString(stringId));
        assertNotNull(activity.getString(stringId), view);
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        Cursor c = activity.kmlHelper.getReadableDatabase().rawQuery("SELECT " + name + " FROM waypoint_table WHERE "
                + (startId > 0 ? "_id = " + startId : "pla_name = 'Start'"), null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }
}
