/*
 * Tests WaypointEditorLayout as inflated from the main screen layout, with fragment tags replaced
 * by empty frames so no fragment classes are needed. setUp gives the editor a KMLHelper and runs
 * initViews before any test. Each test loads one placemark row from a hand-built cursor through
 * initValues, passing a projection or null, which decides which coordinate fields are used. It
 * then types into fields and either calls savePlaceMark and reads the ContentValues the listener
 * receives, or reads getLatLng and getPlaceMarkCV directly.
 */
package at.zenvebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.projection.DMS_WGS84;
import at.zenvebex.android.projection.UTM_WGS84;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaypointEditorLayoutTest {
    private Activity activity;
    private WaypointEditorLayout editor;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor sits in the map screen's layout; its fragments are left out here.
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        // Returning null for every tag except fragment makes the inflater build those views the
        // normal way.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return "fragment".equals(name) ? new FrameLayout(context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // The older form with no parent forwards to the one that takes a parent.
                return onCreateView(null, name, context, attrs);
            }
        });
        View root = inflater.inflate(R.layout.activity_main, null);
        editor = (WaypointEditorLayout) root.findViewById(R.id.waypoint_edit_layout);
        editor.setKmlHelper(new KMLHelper(activity));
        editor.initViews();
    }

    private static MatrixCursor point(double latitude, double longitude) {
        // The columns are the placemark fields the editor reads. The name has spaces around it and
        // the pictures string ends with the || separator, so both trimming and joining are
        // exercised.
        MatrixCursor c = new MatrixCursor(new String[] { "_id", "pla_waypoint_type", "pla_link", "pla_timestamp",
                "pla_pictures", "pla_rating", "pla_stype_icon_color", "pla_stype_icon_href", "pla_latitude",
                "pla_longitude", "pla_altitude", "pla_meansure_length", "pla_meansure_area", "pla_name",
                "pla_address", "pla_description", "pla_phoneNumber", "pla_extensions" });
        // Id 5, rating 3 and altitude 120.5 are fixed; the caller sets latitude and longitude.
        c.addRow(new Object[] { 5L, 1, null, null, "content://pics/1||", 3, null, null, latitude, longitude, 120.5,
                0.0, 0.0, " Hut ", "Ring 1\n1010 Wien", null, null, null });
        c.moveToFirst();
        return c;
    }

    private void type(int id, String text) {
        ((EditText) editor.findViewById(id)).setText(text);
    }

    /** Types into a field and leaves it, as a user does; leaving a field marks the point edited. */
    private void edit(int id, String text) {
        View field = editor.findViewById(id);
        field.requestFocus();
        type(id, text);
        field.clearFocus();
    }

    /** The values the editor hands its listener on each save. */
    private List<ContentValues> saves() {
        // The list starts empty and onUpdate fills it; a save that reports null values is added as
        // a null entry.
        final List<ContentValues> saved = new ArrayList<>();
        editor.setWaypointEditorListener(new RecordingListener() {
            @Override
            public void onUpdate(Long id, ContentValues cv) {
                saved.add(cv);
            }
        });
        return saved;
    }

    @Test
    public void savedValuesTakeCommaDecimalsAndKeepEmptyTextAsNull() {
        editor.initValues(null, point(47.0, 13.0));
        // A one-element array lets the anonymous listener hand the saved values out to the test.
        final ContentValues[] saved = new ContentValues[1];
        editor.setWaypointEditorListener(new RecordingListener() {
            @Override
            public void onUpdate(Long id, ContentValues cv) {
                saved[0] = cv;
            }
        });
        type(R.id.waypoint_latitude_field, "47,25");
        type(R.id.waypoint_longitude_field, "13,5");
        // A dot as thousands separator and a comma as decimal mark give 1013.5.
        type(R.id.waypoint_altitude_field, "1.013,5");
        type(R.id.waypoint_link_field, "Example.org");
        // The new picture is appended after the loaded one, each followed by ||.
        editor.addPicture(Uri.parse("content://pics/2"));

        editor.savePlaceMark();

        ContentValues cv = saved[0];
        assertEquals(47.25, cv.getAsDouble("pla_latitude"), 1e-9);
        assertEquals(13.5, cv.getAsDouble("pla_longitude"), 1e-9);
        assertEquals(1013.5, cv.getAsDouble("pla_altitude"), 1e-9);
        // The name is saved with its spaces trimmed.
        assertEquals("Hut", cv.getAsString("pla_name"));
        assertEquals("http://Example.org", cv.getAsString("pla_link"));
        // The phone field is left empty, and an empty field is saved as null.
        assertNull(cv.getAsString("pla_phoneNumber"));
        assertEquals("content://pics/1||content://pics/2||", cv.getAsString("pla_pictures"));
        assertEquals(3f, cv.getAsFloat("pla_rating"), 0f);

        HorizontalListView pictures = (HorizontalListView) editor.findViewById(R.id.waypoint_picture_list);
        // Measuring and laying out the list creates its child views, so child 0 is the first
        // picture.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 400, 96);
        pictures.getOnItemLongClickListener().onItemLongClick(pictures, pictures.getChildAt(0), 0, 0);
        // The long click removes the first picture, leaving only the one that was added.
        assertEquals("content://pics/2||", editor.getPlaceMarkCV().getAsString("pla_pictures"));

        // A latitude that is not a number makes getPlaceMarkCV return null.
        type(R.id.waypoint_latitude_field, "north");
        assertNull(editor.getPlaceMarkCV());
    }

    @Test
    public void aLatitudeOutOfRangeIsNotSaved() {
        editor.initValues(null, point(47.0, 13.0));
        List<ContentValues> saved = saves();
        // 95 is above the 90-degree limit for latitude.
        edit(R.id.waypoint_latitude_field, "95");

        editor.savePlaceMark();

        // The listener is still called, with null values, and a toast shows the position error.
        assertEquals(Arrays.asList((ContentValues) null), saved);
        assertEquals(activity.getString(R.string.waypoint_error_position), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddressButtonShowsTheAddressInAMapApp() throws Exception {
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Show");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // A made-up activity that handles VIEW intents with the geo scheme is registered, so the
        // button has an app to start.
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(maps, geo);
        editor.initValues(null, point(47.0, 13.0));

        editor.findViewById(R.id.waypoint_address_button).performClick();

        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no app opened", shown);
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        // The address goes into the q parameter of a geo:0,0 URI, with its line break turned into
        // a space and every space encoded as %20.
        assertEquals("geo:0,0?q=Ring%201%201010%20Wien", shown.getDataString());
        // The intent is aimed at the package that was registered.
        assertEquals("org.example.maps", shown.getPackage());
    }

    @Test
    public void coordinatesEditedInDegreesMinutesSecondsAreSavedAsDecimalDegrees() {
        editor.initValues(new DMS_WGS84(), point(-0.5, 151.25));
        // A negative latitude shows as the S hemisphere.
        assertEquals("S", ((TextView) editor.findViewById(R.id.waypoint_lat_hemisphere_text)).getText().toString());
        double[] latLng = editor.getLatLng();
        assertEquals(-0.5, latLng[0], 1e-6);
        assertEquals(151.25, latLng[1], 1e-6);

        type(R.id.waypoint_lat_degree_field, "33");
        type(R.id.waypoint_lat_minute_field, "52");
        type(R.id.waypoint_lat_second_field, "30");
        // With S still selected, 33, 52 and 30 give -(33 + 52/60 + 30/3600) = -33.875.
        assertEquals(-33.875, editor.getLatLng()[0], 1e-9);
    }

    @Test
    public void theAltitudeIsSavedWhileEditingInDegreesMinutesSeconds() {
        editor.initValues(new DMS_WGS84(), point(47.0, 13.0));
        List<ContentValues> saved = saves();
        // Only the altitude is edited; the latitude must stay at the loaded 47.0 to within 1e-6
        // after going through the degree fields.
        edit(R.id.waypoint_altitude_field, "850");

        editor.savePlaceMark();

        assertEquals(850, saved.get(0).getAsDouble("pla_altitude"), 1e-9);
        assertEquals(47.0, saved.get(0).getAsDouble("pla_latitude"), 1e-6);
    }

    @Test
    public void utmFieldsAreSavedAsLatitudeAndLongitude() {
        editor.initValues(new UTM_WGS84(), point(48.2082, 16.3738));
        double[] latLng = editor.getLatLng();
        assertEquals(48.2082, latLng[0], 1e-5);
        assertEquals(16.3738, latLng[1], 1e-5);

        type(R.id.waypoint_zone_field, "");
        // With the zone cleared, getLatLng returns 360 for latitude, outside the valid latitude
        // range.
        assertEquals(360, editor.getLatLng()[0], 0);
    }

    /**
     * Empty bodies for every callback except onUpdate, which each test supplies.
     */
    private abstract static class RecordingListener implements WaypointEditorLayout.WaypointEditorListener {
        @Override
        public void onShare(Long placemarkId) {
        }

        @Override
        public void onIconChanged(Long placemarkId, String title, Integer currentColor, String iconHref) {
        }

        @Override
        public void onPolyChanged(Long placemarkId, int lineWidth) {
        }

        @Override
        public void onNavigation(double lat, double lon) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onRemove(Long id) {
        }
    }
}
