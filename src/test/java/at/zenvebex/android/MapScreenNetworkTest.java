/*
 * Robolectric tests of the map screen's network work against a LocalServer started and stopped
 * around each test. typeLink goes through the list's "add KML by link" menu and answers the URL
 * dialog. placemarkNames reads back what was stored by querying waypoint_table sorted by name. The
 * server's requests list of paths lets a test count how often a file was fetched, and idling the
 * main looper for set durations is what moves the network link refresh timers forward.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.mapin.AppStartTest;

import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The map screen's network jobs: a KML file loaded from a URL, and the network links it names,
 * followed and refreshed. The files come from a server on this machine that the test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenNetworkTest extends MapScreenTestBase {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loadsAKmlFileFromTheLinkTheUserTypes() throws Exception {
        server.put("/trip.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Stephansdom</name><Point><coordinates>16.3725,48.2085,0</coordinates></Point></Placemark>"
                + "</Document></kml>");

        // The URL is typed while the list panel is shown, because the menu item lives in the
        // panel's right menu.
        typeLink(server.url("/trip.kml"));

        assertEquals(Collections.singletonList("Stephansdom"), placemarkNames());
        // The download is stored in dir under the last segment of the URL's path.
        assertTrue(new File(dir, "trip.kml").isFile());
        List<String> titles = new ArrayList<String>();
        // The marker titles are checked separately from the database, because a stored placemark
        // could still fail to be drawn on the map.
        for (Marker marker : activity.mapFragment.getGoogleMap().getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertEquals(Collections.singletonList("Stephansdom"), titles);
    }

    @Test
    public void aLinkTheServerDoesNotHaveShowsTheDownloadError() throws Exception {
        typeLink(server.url("/missing.kml"));

        assertEquals(activity.getString(R.string.message_downloadError), ShadowToast.getTextOfLatestToast());
        // No placemarks must be stored when the download fails.
        assertEquals(0, placemarkNames().size());
    }

    @Test
    public void followsTheNetworkLinksOfALoadedFileAndRefreshesThemOnTheirInterval() throws Exception {
        // The index holds no placemarks, only a link with a refresh interval of 60 seconds, so
        // everything placemarkNames finds comes from live.kml.
        server.put("/index.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<NetworkLink><name>Buses</name><Link><href>" + server.url("/live.kml") + "</href>"
                + "<refreshMode>onInterval</refreshMode><refreshInterval>60</refreshInterval></Link></NetworkLink>"
                + "</Document></kml>");
        server.put("/live.kml", bus("Bus 1"));

        typeLink(server.url("/index.kml"));
        assertEquals(Collections.singletonList("Bus 1"), placemarkNames());

        // The server moves on; after the link's 60 s the file is fetched and read again.
        server.put("/live.kml", bus("Bus 2"));
        // 30 seconds is less than the 60 second interval, so no refresh has happened yet and Bus 1
        // is still stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Collections.singletonList("Bus 1"), placemarkNames());
        // 30 plus 31 seconds passes 60, so the timer fetches live.kml again, and the idle lets the
        // new file be read in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppStartTest.idle();
        assertEquals(Collections.singletonList("Bus 2"), placemarkNames());
        // Two fetches: the first load plus one refresh.
        assertEquals(2, Collections.frequency(server.requests, "/live.kml"));

        // The list shows the time to the next refresh; tapping it and confirming stops refreshing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View refresh = null;
        // The search stops at the first group whose refresh view is visible. If none is visible,
        // refresh stays null and the click below throws.
        for (int i = 0; i < activity.placemarkListAdapter.getGroupCount() && refresh == null; i++) {
            View group = activity.placemarkListAdapter.getGroupView(i, false, null, activity.waypointListView);
            if (group.findViewById(R.id.ly_next_refresh).getVisibility() == View.VISIBLE) {
                refresh = group.findViewById(R.id.ly_next_refresh);
            }
        }
        refresh.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 120 seconds covers two more intervals, so the unchanged fetch count shows that
        // refreshing really stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(2, Collections.frequency(server.requests, "/live.kml"));
        assertEquals(Collections.singletonList("Bus 2"), placemarkNames());
    }

    @Test
    public void aNetworkLinkOpenedAgainWithinItsIntervalOpensTheStoredFile() throws Exception {
        // Without keeping open files, each open replaces the others, so the linked file is closed
        // when the index is opened again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_keep_opened_kml", false).commit();
        write("index.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<NetworkLink><name>Buses</name><Link><href>" + server.url("/live.kml") + "</href>"
                + "<refreshMode>onInterval</refreshMode><refreshInterval>60</refreshInterval></Link></NetworkLink>"
                + "</Document></kml>");
        server.put("/live.kml", bus("Bus 1"));
        // Opened from a file in dir, not by link, but the network link inside it is still fetched.
        open("index.kml");
        AppStartTest.idle();
        assertEquals(Collections.singletonList("Bus 1"), placemarkNames());

        // Within the link's 60 s the stored copy is opened, and the server is not asked again.
        server.put("/live.kml", bus("Bus 2"));
        open("index.kml");
        AppStartTest.idle();
        assertEquals(Collections.singletonList("Bus 1"), placemarkNames());
        // One fetch only, so the second open did not contact the server.
        assertEquals(1, Collections.frequency(server.requests, "/live.kml"));
        // No download error either, so the stored copy was opened without an error being shown.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.message_downloadError)));
    }

    @Test
    public void aNetworkLinkBrokenOffMidTransferKeepsTheLinksDownloadedBeforeIt() throws Exception {
        // The default server is stopped before this one is made, so the two do not run side by
        // side.
        server.stop();
        server = new LocalServer() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Every path other than broken.kml is served as usual, so live.kml and index.kml
                // still load.
                if (!exchange.getRequestURI().getPath().equals("/broken.kml")) {
                    super.handle(exchange);
                    return;
                }
                // A chunked answer whose connection drops after the first part.
                exchange.sendResponseHeaders(200, 0);
                // Only the first 40 characters of a valid file are sent, so the client gets a
                // cut-off document.
                exchange.getResponseBody().write(bus("Bus 2").substring(0, 40).getBytes("UTF-8"));
                exchange.getResponseBody().flush();
                // Throwing from the handler breaks off the exchange in the middle of the body.
                throw new IOException("connection lost");
            }
        };
        // Buses comes before Trams, so the link that loads correctly is handled before the broken
        // one.
        server.put("/index.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<NetworkLink><name>Buses</name><Link><href>" + server.url("/live.kml") + "</href></Link></NetworkLink>"
                + "<NetworkLink><name>Trams</name><Link><href>" + server.url("/broken.kml") + "</href></Link></NetworkLink>"
                + "</Document></kml>");
        server.put("/live.kml", bus("Bus 1"));

        typeLink(server.url("/index.kml"));
        assertEquals(Collections.singletonList("Bus 1"), placemarkNames());
        // The half-received file must not be left in dir.
        assertFalse(new File(dir, "broken.kml").exists());
    }

    /**
     * Every bus file has the same single point, and only the name changes, so a refresh is seen
     * only by its name.
     */
    private static String bus(String name) {
        return "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark><name>" + name
                + "</name><Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark></Document></kml>";
    }

    private void typeLink(String link) {
        showList();
        clickText(activity.rightMenu, activity.getString(R.string.menu_add_kml_by_link));
        answer(link, DialogInterface.BUTTON_POSITIVE);
        AppStartTest.idle();
    }

    private List<String> placemarkNames() {
        List<String> names = new ArrayList<String>();
        // ORDER BY gives the names a fixed order, so lists can be compared with equals.
        Cursor cursor = new KMLHelper(activity).getReadableDatabase().rawQuery("SELECT pla_name FROM waypoint_table ORDER BY pla_name", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
