/*
 * Renders Google Maps tiles offline: for zoom 5 and below it reads prebuilt 512-pixel tiles
 * through MBTileHelper from a database file extracted from the app's assets, and above that it
 * renders tiles from a Mapsforge map file with a render theme. getTile is the entry point;
 * renderTile builds a RendererJob and hands it to executeJob, which runs the renderer subclass
 * built in the constructor. That subclass routes each tile's read map data back into
 * processReadMapData, where theme matching calls this class's RenderCallback methods, which queue
 * shapes on drawing layers or add labels to the render context. The constructor must finish
 * opening the map file and parsing the theme before any tile is requested, and close releases the
 * map file, the cache and the database helper.
 */
package at.zenvebex.android.mapext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import at.zenvebex.android.data.MBTileHelper;
import at.zenvebex.android.exceptions.MapFileException;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.android.utils.Utils;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mapsforge.core.graphics.Display;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Position;
import org.mapsforge.core.graphics.TileBitmap;
import org.mapsforge.core.mapelements.SymbolContainer;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.model.Rectangle;
import org.mapsforge.core.model.Tag;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MapReadResult;
import org.mapsforge.map.datastore.PointOfInterest;
import org.mapsforge.map.datastore.Way;
import org.mapsforge.map.layer.cache.InMemoryTileCache;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.DatabaseRenderer;
import org.mapsforge.map.layer.renderer.PolylineContainer;
import org.mapsforge.map.layer.renderer.RendererJob;
import org.mapsforge.map.layer.renderer.ShapePaintContainer;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.RenderCallback;
import org.mapsforge.map.rendertheme.RenderContext;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture;

/**
 * Implements RenderCallback so the theme rules matched in processReadMapData call back into this
 * instance for every shape, caption and symbol.
 */
public class MapsforgeTileProvider implements TileProvider, RenderCallback {
    /**
     * Tag given to the synthetic full-tile way built when a tile is flagged as water, so the theme
     * styles it like any natural=water area.
     */
    private static final Tag WATER_TAG = new Tag("natural", "water");

    private static final Byte DEFAULT_ZOOM_LEVEL = 12;

    private final MapDataStore mapDataStore;
    private RenderThemeFuture renderThemeFuture;
    private DisplayModel displayModel;

    private final TileCache tileCache;
    private final DatabaseRenderer databaseRenderer;

    private MBTileHelper mbTileHelper;

    private BoundingBox boundingBox;

    private File externalFilesDir;

    private final GraphicFactory graphicFactory;

    private Activity activity;
    private SharedPreferences preferences;
    private final float tileScale;


