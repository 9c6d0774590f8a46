/*
 * Robolectric tests that drive the running map screen through its activity controller and check
 * what it does to the Google map, the place search, GPS requests, the proximity sound and the
 * camera permission. Before each test a fresh NominatimServer is started, its URL is written into
 * the search server preference, and only then is the screen paused and resumed, so the screen
 * picks up the new URL. Two shadows replace ringtone lookup and playback, so a played notification
 * sound only raises a static counter. feed sends simulated GPS positions to the location manager,
 * and search then pick drive the autocomplete box the way a user would.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import at.zenvebex.android.adapters.PlacesAutoCompletedAdapter;
import at.zenvebex.android.fragments.PopupMenuDialog;
import at.zenvebex.android.ui.AutoCompleteTextViewPlus;
import at.zenvebex.mapin.AppStartTest;
import at.zenvebex.mapin.SettingMapTypeActivity;

import com.alnoto.aroeffis.view.ar.ARActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.mapquest.nominatim.NominatimServer;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The jobs of the running map screen: base layer, my location, zoom, search, proximity sound
 * and the AR view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MapScreenMapTest.ShadowCountingRingtone.class, MapScreenMapTest.ShadowNotificationSound.class })
public class MapScreenMapTest extends MapScreenTestBase {

    /** The notification sound: counts how often it is played. */
    @Implements(Ringtone.class)
    public static class ShadowCountingRingtone {
        static int plays;

        @Implementation
        protected void play() {
            // Nothing is played, so a test can count the plays without real audio.
            plays++;
        }
    }

    /** The device's notification sound, played through ShadowCountingRingtone. */
    @Implements(RingtoneManager.class)
    public static class ShadowNotificationSound {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            // The URI is ignored: every lookup returns a new Ringtone whose play() is the counting
            // one above.
            return Shadow.newInstanceOf(Ringtone.class);
        }
    }

    // A new server for each test, stopped in @After, so places added in one test never show up in
    // another.
    private NominatimServer places;

    @Before
    public void startPlaceSearchServer() throws IOException {
        places = new NominatimServer();
        // The place search setting points at the stand-in server on this machine.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_search_server", places.getUrl()).commit();
        // The resume has to follow the commit, otherwise the screen would still be using the
        // search server it read before.
        resume();
        // Cleared after the resume, so any sound played while the screen was starting up does not
        // count against a test.
        ShadowCountingRingtone.plays = 0;
    }

    @After
    public void stopPlaceSearchServer() {
        places.stop();
    }

    private GoogleMap map() {
        return activity.mapFragment.getGoogleMap();
    }

    private void resume() {
        // Pausing first puts the controller in a state where resume() runs the screen's resume
        // handling again and rereads the preferences.
        controller.pause().resume();
        AppStartTest.idle();
    }

    /** A GPS fix, two seconds after the one before (updates come at most once a second). */
    private void feed(double latitude, double longitude) {
        // The clock moves forward before the Location is built, so its wall time and elapsed time
        // below both carry the later instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Taken from SystemClock, which the looper idling above has moved forward, so every
        // position is newer than the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow hands the location to the listeners registered for GPS, and the idle lets the
        // screen's main-thread work on it run.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppStartTest.idle();
    }

    @Test
    public void theMapTypeChosenOnItsScreenBecomesTheBaseLayer() {
        // The first start shows OpenStreetMap tiles over an empty Google map.
        assertEquals(GoogleMap.MAP_TYPE_NONE, map().getMapType());
        // That single tile overlay is the OpenStreetMap layer, and it is removed when a Google map
        // type is chosen.
        assertEquals(1, map().getTileOverlays().size());

        drawer(R.string.menu_map_type);
        // The drawer item does not change the map by itself; it starts the type screen, which the
        // shadow records.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingMapTypeActivity.class.getName(), pick.getComponent().getClassName());
        SettingMapTypeActivity screen = Robolectric.buildActivity(SettingMapTypeActivity.class, pick).setup().get();
        ListView types = (ListView) screen.findViewById(android.R.id.list);
        // The rows are matched by their view tag and not by position, so a change in the order of
        // the list does not break the test.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            if ("GOOGLESATELITE".equals(row.getTag())) {
                row.performClick();
            }
        }
        // A click on a row ends the type screen, and the map screen's resume is what applies the
        // choice.
        assertTrue(screen.isFinishing());
        resume();

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map().getMapType());
        assertEquals(0, map().getTileOverlays().size());
    }

    @Test
    public void theFirstFixCentresTheMapAndTheButtonBringsItBack() {
        feed(47.07, 15.44);
        CameraPosition camera = map().getCameraPosition();
        assertEquals(47.07, camera.target.latitude, 1e-6);
        // Whatever the zoom was before, the first position moves the camera to zoom 17.
        assertEquals(17f, camera.zoom, 0f);

        // The camera is moved away and zoomed out first, so the button must move it back to the
        // position and restore zoom 17.
        activity.mapFragment.moveCamera(10.0, 10.0, 5f);
        activity.findViewById(R.id.imageView_top_right_map).performClick();
        AppStartTest.idle();

        camera = map().getCameraPosition();
        assertEquals(15.44, camera.target.longitude, 1e-6);
        assertEquals(17f, camera.zoom, 0f);
    }

    @Test
    public void theZoomButtonsStepTheCameraTwoLevels() {
        // The zoom buttons are shown only when this preference is on, and the resume is what shows
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_show_zoom_control", true).commit();
        resume();
        ViewGroup zoom = (ViewGroup) activity.findViewById(R.id.zoom_container_view);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        activity.mapFragment.moveCamera(48.2, 16.4, 10f);

        // Child 0 zooms in and child 1 zooms out, two levels per tap: 10 becomes 12, then 12
        // becomes 10 and then 8.
        zoom.getChildAt(0).performClick();
        assertEquals(12f, map().getCameraPosition().zoom, 0f);
        zoom.getChildAt(1).performClick();
        zoom.getChildAt(1).performClick();
        assertEquals(8f, map().getCameraPosition().zoom, 0f);
    }

    /** Types into the search box and waits for the search's answer. */
    private PlacesAutoCompletedAdapter search(String text) throws InterruptedException {
        AutoCompleteTextViewPlus box = (AutoCompleteTextViewPlus) activity.findViewById(R.id.place_autocomplete_fragment_map);
        box.setText(text);
        PlacesAutoCompletedAdapter adapter = (PlacesAutoCompletedAdapter) box.getAdapter();
        // The answer comes from another thread, so this polls up to 500 times with a 10 ms sleep,
        // about five seconds in all, idling the main looper so that posted results reach the
        // adapter. If nothing arrives, the adapter is returned empty and the caller's count check
        // fails.
        for (int i = 0; i < 500 && adapter.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return adapter;
    }

    private void pick(int position) {
        AutoCompleteTextViewPlus box = (AutoCompleteTextViewPlus) activity.findViewById(R.id.place_autocomplete_fragment_map);
        // The listener is called directly with null parent and view, and the position is also
        // passed as the id, so the handler only gets the index.
        box.getOnItemClickListener().onItemClick(null, null, position, position);
        AppStartTest.idle();
    }

    @Test
    public void searchingFindsMyOwnPlacemarkAndOpensItInTheEditor() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");

        // The file's own placemark named Bench is found by its first letters, without any places
        // on the server.
        PlacesAutoCompletedAdapter found = search("Ben");
        assertEquals(1, found.getCount());
        assertEquals("Bench", found.getItem(0));
        pick(0);

        assertEquals("Bench", activity.waypointEditorLayout.getName());
        assertTrue(activity.bottomSlidingDrawer.isPaneVisible());
    }

    @Test
    public void theOnlinePlaceSearchListsTheServersPlacesAndMarksThePickedOne() throws Exception {
        // Only the two names that contain "central" match, and each entry is shown as name,
        // street, city and country joined by commas.
        places.addPlace("Cafe Central", "cafe", 48.2104, 16.3656, "Herrengasse", "Wien", "Austria");
        places.addPlace("Central Cemetery", "cemetery", 48.1517, 16.4404, "Simmeringer Hauptstrasse", "Wien", "Austria");
        places.addPlace("Prater", "park", 48.2166, 16.3964, "Hauptallee", "Wien", "Austria");

        PlacesAutoCompletedAdapter found = search("central");
        assertEquals(2, found.getCount());
        assertEquals("Cafe Central, Herrengasse, Wien, Austria", found.getItem(0));
        // Index 1 is the second match, the cemetery. The marker for it is the last one added,
        // which is why the last marker in the list is taken.
        pick(1);

        Marker marker = map().getMarkers().get(map().getMarkers().size() - 1);
        assertEquals("Central Cemetery, Simmeringer Hauptstrasse, Wien, Austria", marker.getTitle());
        assertEquals(48.1517, map().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void addingAPointAtAPickedPlaceNamesItAfterThePlace() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        places.addPlace("Prater", "park", 48.2166, 16.3964, "Hauptallee", "Wien", "Austria");
        search("prater");
        pick(0);

        // The first item of the add menu adds a point at the picked place, and the point takes the
        // place's full display text as its name.
        addMenu().getChildAt(0).performClick();
        AppStartTest.idle();

        assertEquals("Prater, Hauptallee, Wien, Austria", activity.waypointEditorLayout.getName());
        assertEquals(48.2166, activity.waypointEditorLayout.getLatLng()[0], 1e-6);
    }

    @Test
    public void aGpsLogAsksForLocationUpdatesAtItsInterval() throws Exception {
        // A logging interval of "4" gives 2000 ms below, half of four seconds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_gps_logging_interval", "4").commit();
        write("trip.kml", TRIP);
        open("trip.kml");
        // With no log running, the screen asks for GPS updates every 1000 ms.
        assertEquals(1000, updateInterval());

        // The fifth item of the add menu starts a GPS log.
        addMenu().getChildAt(4).performClick();
        AppStartTest.idle();
        // Updates at half the logging interval at most.
        assertEquals(2000, updateInterval());

        // Pausing the log brings the request back to 1000 ms.
        activity.findViewById(R.id.gpsLoggingControlButton).performClick(); // pause
        assertEquals(1000, updateInterval());
    }

    /** The shortest time between the GPS updates the map screen registered for. */
    private long updateInterval() {
        List<LocationRequest> requests = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER);
        // Exactly one request must be registered, so each change of interval has to replace the
        // earlier request and not add a second one.
        assertEquals(1, requests.size());
        return requests.get(0).getIntervalMillis();
    }

    /** The items of the add menu the header's + button opens. */
    private ViewGroup addMenu() {
        // The header's + button opens a PopupMenuDialog, and its item container is returned so
        // tests can pick an item by its index.
        activity.findViewById(R.id.imageButton_header_menu).performClick();
        AppStartTest.idle();
        return (ViewGroup) fragment(PopupMenuDialog.class).getView().findViewById(R.id.popup_menu_items);
    }

    @Test
    public void aPositionNearAPlacemarkPlaysTheSoundAtMostEvery30Seconds() throws Exception {
        // The proximity sound plays only when this preference is on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_sound_when_closer_pin", true).commit();
        write("trip.kml", TRIP);
        open("trip.kml");

        feed(48.25, 16.37); // 4 km from the nearest placemark
        assertEquals(0, ShadowCountingRingtone.plays);
        feed(48.2102, 16.3702); // Start is 27 m away
        assertEquals(1, ShadowCountingRingtone.plays);
        // This position comes only two seconds after the last one, well within 30 seconds, so the
        // placemark that is still near does not play the sound again.
        feed(48.2101, 16.3701);
        assertEquals(1, ShadowCountingRingtone.plays);
    }

    @Test
    public void theDrawersArItemAsksForTheCameraAndOpensTheArView() {
        // The permission is denied first, so opening the AR view has to ask for it instead of
        // starting the AR view at once.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        drawer(R.string.menu_ar);
        // The request code the screen used is read back, because onRequestPermissionsResult must
        // get the same code for the screen to match it.
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is set in the shadow as well as passed in the result, so a later check of the
        // permission also finds it granted.
        activity.onRequestPermissionsResult(request, new String[] { Manifest.permission.CAMERA },
                new int[] { PackageManager.PERMISSION_GRANTED });

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ARActivity.class.getName(), started.getComponent().getClassName());
    }
}
