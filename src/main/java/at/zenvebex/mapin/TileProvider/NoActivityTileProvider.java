/*
 * Renders map data from an opened map file offscreen, with no visible map, over an area the size
 * of the device display. The constructor sets up the graphic factory and a MapView, and records
 * the screen size. openMap must run before anything is drawn: it builds the tile cache and the
 * renderer layer over the file. moveMapTo draws the screen-sized area around a position into a new
 * canvas. destroy releases the layer, or the data store when no layer exists, and then the view.
 */
package at.zenvebex.mapin.TileProvider;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Dimension;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.FixedTileSizeDisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.util.MapPositionUtil;

public class NoActivityTileProvider {

    private MapDataStore mapDataStore;

    private MapView mapView;
    private TileRendererLayer tileRendererLayer;
    private Dimension canvasDimension;
    private Context context;
    /**
     * Tile size in pixels, shared by the tile cache, the fixed display model and the position math
     * in renderTilesForArea, so all three agree on tile geometry.
     */
    private static final int TILE_SIZE = 512;

    public NoActivityTileProvider(Activity context) {
        // The mapsforge graphic factory has to exist before the MapView or any canvas is created.
        AndroidGraphicFactory.createInstance(context.getApplication());
        this.context = context;
        this.mapView = new MapView(this.context);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The render area is the full display in pixels, so a 1080 by 2340 screen yields a 1080 by
        // 2340 area around each requested position.
        canvasDimension = new Dimension(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public BoundingBox openMap(Uri uri) throws FileNotFoundException {
        // A missing or unreadable file throws FileNotFoundException here, which is passed on to
        // the caller.
        InputStream inputStream = this.context.getContentResolver().openInputStream(uri);
        // MapFile takes a FileInputStream, so this cast holds only when the resolver returns a
        // file-backed stream; otherwise a ClassCastException is thrown.
        FileInputStream fileInputStream = (FileInputStream) inputStream;

        this.mapDataStore = new MapFile(fileInputStream);
        // The cache is named "mapcache", holds 512-pixel tiles and is persistent, with screen
        // ratio 1 and overdraw 1.0.
        TileCache tileCache = AndroidUtil.createTileCache(this.context, "mapcache", TILE_SIZE, 1f, 1.0, true);
        this.tileRendererLayer = new TileRendererLayer(tileCache, this.mapDataStore, mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);
        this.tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.DEFAULT);

        // set tile size on a per MapFile basis
        this.tileRendererLayer.setDisplayModel(new FixedTileSizeDisplayModel(TILE_SIZE));
        this.tileRendererLayer.setTextScale(0.5f);

        this.mapDataStore.startPosition();

        // The file's full bounds are returned so the caller can centre on the map.
        return this.mapDataStore.boundingBox();
    }

    // renders the screen-sized area around the given position into an offscreen canvas
    private void renderTilesForArea(double latitude, double longitude, int zoomLevel) {
        // The zoom is narrowed to a byte, so values outside -128 to 127 wrap around.
        byte currZoomLevel = (byte) zoomLevel;
        MapPosition currentMapPosition = new MapPosition(new LatLong(latitude, longitude), currZoomLevel);
        Canvas canvas = AndroidGraphicFactory.INSTANCE.createCanvas();

        // Finds the pixel at the top-left of the screen-sized area centred on the position at this
        // zoom; the bounding box below covers the same area.
        Point topLeftPoint = MapPositionUtil.getTopLeftPoint(currentMapPosition, this.canvasDimension, TILE_SIZE);
        BoundingBox boundingBox = MapPositionUtil.getBoundingBox(currentMapPosition, this.canvasDimension, TILE_SIZE);

        // Before openMap runs, there is no layer, so nothing is drawn.
        if (tileRendererLayer != null) {
            tileRendererLayer.draw(boundingBox, currZoomLevel, canvas, topLeftPoint);
        }
    }

    public void moveMapTo(double latitude, double longitude, int zoomLevel) {
        System.out.println("Rendering Map Tiles!");
        renderTilesForArea(latitude, longitude, zoomLevel);
    }

    /**
     * Releases what openMap made: the renderer layer, which also closes the map file. Also
     * releases the MapView made by the constructor.
     */
    public void destroy() {
        System.out.println("Destroy TileProvider");
        if (tileRendererLayer != null) {
            tileRendererLayer.onDestroy();
        } else if (mapDataStore != null) {
            mapDataStore.close();
        }
        // Clearing both fields makes later render calls skip drawing, and stops destroy from
        // releasing them a second time.
        tileRendererLayer = null;
        mapDataStore = null;
        mapView.destroy();
    }

}