    /**
     * Throws MapFileException when the map file cannot be opened. A failure while preparing the
     * asset copy is rethrown as RuntimeException, while an IOException during the copy only
     * deletes the partial file, so no database helper is created.
     */
    public MapsforgeTileProvider(Activity activity, String mapFileName, XmlRenderTheme theme) throws MapFileException {
        // The Android graphic factory is a process-wide singleton; it is created once and reused
        // by later instances.
        if (AndroidGraphicFactory.INSTANCE == null) {
            AndroidGraphicFactory.createInstance(activity.getApplication());
        }
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.externalFilesDir = activity.getExternalFilesDir(null);

        Utils.checkFsWritable(new File(this.externalFilesDir, "maps_cached"));
        Utils.checkFsWritable(new File(this.externalFilesDir, "world_cached"));

        this.displayModel = new DisplayModel();
        // 512 matches the tile size used for the Mapsforge tile ids and for the Tile objects
        // returned to Google Maps.
        displayModel.setFixedTileSize(512);

        try {
            mapDataStore = new MapFile(MapUtils.getMapFile(activity, preferences, mapFileName));
        } catch (Exception e) {
            throw new MapFileException(e);
        }

        renderThemeFuture = new RenderThemeFuture(AndroidGraphicFactory.INSTANCE, theme, displayModel);
        // Calling run instead of start parses the theme on the calling thread, so the future is
        // already complete when the constructor returns.
        new Thread(renderThemeFuture).run();

        this.boundingBox = mapDataStore.boundingBox();

        // Holds up to 32 tiles in memory for the renderer.
        tileCache = new InMemoryTileCache(32);
        graphicFactory = AndroidGraphicFactory.INSTANCE;
        // Labels that cross a tile border follow the neighbouring tiles in progress; no label store.
        databaseRenderer = new DatabaseRenderer(mapDataStore, graphicFactory, tileCache, null, true, false, null) {
            @Override
            protected void processReadMapData(RenderContext rc, MapReadResult mapReadResult) {
                // Routes every tile's read result through this class's matching instead of the
                // renderer's own, so the callback methods below receive the theme's instructions.
                MapsforgeTileProvider.this.processReadMapData(rc, mapReadResult);
            }
        };

        // Database for the low zooms; it is extracted from a zipped asset only when absent, so
        // later constructions reuse the existing copy.
        File sqliteMapFile = new File(externalFilesDir, "maps/world-1.map");
        Context context = activity;
        if (!sqliteMapFile.exists()) {
            try {
                Utils.checkFsWritable(new File(externalFilesDir, "maps/"));
                InputStream input = null;
                OutputStream output = null;
                try {
                    input = context.getAssets().open("maps/world-1.map.zip");
                    output = new FileOutputStream(sqliteMapFile);
                    unzipMapFile(input, output);
                } catch (IOException e) {
                    // Removes a partially written file so the next construction retries the
                    // extraction and the exists check below skips the helper.
                    sqliteMapFile.delete();
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                        }
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // mbTileHelper stays null when extraction failed; getTile then answers NO_TILE for every
        // zoom up to 5.
        if (sqliteMapFile.exists()) {
            mbTileHelper = new MBTileHelper(activity, sqliteMapFile.getAbsolutePath());
        }

        // Passed to every RendererJob as its scale argument: 2 on tablets, 1 otherwise.
        tileScale = Utils.isTablet(activity) ? 2f : 1f;
    }

    /**
     * Releases the map file, the tile cache and, if it was created, the database helper, in that
     * order; an exception is ignored and skips the remaining steps.
     */
    public void close() {
        try {
            mapDataStore.close();
            tileCache.destroy();
            if (mbTileHelper != null) {
                mbTileHelper.close();
            }
        } catch (Exception e) {
        }
    }

    public BoundingBox getMapBoundingBox() {
        return boundingBox;
    }

    /**
     * Zooms up to 5 come from the database, whose rows count from the bottom: at zoom 2, Google
     * row y=0 becomes (1<<2)-1-0 = 3. A missing database tile gives NO_TILE, telling Google Maps
     * there is no tile there, whereas a failed render gives null, which Google Maps treats as a
     * tile that could not be provided this time.
     */
    @Override public final Tile getTile(int x, int y, int zoom) {
        if (zoom <= 5) {
            byte[] tileInfo = mbTileHelper == null ? null : mbTileHelper.getTile(x, (1 << zoom) - 1 - y, zoom);
            if (tileInfo == null) {
                return NO_TILE;
            }
            return new Tile(512, 512, tileInfo);
        }
        byte[] tileInfo = renderTile(x, y, zoom);
        if (tileInfo == null) {
            return null;
        }
        return new Tile(512, 512, tileInfo);
    }

    /**
     * Returns JPEG bytes of the rendered tile, or null when the job yields no bitmap or any step
     * throws; getTile passes that null on unchanged.
     */
    private byte[] renderTile(int x, int y, int zoom) {
        TileBitmap mapTile;
        ByteArrayOutputStream baos;
        byte[] byteArray;
        try {
            System.currentTimeMillis();

            // Mapsforge tile ids count rows from the top like Google Maps, so no row flip is
            // needed here, unlike the database path.
            org.mapsforge.core.model.Tile mapTileId = new org.mapsforge.core.model.Tile(x, y, (byte) zoom, 512);

            // The job bundles the tile id with the map file, the theme future and the display
            // model, so the renderer reads data and matches rules for exactly this tile.
            RendererJob job = new RendererJob(
                mapTileId, mapDataStore, renderThemeFuture,
                displayModel, tileScale, false, false
            );

            mapTile = executeJob(job);
            if (mapTile == null) {
                return null;
            }

            baos = new ByteArrayOutputStream();
            Bitmap bitmap = AndroidGraphicFactory.getBitmap(mapTile);
            // JPEG at quality 75 keeps tile bytes small, and its lack of an alpha channel suits
            // opaque map tiles.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            byteArray = baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
        try {
            baos.close();
            // Releases this provider's reference to the tile bitmap once its bytes are copied, so
            // Mapsforge can recycle it.
            mapTile.decrementRefCount();
        } catch (Exception e) {
        }
        return byteArray;
    }

    /**
     * Copies only the entry named world-1.map to the output, 2048 bytes at a time, and passes over
     * every other entry; closing the zip stream also closes the asset stream it wraps.
     */
    private static void unzipMapFile(InputStream is, OutputStream os) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        ZipEntry entry = null;
        while ((entry = zis.getNextEntry()) != null) {
            if (!entry.isDirectory() && entry.getName().equals("world-1.map")) {
                byte[] buffer = new byte[2048];
                int count = -1;
                while ((count = zis.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                zis.close();
                return;
            }
        }
        zis.close();
    }

    /**
     * Draws one tile in order: read map data, match it against the theme, draw ways, then place
     * labels consistently with neighbouring tiles. Returns null when the theme cannot be obtained.
     * Mapsforge 0.15 keeps the rasterer and the tile dependencies to its own package, so
     * databaseRenderer does the drawing and the label placement; matching runs in
     * processReadMapData, with this class as the theme's render callback.
     */
    public TileBitmap executeJob(RendererJob job) {
        return databaseRenderer.executeJob(job);
    }

    /**
     * Called by the renderer once per tile with the data read for it; a null result leaves the
     * tile without matched features. Each element's layer is set before matching so the callbacks
     * below queue their shapes on that layer.
     */
    private void processReadMapData(RenderContext rc, MapReadResult mapReadResult) {
        if (mapReadResult != null) {
            for (PointOfInterest pointOfInterest : mapReadResult.pointOfInterests) {
                rc.setDrawingLayers(pointOfInterest.layer);
                rc.renderTheme.matchNode(this, rc, pointOfInterest);
            }
            for (Way way : mapReadResult.ways) {
                // Both tile arguments are this tile, so the way's coordinates are taken relative
                // to this single tile.
                PolylineContainer way1 = new PolylineContainer(way, rc.rendererJob.tile, rc.rendererJob.tile);
                rc.setDrawingLayers(way1.getLayer());
                // Closed ways go to area rules and open ones to line rules, so a closed ring can
                // get a fill while an open path gets only strokes, symbols and text.
                if (way1.isClosedWay()) {
                    rc.renderTheme.matchClosedWay(this, rc, way1);
                } else {
                    rc.renderTheme.matchLinearWay(this, rc, way1);
                }
            }
            // For a tile flagged as water, a square covering the whole tile is matched
            // as a closed natural=water way on layer 0, so it lies beneath other
            // features. The fifth point repeats the first to close the ring. For a
            // 512-pixel tile the corners are (0,0), (512,0), (512,512) and (0,512),
            // offset by the tile origin in absolute pixels.
            if (mapReadResult.isWater) {
                rc.setDrawingLayers((byte) 0);
                int size = rc.rendererJob.tile.tileSize;
                Point origin = rc.rendererJob.tile.getOrigin();
                Point[] water = new Point[5];
                water[0] = new Point(origin.x, origin.y);
                water[1] = new Point(origin.x + size, origin.y);
                water[2] = new Point(origin.x + size, origin.y + size);
                water[3] = new Point(origin.x, origin.y + size);
                water[4] = water[0];
                rc.renderTheme.matchClosedWay(this, rc, new PolylineContainer(
                    water,
                    rc.rendererJob.tile,
                    rc.rendererJob.tile,
                    Arrays.asList(WATER_TAG)
                ));
            }
        }
    }

    /**
     * Null only when no map data store is set; otherwise the start position stored in the map
     * file.
     */
    public LatLong getStartPosition() {
        if (this.mapDataStore != null) {
            return this.mapDataStore.startPosition();
        }
        return null;
    }

    /**
     * Falls back to zoom 12 when the map file declares no start zoom.
     */
    public Byte getStartZoomLevel() {
        if (mapDataStore != null && mapDataStore.startZoomLevel() != null) {
            return mapDataStore.startZoomLevel();
        }
        return DEFAULT_ZOOM_LEVEL;
    }

    @Override
    public void renderArea(RenderContext rc, Paint paintFill, Paint paintStroke, int level, PolylineContainer way) {
        rc.addToCurrentDrawingLayer(level, new ShapePaintContainer(way, paintStroke));
        rc.addToCurrentDrawingLayer(level, new ShapePaintContainer(way, paintFill));
    }

    @Override
    public void renderAreaCaption(RenderContext rc, Display display, int priority, String caption, float horizontalOffset, float verticalOffset, Paint fill, Paint stroke, Position position, int maxTextWidth, PolylineContainer way) {
        // Labels use absolute map pixels, so a caption centred on an area that spans several tiles
        // lands on the same map point in each of them.
        Point centerPoint = way.getCenterAbsolute().offset(horizontalOffset, verticalOffset);
        rc.labels.add(this.graphicFactory.createPointTextContainer(centerPoint, display, priority, caption, fill, stroke, null, position, maxTextWidth));
    }

    @Override
    public void renderAreaSymbol(RenderContext rc, Display display, int priority, org.mapsforge.core.graphics.Bitmap symbol, PolylineContainer way) {
        Point centerPoint = way.getCenterAbsolute();
        rc.labels.add(new SymbolContainer(centerPoint, display, priority, null, symbol));
    }

    @Override
    public void renderPointOfInterestCaption(RenderContext rc, Display display, int priority, String caption, float horizontalOffset, float verticalOffset, Paint fill, Paint stroke, Position position, int maxTextWidth, PointOfInterest poi) {
        // Converts the POI's latitude and longitude to absolute pixels for the map size at this
        // zoom: with 512-pixel tiles at zoom 6 the map is 32768 pixels wide, so a POI at 0,0 maps
        // to (16384, 16384) before the offsets are added.
        Point poiPosition = MercatorProjection.getPixelAbsolute(poi.position, rc.rendererJob.tile.mapSize);
        rc.labels.add(this.graphicFactory.createPointTextContainer(poiPosition.offset(horizontalOffset, verticalOffset), display, priority, caption, fill, stroke, null, position, maxTextWidth));
    }

    @Override
    public void renderPointOfInterestCircle(RenderContext rc, float radius, Paint fill, Paint stroke, int level, PointOfInterest poi) {
        // Unlike labels, circles are drawn straight onto this tile's canvas, so their position is
        // relative to the tile. Mapsforge keeps its circle shape to its own package.
        databaseRenderer.renderPointOfInterestCircle(rc, radius, fill, stroke, level, poi);
    }

    @Override
    public void renderPointOfInterestSymbol(RenderContext rc, Display display, int priority, Rectangle boundary, org.mapsforge.core.graphics.Bitmap symbol, PointOfInterest poi) {
        Point poiPosition = MercatorProjection.getPixelAbsolute(poi.position, rc.rendererJob.tile.mapSize);
        rc.labels.add(new SymbolContainer(poiPosition, display, priority, boundary, symbol));
    }

    @Override
    public void renderWay(RenderContext rc, Paint stroke, float dy, int level, PolylineContainer way) {
        // dy shifts the stroke sideways from the way's line, as the theme asks for offset lines.
        rc.addToCurrentDrawingLayer(level, new ShapePaintContainer(way, stroke, dy));
    }

    @Override
    public void renderWaySymbol(RenderContext rc, Display display, int priority, org.mapsforge.core.graphics.Bitmap symbol, float dy, Rectangle boundary, boolean repeat, float repeatGap, float repeatStart, boolean rotate, PolylineContainer way) {
        // Mapsforge keeps its way decorator to its own package.
        databaseRenderer.renderWaySymbol(rc, display, priority, symbol, dy, boundary, repeat, repeatGap, repeatStart, rotate, way);
    }

    @Override
    public void renderWayText(RenderContext rc, Display display, int priority, String text, float dy, Paint fill, Paint stroke, boolean repeat, float repeatGap, float repeatStart, boolean rotate, PolylineContainer way) {
        // Delegated like way symbols, so text along ways is laid out by Mapsforge's own logic.
        databaseRenderer.renderWayText(rc, display, priority, text, dy, fill, stroke, repeat, repeatGap, repeatStart, rotate, way);
    }

    /**
     * Fixed at 22 whatever the map file contains.
     */
    public byte getZoomLevelMax() {
        return 22;
    }
}
