/*
 * Sends intents to the already running map screen through controller.newIntent and checks what
 * each one leaves behind: open files in kmlHelper, rows in the right list, marker titles on the
 * GoogleMap, saved copies in the files folder, toasts and dialogs. Files arrive as file URIs,
 * content streams or HTTP links served by a LocalServer. Plain text goes through the Geocoder,
 * which the shadow below answers from a static list. The last test drives a sub-screen's drawer
 * and checks that its command runs when the map screen resumes. Most tests call AppStartTest.idle
 * after sending the intent so the queued work finishes before the assertions.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import at.zenvebex.mapin.AboutActivity;
import at.zenvebex.mapin.AppStartTest;

import com.google.android.gms.maps.model.Marker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * What other apps and the sub-screens hand to the running map screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreenIntentsTest.ShadowAddressGeocoder.class)
public class MapScreenIntentsTest extends MapScreenTestBase {

    /** The geocoder's backend: answers every name with the addresses it is given. */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        /**
         * Static so a test can set the answer before sending the intent and read the query
         * afterwards. It starts empty, so a query made with nothing set finds no address.
         */
        static List<Address> addresses = Collections.emptyList();
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Records the exact query string, which the text-sharing test compares including its
            // trailing space.
            asked = locationName;
            return addresses;
        }
    }

    /**
     * Collects the titles of every marker now on the fragment's GoogleMap, in the map's own order;
     * callers only test membership, so that order does not matter.
     */
    private List<String> mapTitles() {
        List<String> titles = new ArrayList<String>();
        for (Marker m : activity.mapFragment.getGoogleMap().getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void aFileUriOpensTheFileOnTheListAndTheMap() throws Exception {
        // write puts the KML into the files folder, and Uri.fromFile gives a file: URI that the
        // VIEW intent hands over as it is.
        File file = write("trip.kml", TRIP);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        AppStartTest.idle();

        assertEquals("trip.kml", fileOpen("trip.kml").getFileName());
        // Placemark rows are indented by two spaces under their document row, so "  Start" is the
        // placemark row.
        assertTrue(listRows().contains("  Start"));
        assertTrue(mapTitles().contains("Start"));
    }

    @Test
    public void aContentUriIsCopiedIntoTheFilesFolderAndOpened() throws Exception {
        Uri uri = Uri.parse("content://downloads/shared.kml");
        // The shadow content resolver returns these bytes for the URI; no provider is set up for
        // the downloads authority, so nothing supplies a display name.
        shadowOf(activity.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(TRIP.getBytes(StandardCharsets.UTF_8)));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        controller.newIntent(send);
        AppStartTest.idle();

        // No provider names the file, so it gets a time-based name in the files folder.
        List<String> names = new ArrayList<String>();
        for (at.zenvebex.android.entity.FileOpen fo : activity.kmlHelper.getFileOpenList()) {
            names.add(fo.getFileName());
        }
        // Exactly one file is open, and its saved copy must match TRIP character for character.
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).startsWith("kml_"));
        assertEquals(TRIP, read(new File(dir, names.get(0))));
        assertTrue(mapTitles().contains("Bench"));
    }

    @Test
    public void aSharedGpxStreamKeepsTheNameItsProviderGives() throws Exception {
        // Registers Picked under the docs.test authority so the shared URI resolves to it; its
        // folder is set next, before the intent is sent.
        Robolectric.setupContentProvider(MapScreenFilesTest.Picked.class, "docs.test");
        MapScreenFilesTest.Picked.folder = tmp.newFolder("picked");
        String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<wpt lat=\"47.26\" lon=\"11.40\"><name>Spring</name></wpt></gpx>";
        Files.write(new File(MapScreenFilesTest.Picked.folder, "tour.gpx").toPath(), gpx.getBytes(StandardCharsets.UTF_8));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://docs.test/tour.gpx"));
        controller.newIntent(send);
        AppStartTest.idle();

        // The name comes from the stream's provider, so the copy is read as GPX.
        assertNotNull(fileOpen("tour.gpx"));
        // The copy keeps the provider's name and exact bytes, and the waypoint Spring reaching the
        // map shows it was read as GPX.
        assertEquals(gpx, read(new File(dir, "tour.gpx")));
        assertTrue(mapTitles().contains("Spring"));
    }

    @Test
    public void anHttpLinkIsDownloadedFromTheServerAndOpened() throws Exception {
        LocalServer server = new LocalServer();
        try {
            // Only this path is served; the checks below expect one fetch, a copy saved under the
            // last path segment, and the URL kept as the file's href.
            server.put("/maps/huts.kml", HUTS);
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/maps/huts.kml"))));
            AppStartTest.idle();

            assertEquals(Collections.singletonList("/maps/huts.kml"), server.requests);
            assertEquals(HUTS, read(new File(dir, "huts.kml")));
            assertEquals(server.url("/maps/huts.kml"), fileOpen("huts.kml").getHref());
            assertTrue(listRows().contains("  Hut"));
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void aLinkTheServerDoesNotHaveShowsTheDownloadError() throws Exception {
        LocalServer server = new LocalServer();
        try {
            // Nothing was put on the server for this path, so the download fails: the toast
            // carries message_downloadError and no file is opened.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url("/maps/gone.kml"))));
            AppStartTest.idle();

            assertEquals(activity.getString(R.string.message_downloadError), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.kmlHelper.getFileOpenList().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void sharedTextIsGeocodedAndATemporaryMarkerDropped() {
        Address stephansplatz = new Address(Locale.GERMANY);
        stephansplatz.setLatitude(48.2085);
        stephansplatz.setLongitude(16.3731);
        // One fixed address at 48.2085 N, 16.3731 E answers any query.
        ShadowAddressGeocoder.addresses = Collections.singletonList(stephansplatz);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "Stephansplatz 3 Wien https://maps.example/x");
        controller.newIntent(send);
        AppStartTest.idle();

        // The last word (the link) is left out of the query.
        assertEquals("Stephansplatz 3 Wien ", ShadowAddressGeocoder.asked);
        // The temporary marker is titled with the query itself, and the camera centres on the
        // address's latitude to within 1e-6 degrees.
        assertTrue(mapTitles().contains("Stephansplatz 3 Wien "));
        assertEquals(48.2085, activity.mapFragment.getGoogleMap().getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void theCommandOfASubScreensDrawerRunsWhenTheMapScreenResumes() {
        // Opens the About screen from the map's drawer; the started intent must target
        // AboutActivity.
        drawer(R.string.menu_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The map screen is paused while the sub-screen runs, as when another activity covers it.
        controller.pause();
        AboutActivity sub = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ListView items = (ListView) sub.mNavigationDrawerFragment.getView();
        String newFile = sub.getString(R.string.menu_favorites);
        // Clicks every drawer row of the sub-screen whose "title" entry equals the menu_favorites
        // string.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (newFile.equals(((Map<?, ?>) items.getAdapter().getItem(i)).get("title"))) {
                items.performItemClick(null, i, i);
            }
        }
        // Picking a drawer entry finishes the sub-screen and leaves the command for the map
        // screen.
        assertTrue(sub.isFinishing());
        controller.resume();
        idle();

        // After resume the map screen shows the menu_new_kml_file dialog, and the COMMAND key must
        // be gone from default preferences.
        assertEquals(activity.getString(R.string.menu_new_kml_file), dialogTitle(dialog()));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("COMMAND"));
    }
}
