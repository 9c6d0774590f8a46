/*
 * Checks on a Robolectric activity with native graphics that a Mapsforge file, copied to where
 * MapUtils keeps maps and then added and selected through OfflineMapHelper, is drawn by
 * GoogleMapFragment. The order matters: the graphic factory is created and the map is stored and
 * selected before the fragment exists. The map type is switched only after the main looper has run
 * the work the fragment queued while attaching. The checks then read the single tile overlay's
 * provider for a tile inside the file and one at world zoom, and finally the camera target.
 */
package at.zenvebex.android.mapext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.fragments.GoogleMapFragment;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.map.MapFile;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A downloaded Mapsforge map (src/test/data/small.map, a corner of Vienna) on the main map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsforgeTileProviderTest {

    @Test
    public void theSelectedOfflineMapIsDrawnAsTilesAndTheCameraMovesIntoIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The map screen sets up the graphic factory in its onCreate.
        AndroidGraphicFactory.createInstance(activity.getApplication());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // MapUtils decides the path for a map with this file name, so the copy lands where the
        // helper will look for the name given to setFilename.
        File placed = MapUtils.getMapFile(activity, prefs, "vienna.map");
        placed.getParentFile().mkdirs();
        // Files.copy without options throws when the target already exists, so this needs an empty
        // map folder.
        Files.copy(Paths.get("src/test/data/small.map"), placed.toPath());
        MapFile map = new MapFile();
        map.setId("vienna");
        map.setTitle("Vienna");
        map.setFilename("vienna.map");
        OfflineMapHelper helper = new OfflineMapHelper(activity);
        helper.addOfflineMap(map);
        helper.selectOfflineMap(map);

        GoogleMapFragment fragment = new GoogleMapFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling runs whatever the fragment posted to the main looper while being added, before
        // the map type is changed.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.setMapType(UserData.MAP_TYPE.MAPSFORGE);

        GoogleMap googleMap = fragment.getGoogleMap();
        // The MAPSFORGE type shows as exactly one tile overlay, and every tile check below goes
        // through its provider.
        assertEquals(1, googleMap.getTileOverlays().size());
        // Zoom 10 tile 558/355 holds the map's roads and park: more than one plain colour.
        Tile tile = googleMap.getTileOverlays().get(0).getTileProvider().getTile(558, 355, 10);
        Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        // Both tiles, the one from the file and the world one, are expected at 512 pixels wide.
        assertEquals(512, bitmap.getWidth());
        Set<Integer> colours = new HashSet<Integer>();
        // Sampling every fourth pixel both ways reads 128 × 128 = 16384 pixels, enough to tell a
        // drawn tile from one filled with a single colour.
        for (int x = 0; x < 512; x += 4) {
            for (int y = 0; y < 512; y += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue(colours.size() > 1);
        // Zoom 3 comes from the bundled world tile database instead.
        Tile world = googleMap.getTileOverlays().get(0).getTileProvider().getTile(4, 2, 3);
        assertEquals(512, BitmapFactory.decodeByteArray(world.data, 0, world.data.length).getWidth());

        // The target must fall in a box 0.01 degrees of latitude by 0.02 of longitude, so the
        // camera has moved into the selected map's area.
        LatLng target = googleMap.getCameraPosition().target;
        assertTrue(target.latitude >= 48.2 && target.latitude <= 48.21);
        assertTrue(target.longitude >= 16.36 && target.longitude <= 16.38);
    }
}
