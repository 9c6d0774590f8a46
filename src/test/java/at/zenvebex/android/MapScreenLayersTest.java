/*
 * Drives the map screen's layer features end to end: WMS services whose capabilities and tiles
 * come from a LocalServer, KML overlay layers fetched from the same server, the map type screen
 * and an offline map file. Each test gets a fresh server from startServer, and tearDown stops it
 * and clears the paid flag that unlockPremium sets. Other screens are built with Robolectric while
 * the map controller is paused. The map is then resumed and idled so it takes up the change.
 * Results are checked on the GoogleMap's markers, polylines and tile overlays and, for WMS, in the
 * KMLHelper database through column.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import at.zenvebex.android.billing.BillingService;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.fragments.KmlLayerDialog;
import at.zenvebex.android.mapext.MapsforgeTileProvider;
import at.zenvebex.android.mapext.WMSProvider;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.AppStartTest;
import at.zenvebex.mapin.DonateActivity;
import at.zenvebex.mapin.OfflineMapActivity;
import at.zenvebex.mapin.SettingMapTypeActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The map screen's layers and base maps: WMS services and their layers, KML overlay layers, the
 * map type and offline maps. Services and layers come from a server on this machine that the
 * test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenLayersTest extends MapScreenTestBase {

    /**
     * The body the server returns for GetMap requests; it is only compared byte for byte with the
     * fetched tile.
     */
    private static final byte[] TILE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

    private LocalServer server;
    /**
     * The application's default shared preferences, which unlockPremium writes premium settings
     * into before the map screen resumes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset after every test so a paid state set by unlockPremium does not carry into the next
        // one.
        BillingService.setPaidForTest(false);
    }

    @Test
    public void addsAWmsServiceAndDrawsTheLayerTheUserSwitchesOn() throws Exception {
        // Capabilities with one titled parent layer that holds the projection and bounding box,
        // and two named child layers that declare neither. GetMap lists JPEG before PNG.
        server.put("/wms", "<?xml version=\"1.0\"?><WMT_MS_Capabilities version=\"1.1.1\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">"
                + "<Service><Name>OGC:WMS</Name><Title>City</Title></Service><Capability>"
                + "<Request><GetMap><Format>image/jpeg</Format><Format>image/png</Format><DCPType><HTTP><Get>"
                + "<OnlineResource xlink:type=\"simple\" xlink:href=\"" + server.url("/wms") + "\"/></Get></HTTP></DCPType></GetMap></Request>"
                + "<Layer><Title>City map</Title><SRS>EPSG:3857</SRS><LatLonBoundingBox minx=\"16.2\" miny=\"48.1\" maxx=\"16.5\" maxy=\"48.3\"/>"
                + "<Layer><Name>streets</Name><Title>Streets</Title></Layer>"
                + "<Layer><Name>parks</Name><Title>Parks</Title><Abstract>Green areas</Abstract></Layer>"
                + "</Layer></Capability></WMT_MS_Capabilities>");
        // TILE is the body served for the service's GetMap requests.
        server.bodies.put("/wms?GetMap", TILE);
        // WMS layers are a premium setting, so the test pays and switches them on first.
        unlockPremium("pref_wms_layers");

        // G1: with no service stored yet, the drawer item asks for the service's address.
        drawer(R.string.delete_data_weather);
        answer(server.url("/wms"), DialogInterface.BUTTON_POSITIVE);

        // The first request made is the capabilities document for the entered address.
        assertEquals("/wms?request=GetCapabilities&service=WMS", server.requests.get(0));
        assertEquals(Arrays.asList("City map", "Streets", "Parks"), column("SELECT wms_layer_title FROM wms_layer_table ORDER BY _id"));
        // Only the two child rows have a non-zero parent id. They carry the parent's EPSG:3857 and
        // the PNG format, chosen although JPEG is listed first.
        assertEquals(Arrays.asList("EPSG:3857", "EPSG:3857"), column("SELECT wms_projection FROM wms_layer_table WHERE wms_parent_id!=0"));
        assertEquals(Arrays.asList("image/png", "image/png"), column("SELECT wms_format FROM wms_layer_table WHERE wms_parent_id!=0"));

        // G2: the layers dialog opens on them; switching Streets on draws it from the service.
        AlertDialog layers = dialog();
        ExpandableListView list = (ExpandableListView) layers.findViewById(R.id.expandable_list_wms_layers);
        // Group 0 is the City service, with Streets and Parks as its two children.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Flat position 0 is the group row and 1 is its first child, Streets; the layers=streets
        // check below confirms which row was picked.
        list.performItemClick(null, 1, 0);
        layers.findViewById(R.id.wms_apply_button).performClick();
        AppStartTest.idle();
        assertFalse(layers.isShowing());

        List<TileOverlay> overlays = tileOverlays(WMSProvider.class);
        assertEquals(1, overlays.size());
        // By the usual Web Mercator tile formulas, tile x 4468, y 2839 at zoom 13 lies near 16.35
        // E (4468/8192*360-180) and 48.26 N. That is inside the layer's box of 16.2 to 16.5 by
        // 48.1 to 48.3.
        String tileUrl = ((UrlTileProvider) overlays.get(0).getTileProvider()).getTileUrl(4468, 2839, 13).toString();
        assertTrue(tileUrl, tileUrl.startsWith(server.url("/wms?service=WMS&request=GetMap")));
        assertTrue(tileUrl, tileUrl.contains("&layers=streets&srs=EPSG:3857&bbox="));
        // getTile fetches the GetMap URL from the server, so the tile's bytes must equal TILE.
        Tile tile = overlays.get(0).getTileProvider().getTile(4468, 2839, 13);
        assertArrayEquals(TILE, tile.data);

        // Once a service is stored the drawer item opens its layers; the group's toggle, on
        // since one of its layers is, switches the whole service off.
        drawer(R.string.delete_data_weather);
        list = (ExpandableListView) dialog().findViewById(R.id.expandable_list_wms_layers);
        // getGroupView builds the group row afresh. Clicking its layer_enabled toggle acts on the
        // whole service: the overlay goes, and every stored row, parent included, gets wms_display
        // 0.
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.layer_enabled).performClick();
        assertEquals(0, tileOverlays(WMSProvider.class).size());
        assertEquals(Arrays.asList("0", "0", "0"), column("SELECT wms_display FROM wms_layer_table"));
    }

    @Test
    public void addsChangesAndRemovesAKmlOverlayLayer() throws Exception {
        server.put("/tower.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Tower</name><Point><coordinates>2.29,48.86</coordinates></Point></Placemark></Document></kml>");
        server.put("/river.kml", "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Seine</name><LineString><coordinates>2.28,48.85 2.30,48.86 2.32,48.86</coordinates></LineString></Placemark>"
                + "</Document></kml>");
        // Read once; the same GoogleMap is checked after each close of the dialog.
        GoogleMap map = activity.mapFragment.getGoogleMap();

        // With no layer yet the dialog asks for the first layer's address at once.
        KmlLayerDialog layers = openKmlLayers();
        // The URL goes into the first prompt; the markers only change after closeKmlLayers.
        typeLayerAddress(server.url("/tower.kml"));
        closeKmlLayers(layers);
        assertEquals(Arrays.asList("Tower"), titles(map.getMarkers()));

        // A long press edits the address: the layer now shows the other file.
        layers = openKmlLayers();
        ListView list = (ListView) layers.getView().findViewById(R.id.kml_layer_list);
        assertEquals(1, list.getAdapter().getCount());
        // Calls the list's long-click listener directly for row 0, which opens the address prompt
        // filled with the current URL.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(server.url("/tower.kml"), ((EditText) dialog().findViewById(R.id.editTextLayername)).getText().toString());
        typeLayerAddress(server.url("/river.kml"));
        closeKmlLayers(layers);
        assertEquals(0, map.getMarkers().size());
        // river.kml has one LineString of three coordinates and no point, so the Tower marker is
        // gone and the first polyline has three points.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());

        // An empty address removes the layer and its file.
        layers = openKmlLayers();
        list = (ListView) layers.getView().findViewById(R.id.kml_layer_list);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        typeLayerAddress("");
        // The row leaves the list at once, before the layers dialog is closed.
        assertEquals(0, list.getAdapter().getCount());
        closeKmlLayers(layers);
        assertEquals(0, map.getMarkers().size() + map.getPolylines().size());
        // Layer files are kept in the files folder under a kmlayer_ prefix; none may remain.
        assertEquals(0, activity.getFilesDir().listFiles((folder, name) -> name.startsWith("kmlayer_")).length);
    }

    @Test
    public void theMapTypeChosenOnItsScreenIsShownOnReturn() {
        GoogleMap map = activity.mapFragment.getGoogleMap();
        // With the default map type one tile overlay is drawn.
        assertEquals(1, map.getTileOverlays().size());

        pickMapType("GOOGLESATELITE");

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Satellite uses the GoogleMap's own type, so the tile overlay is removed.
        assertEquals(0, map.getTileOverlays().size());
    }

    @Test
    public void theSelectedOfflineMapIsTheBaseMapAndAFixOutsideItKeepsTheMapThere() throws Exception {
        unlockPremium("pref_offline_maps");
        // Puts the test map where MapUtils places vienna.map and registers it with
        // OfflineMapHelper so the offline screen lists it.
        File placed = MapUtils.getMapFile(RuntimeEnvironment.getApplication(), prefs, "vienna.map");
        placed.getParentFile().mkdirs();
        Files.copy(Paths.get("src/test/data/small.map"), placed.toPath());
        MapFile vienna = new MapFile();
        vienna.setId("vienna");
        vienna.setTitle("Vienna");
        vienna.setFilename("vienna.map");
        new OfflineMapHelper(RuntimeEnvironment.getApplication()).addOfflineMap(vienna);

        // Choosing offline maps opens the offline maps screen, where the downloaded map is picked.
        Intent offline = pickMapType("MAPSFORGE");
        assertEquals(OfflineMapActivity.class.getName(), offline.getComponent().getClassName());
        OfflineMapActivity offlineScreen = Robolectric.buildActivity(OfflineMapActivity.class, offline).setup().get();
        ((ListView) offlineScreen.findViewById(R.id.listViewMapsDownloaded)).performItemClick(null, 0, 0);
        // Pausing and resuming the map screen makes it load the chosen base map.
        controller.pause().resume();
        AppStartTest.idle();

        GoogleMap map = activity.mapFragment.getGoogleMap();
        List<TileOverlay> overlays = tileOverlays(MapsforgeTileProvider.class);
        assertEquals(1, overlays.size());
        // The Mapsforge overlay is the only tile overlay; it replaces the default one.
        assertEquals(1, map.getTileOverlays().size());

        // The user has looked elsewhere; a first fix in Paris, outside the map, brings the
        // camera back over Vienna instead of to the fix.
        activity.mapFragment.moveCamera(new LatLng(52.52, 13.40));
        Location paris = new Location("gps");
        paris.setLatitude(48.86);
        paris.setLongitude(2.29);
        // onLocationChanged is called directly, as a location update would call it.
        activity.onLocationChanged(paris);
        LatLng target = map.getCameraPosition().target;
        // The camera must end within 48.2 to 48.21 N and 16.36 to 16.38 E, far from both the Paris
        // location and the point set just before.
        assertTrue(target.toString(), target.latitude >= 48.2 && target.latitude <= 48.21);
        assertTrue(target.toString(), target.longitude >= 16.36 && target.longitude <= 16.38);
    }

    /**
     * Pays through the billing stand-in (only a test's own call sets it to paid), turns the premium
     * setting on and returns to the map.
     */
    private void unlockPremium(String setting) {
        // Set before the donate screen is built and its first row clicked.
        BillingService.setPaidForTest(true);
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        ((ListView) donate.findViewById(R.id.donate_list)).performItemClick(null, 0, 0);
        // commit writes synchronously, so the setting is stored before the map screen resumes.
        prefs.edit().putBoolean(setting, true).commit();
        controller.pause().resume();
    }

    /**
     * Drawer "map type", then the row of the given type on the map type screen, then back to the
     * map. Returns what the map type screen started, if anything.
     */
    private Intent pickMapType(String type) {
        drawer(R.string.menu_map_type);
        // The map type screen is started for a result; its intent must name
        // SettingMapTypeActivity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingMapTypeActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        SettingMapTypeActivity screen = Robolectric.buildActivity(SettingMapTypeActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Rows are built through the adapter and matched by their tag, which holds a type name
        // such as GOOGLESATELITE or MAPSFORGE; every matching row is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (type.equals(row.getTag())) {
                row.performClick();
            }
        }
        // Picking a row finishes the map type screen.
        assertTrue(screen.isFinishing());
        controller.resume();
        AppStartTest.idle();
        // For MAPSFORGE the map type screen goes on to start the offline maps screen, and that
        // intent is returned.
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * KML overlay layers: the drawer's "network links" entry. The drawer list of the map screen
     * (LeftMenuItems) holds no row for it, so the drawer's handler is called as a row would call it.
     */
    private KmlLayerDialog openKmlLayers() {
        // R.drawable.network_link is the id the drawer handler takes for this entry.
        activity.onNavigationDrawerItemSelected(R.drawable.network_link);
        idle();
        // The dialog fragment is looked up only after idle has let it attach.
        return fragment(KmlLayerDialog.class);
    }

    private void closeKmlLayers(KmlLayerDialog layers) {
        // Clicking addLayerButton closes the layers dialog; idle then lets the map redraw the
        // layers.
        layers.getView().findViewById(R.id.addLayerButton).performClick();
        AppStartTest.idle();
    }

    private void typeLayerAddress(String address) {
        // The newest dialog is the layer address prompt.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editTextLayername)).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle();
    }

    /**
     * isInstance also matches subclasses of the given provider class.
     */
    private List<TileOverlay> tileOverlays(Class<?> provider) {
        List<TileOverlay> result = new ArrayList<TileOverlay>();
        for (TileOverlay overlay : activity.mapFragment.getGoogleMap().getTileOverlays()) {
            if (provider.isInstance(overlay.getTileProvider())) {
                result.add(overlay);
            }
        }
        return result;
    }

    private List<String> column(String sql) {
        List<String> values = new ArrayList<String>();
        // Opens a new KMLHelper on the activity and reads the first column of each row as a
        // string, so numbers come back as text such as "0".
        Cursor cursor = new KMLHelper(activity).getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Titles in the order the map returns its markers.
     */
    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }
}
