/*
 * Supplies 256-pixel map tile URLs from public online tile services, one service for each
 * MAP_PROVIDER_TYPE value. getTileUrl checks the current type, picks one of that service's
 * subdomains at random to spread requests across hosts, and fills zoom, x and y into the service's
 * path. setMapType switches the service for later requests.
 */
package at.zenvebex.android.mapext;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * This class is use for calculate the Url of Online Maps 
 * from several online tile services
 *
 */
public class WTMOnlineProvider extends UrlTileProvider implements TileProvider{

	/**
	 * Each value selects one branch in getTileUrl; MAPNIK has no branch of its own and takes the
	 * final default one.
	 */
	public enum MAP_PROVIDER_TYPE {
	    MAPQUEST, MAPNIK, MAPQUEST_AERIAL, MAPBOX, OPENCYCLE, OVI, OVI_SATELLITE, TOPOMAP
	}
	
	/**
	 * private attributes for handling different types of maps
	 */
	private static final String[] thunderforestSubdomains = new String[] { "a", "b", "c" };
	/**
	 * These lists set how many hosts each service rotates over; the three-entry thunderforest list
	 * also serves the OVI and OVI_SATELLITE branches.
	 */
	private static final String[] topoSubdomains = new String[] { "a", "b", "c" };
	private static final String[] mapquestSubdomains = new String[] { "otile1", "otile2", "otile3", "otile4" };
	private static final String[] defaultSubdomains = new String[] { "a", "b", "c", "d" };
	/**
	 * Initial value only; the constructor always replaces it.
	 */
	private MAP_PROVIDER_TYPE mapType = MAP_PROVIDER_TYPE.MAPQUEST;
	/**
	 * One generator per provider, shared by all tile requests.
	 */
	private final Random random = new Random();
	/**
	 * constructor
	 * @param type - setting type of map will be loaded
	 */
	public WTMOnlineProvider(final MAP_PROVIDER_TYPE type) {
        // Tile width and height in pixels.
        super(256, 256);
        mapType = type;
	}
    public void setMapType(final MAP_PROVIDER_TYPE type) {
        mapType = type;
	}
	/**
	 * builds the tile url for the selected map type on a randomly chosen subdomain
	 * return the tile url, or null if it is malformed
	 */
	@Override
	public URL getTileUrl(final int x, final int y, final int z) {
		try {
            if (mapType == MAP_PROVIDER_TYPE.MAPQUEST) { // mapquest 
                // nextInt(4) returns 0 to 3, so each of the four hosts is equally likely; for
                // example, 2 picks otile3.
                final int r = random.nextInt(mapquestSubdomains.length);
                // Placeholders are filled as zoom, x, y, giving a z/x/y path: zoom 5, x 17, y 11
                // gives 5/17/11.png.
                return new URL(String.format("http://%s.mqcdn.com/tiles/1.0.0/map/%d/%d/%d.png",
                        mapquestSubdomains[r], z, x, y));
            } else if (mapType == MAP_PROVIDER_TYPE.MAPQUEST_AERIAL) { // mapquest open aerial
                final int r = random.nextInt(mapquestSubdomains.length);
                return new URL(String.format("http://%s.mqcdn.com/tiles/1.0.0/sat/%d/%d/%d.png",
                        mapquestSubdomains[r], z, x, y));
            } else if (mapType == MAP_PROVIDER_TYPE.MAPBOX) {
                final int r = random.nextInt(defaultSubdomains.length);
                return new URL(String.format("https://%s.tiles.mapbox.com/v3/YOUR_MAPBOX_MAP_ID/%d/%d/%d.png",
                        defaultSubdomains[r], z, x, y));
            } else if (mapType == MAP_PROVIDER_TYPE.OPENCYCLE) {
                final int r = random.nextInt(thunderforestSubdomains.length);
                return new URL(String.format("https://%s.tile.thunderforest.com/cycle/%d/%d/%d.png?apikey=YOUR_THUNDERFOREST_API_KEY",
                        thunderforestSubdomains[r], z, x, y));
            } else if (mapType == MAP_PROVIDER_TYPE.OVI) {
                // OVI builds a hikebike tile URL, reusing the three-letter subdomain list.
                final int r = random.nextInt(thunderforestSubdomains.length);
                return new URL(String.format("http://%s.tiles.wmflabs.org/hikebike/%d/%d/%d.png",
                        thunderforestSubdomains[r], z, x, y));
            } else if (mapType == MAP_PROVIDER_TYPE.OVI_SATELLITE) {
                // OVI_SATELLITE builds a terrain tile URL on the same three subdomains.
                final int r = random.nextInt(thunderforestSubdomains.length);
                return new URL(String.format("http://%s.tile.stamen.com/terrain/%d/%d/%d.png",
                        thunderforestSubdomains[r], z, x, y));
            } else if (mapType == MAP_PROVIDER_TYPE.TOPOMAP) {
                final int r = random.nextInt(topoSubdomains.length);
                return new URL(String.format("https://%s.tile.opentopomap.org/%d/%d/%d.png",
                        topoSubdomains[r], z, x, y));
            } else {
                // Reached by MAPNIK and by any type not matched above, spread over four hosts.
                final int r = random.nextInt(defaultSubdomains.length);
                return new URL(String.format("http://%s.tile.openstreetmap.org/%d/%d/%d.png",
                        defaultSubdomains[r], z, x, y));
            }
        } catch (final MalformedURLException e) {
            // A malformed URL gives null, which the map treats as no tile.
            return null;
        }
	}
}
