/*
 * Exercises the right-hand placemark list the way a user does. Most tests write a fixture KML into
 * the files folder, open it and tap its document row to show it. They then long-press rows to pick
 * context menu items and confirm the dialogs that follow. Results are read back from the list's
 * row texts, the marker titles and polylines on the GoogleMap, the saved files, kmlHelper's
 * changed flags and toasts. Helpers placed after some tests read sorted marker titles, a row's pin
 * icon resource, and the targets of CopyPlaceMarkToKMLFileDialog.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import at.zenvebex.android.adapters.PlacemarkExampleListAdapter;
import at.zenvebex.android.ui.CopyPlaceMarkToKMLFileDialog;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The map screen's right placemark list: browse, sort, show on the map, copy and move, remove,
 * share, folders; each as a user runs it from the list's rows, context menus and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenListTest extends MapScreenTestBase {

    @Test
    public void anEmptyListShowsExampleAddresses() {
        showList();
        // With no file open the list uses PlacemarkExampleListAdapter, whose first child is a
        // sample address.
        ExpandableListView list = activity.waypointListView;
        assertEquals(PlacemarkExampleListAdapter.class, list.getExpandableListAdapter().getClass());
        assertEquals("Empire State Building",
                text(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), R.id.poi_title));
    }

    @Test
    public void theSortIconCyclesTheOrderAndKeepsIt() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        ImageView sort = (ImageView) activity.rightMenu.findViewById(R.id.imageView_order_by);
        // The list starts in the file's order, Start before Road, with placemark rows indented two
        // spaces under the document Trip.
        assertEquals("[Trip,   Start,   Road]", listRows().subList(0, 3).toString());
        // Two taps reach alphabetical ascending order: Road before Start, with the ascending icon.
        sort.performClick();
        sort.performClick();
        idle();
        assertEquals("[Trip,   Road,   Start]", listRows().subList(0, 3).toString());
        assertEquals(R.drawable.ic_sort_aplhabet_asc, shadowOf(sort.getDrawable()).getCreatedFromResId());
        // A third tap gives descending order, Start before Road. That looks the same as at the
        // start, so the stored ALPHABE_DESC value is what shows the cycle moved on and was kept.
        sort.performClick();
        idle();
        assertEquals("[Trip,   Start,   Road]", listRows().subList(0, 3).toString());
        assertEquals("ALPHABE_DESC", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_waypoints_orderby", null));
    }

    @Test
    public void pinIconsHideAndShowAFolderOrAPlacemarkOnTheMap() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        tap("Trip");
        // Tapping Trip draws its points, Start and Bench from the Stops folder, and its line Road.
        assertEquals("[Bench, Start]", markers());
        assertEquals(1, activity.mapFragment.getGoogleMap().getPolylines().size());

        // The child pin hides only that placemark and switches its icon to the off pin.
        row("Start").findViewById(R.id.child_pin_map).performClick();
        idle();
        assertEquals("[Bench]", markers());
        assertEquals(R.drawable.ic_pin_off_map_small, pinIcon("Start", R.id.child_pin_map));

        // The document's right icon hides everything, markers and line. A second click shows it
        // all again, and Start's own pin turns back on with it.
        row("Trip").findViewById(R.id.image_item_right).performClick();
        idle();
        assertEquals("[]", markers());
        assertEquals(0, activity.mapFragment.getGoogleMap().getPolylines().size());
        row("Trip").findViewById(R.id.image_item_right).performClick();
        idle();
        assertEquals("[Bench, Start]", markers());
        assertEquals(R.drawable.ic_pin_on_map_small, pinIcon("Start", R.id.child_pin_map));
    }

    private String markers() {
        List<String> names = new ArrayList<String>();
        for (Marker marker : activity.mapFragment.getGoogleMap().getMarkers()) {
            names.add(marker.getTitle());
        }
        // Sorted so the result does not depend on the order in which the map keeps its markers.
        java.util.Collections.sort(names);
        return names.toString();
    }

    private int pinIcon(String title, int id) {
        // Returns the resource id the row's icon was created from, so on and off pins can be
        // compared.
        return shadowOf(((ImageView) row(title).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void copyToAnotherOpenFileAddsThePlacemarkThere() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        open("huts.kml");
        tap("Trip");
        longPress("Road", R.id.menu_copy_to);
        // Only the other open file is offered; the source file is not listed as its own target.
        assertEquals("[huts.kml]", copyTargets().toString());
        tapCopyTarget("huts.kml");

        // Choosing a target closes the dialog, and Road now appears under both Huts and Trip.
        assertNull(fragment(CopyPlaceMarkToKMLFileDialog.class));
        assertTrue(listRows().toString(), listRows().toString().contains("Huts,   Hut,   Road"));
        assertTrue(listRows().toString(), listRows().toString().contains("Trip,   Start,   Road"));
        // save_file writes huts.kml. The copied Road keeps its CDATA name and coordinates, and the
        // string <color>00000000</color> must not appear.
        longPress("Huts", R.id.save_file);
        String huts = read(new File(dir, "huts.kml"));
        assertTrue(huts, huts.contains("<name><![CDATA[Road]]></name>\n\t\t<LineString>\n\t\t\t<coordinates>16.37,48.21"));
        assertFalse(huts, huts.contains("<color>00000000</color>"));
    }

    @Test
    public void moveToAStoredFileWritesItThereAndRemovesItHere() throws Exception {
        write("trip.kml", TRIP);
        // walks.kml is written but never opened, so stored files are offered as targets too.
        write("walks.kml", HUTS);
        open("trip.kml");
        tap("Trip");
        longPress("Start", R.id.menu_move_to);
        assertEquals("[walks.kml]", copyTargets().toString());
        tapCopyTarget("walks.kml");

        String walks = read(new File(dir, "walks.kml"));
        // The move writes the placemark into walks.kml on disk, removes Start from the list and
        // marks trip.kml as changed.
        assertTrue(walks, walks.contains("Start") && walks.contains("16.37,48.21"));
        assertFalse(listRows().toString(), listRows().contains("  Start"));
        assertTrue(activity.kmlHelper.isFileOpenChanged(fileOpen("trip.kml").getId()));
    }

    private List<String> copyTargets() {
        ListView list = (ListView) fragment(CopyPlaceMarkToKMLFileDialog.class).getView().findViewById(R.id.copy_file_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
        }
        return titles;
    }

    private void tapCopyTarget(String title) {
        // The list position equals the title's index in copyTargets, since both read the same
        // adapter.
        int position = copyTargets().indexOf(title);
        ListView list = (ListView) fragment(CopyPlaceMarkToKMLFileDialog.class).getView().findViewById(R.id.copy_file_list);
        list.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void removeAsksAndThenDeletesThePlacemark() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        tap("Trip");
        longPress("Start", R.id.menu_remove);
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.menu_remove) + " 'Start'?", shadowOf(ask).getMessage().toString());
        // Cancel leaves Start in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(listRows().contains("  Start"));

        longPress("Start", R.id.menu_remove);
        // OK removes Start: the list keeps Trip and Road, only Bench stays on the map, and an open
        // file is marked changed.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Trip,   Road]", listRows().subList(0, 2).toString());
        assertEquals("[Bench]", markers());
        assertTrue(activity.kmlHelper.hasFileOpenChanged());
    }

    @Test
    public void shareAPointSendsItsCoordinatesAndAddress() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        tap("Trip");
        longPress("Start", R.id.menu_share);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent send = chosen();
        assertEquals("text/plain", send.getType());
        assertEquals("Start", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text gives the latitude label and value, then the longitude, then the address label
        // and value, with each line ending in a newline.
        assertEquals(activity.getString(R.string.coord_latitude) + ": 48.21; " + activity.getString(R.string.coord_longitude)
                + ": 16.37\n" + activity.getString(R.string.set_address) + ": Ring 1\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareALineSendsItAsAKmlFile() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        tap("Trip");
        longPress("Road", R.id.menu_share);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A line is shared as a file: the stream URI's path names a KML file that holds Road as a
        // LineString.
        Uri stream = chosen().getParcelableExtra(Intent.EXTRA_STREAM);
        String kml = read(new File(stream.getPath()));
        assertTrue(kml, kml.contains("Road") && kml.contains("<LineString>"));
    }

    @Test
    public void foldersAreAddedRenamedAndDeleted() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        tap("Trip");
        longPress("Trip", R.id.menu_add_feature);
        // An empty folder name is refused with the waypoint_error_name toast.
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.waypoint_error_name), ShadowToast.getTextOfLatestToast());
        answer("Later", DialogInterface.BUTTON_POSITIVE);
        // The new folder Later is added at document level after Stops, so its row has no indent.
        assertEquals("[Trip,   Start,   Road, Stops,   Bench, Later]", listRows().toString());

        longPress("Stops", R.id.menu_rename_feature_or_docment);
        assertEquals(activity.getString(R.string.menu_rename_folder), dialogTitle(dialog()));
        answer("Halts", DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Trip,   Start,   Road, Halts,   Bench, Later]", listRows().toString());

        // Deleting Halts also deletes Bench inside it, so only Start stays on the map.
        longPress("Halts", R.id.menu_delete_feature_or_document);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Trip,   Start,   Road, Later]", listRows().toString());
        assertEquals("[Start]", markers());
        assertTrue(activity.kmlHelper.hasFileOpenChanged());
    }
}
