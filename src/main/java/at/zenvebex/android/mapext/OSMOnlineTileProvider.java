/*
 * Supplies Google Maps with 256-pixel raster tiles by building a tile URL for one of several
 * online tile servers, chosen by the current map type. Each request picks a random subdomain from
 * that server's list so requests spread over its hosts, and setMapType switches the server for
 * later requests.
 */
package at.zenvebex.android.mapext;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class OSMOnlineTileProvider extends UrlTileProvider implements TileProvider {

	public enum MAP_TYPE {
		MAPQUEST, MAPNIK, TOPOMAP, WIEN_WMTS, WIEN_LABEL
	}

	private static final String[] MAPQUEST_SUBDOMAINS = { "otile1", "otile2", "otile3" };
	private static final String[] OSM_SUBDOMAINS = { "a", "b", "c" };
	private static final String[] WIEN_SUBDOMAINS = { "maps1", "maps2", "maps3", "maps4", "maps" };
	private static final String[] TOPOMAP_SUBDOMAINS = { "a", "b", "c" };

	private MAP_TYPE mapType = MAP_TYPE.WIEN_WMTS;

	private Random random = new Random();

	public OSMOnlineTileProvider(final MAP_TYPE mapType) {
		super(256, 256);
		this.mapType = mapType;
	}

	public void setMapType(final MAP_TYPE mapType) {
		this.mapType = mapType;
	}

	@Override
	public URL getTileUrl(final int x, final int y, final int zoom) {
		try {
			String url;
			if (mapType == MAP_TYPE.MAPQUEST) {
				// nextInt returns 0 to length-1, so the index always falls within the list; with
				// three hosts each is picked about a third of the time.
				final int subdomain = random.nextInt(MAPQUEST_SUBDOMAINS.length);
				url = String.format("http://%s.mqcdn.com/tiles/1.0.0/osm/%d/%d/%d.png", MAPQUEST_SUBDOMAINS[subdomain],
						zoom, x, y);
			} else if (mapType == MAP_TYPE.TOPOMAP) {
				final int subdomain = random.nextInt(TOPOMAP_SUBDOMAINS.length);
				url = String.format("http://%s.tile.opentopomap.org/%d/%d/%d.png", TOPOMAP_SUBDOMAINS[subdomain], zoom,
						x, y);
			} else if (mapType == MAP_TYPE.WIEN_WMTS) {
				final int subdomain = random.nextInt(WIEN_SUBDOMAINS.length);
				// The Vienna WMTS path puts the row before the column, so y is formatted before x:
				// zoom 15, x 17875, y 11365 gives .../15/11365/17875.jpeg.
				url = String.format("http://%s.wien.gv.at/wmts/fmzk/pastell/google3857/%d/%d/%d.jpeg",
						WIEN_SUBDOMAINS[subdomain], zoom, y, x);
			} else if (mapType == MAP_TYPE.WIEN_LABEL) {
				final int subdomain = random.nextInt(WIEN_SUBDOMAINS.length);
				url = String.format("http://%s.wien.gv.at/wmts/beschriftung/normal/google3857/%d/%d/%d.png",
						WIEN_SUBDOMAINS[subdomain], zoom, y, x);
			}

			else {
				final int subdomain = random.nextInt(OSM_SUBDOMAINS.length);
				url = String.format("http://%s.tile.openstreetmap.org/%d/%d/%d.png", OSM_SUBDOMAINS[subdomain], zoom, x,
						y);
			}
			return new URL(url);
		} catch (final MalformedURLException e) {

		}
		// A malformed URL yields null, which Google Maps takes as no tile available for this
		// request.
		return null;

	}

}
