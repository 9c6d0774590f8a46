/*
 * A JavaScript module named OfflineTileProvider that holds at most one tile provider per module
 * instance. It turns a file path into a file Uri to open a map, and returns the map's bounds and
 * centre as a JavaScript map. Move requests go to the provider only while one exists.
 * stopTileRendering destroys the provider and drops it.
 */
package at.zenvebex.mapin.nativemodules.offlineTiles;

import android.net.Uri;

import at.zenvebex.mapin.TileProvider.NoActivityTileProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileNotFoundException;

import org.mapsforge.core.model.BoundingBox;

/**
 * The JS bridge to NoActivityTileProvider. initTileProvider must run first; until then openMap
 * rejects and the other methods do nothing except isTileProviderInitialized.
 */
public class OfflineTileProviderModule extends ReactContextBaseJavaModule {

    private static ReactApplicationContext reactContext;

    private NoActivityTileProvider provider;

    public OfflineTileProviderModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "OfflineTileProvider";
    }

    @ReactMethod
    public void openMap(String pathToMapFile, Promise promise) {
        try {
            if (provider != null) {
                Uri uri = Uri.fromFile(new File(pathToMapFile));
                // The path is wrapped as a file Uri, so the provider reads it through the content
                // resolver.
                BoundingBox bounds = provider.openMap(Uri.fromFile(new File(pathToMapFile)));
                WritableMap params = Arguments.createMap();
                // The centre is the midpoint of each bound pair; for example, latitudes 47.0 and
                // 48.0 give centerLat 47.5.
                params.putDouble("centerLat", (bounds.maxLatitude + bounds.minLatitude) / 2.0);
                params.putDouble("centerLng", (bounds.maxLongitude + bounds.minLongitude) / 2.0);
                params.putDouble("minLat", bounds.minLatitude);
                params.putDouble("maxLat", bounds.maxLatitude);
                params.putDouble("minLng", bounds.minLongitude);
                params.putDouble("maxLng", bounds.maxLongitude);
                promise.resolve(params);
            } else {
                promise.reject("NOT_INITIALIZED", "Tile provider is not initialized");
            }
        } catch (FileNotFoundException e) {
            // Only a missing or unreadable file is turned into a rejection here; the promise
            // carries the exception itself.
            promise.reject("FILENOTFOUNDEXCEPTION", e);
        }
    }

    @ReactMethod
    public void initTileProvider() {
        // The provider reads display metrics from the window of the activity currently hosting
        // React.
        this.provider = new NoActivityTileProvider(getCurrentActivity());
    }

    @ReactMethod
    public void isTileProviderInitialized(Promise promise) {
        boolean isInitialized = this.provider != null;
        promise.resolve(isInitialized);
    }

    @ReactMethod
    public void stopTileRendering() {
        // The provider is dropped, so nothing renders and isTileProviderInitialized reports false
        // until initTileProvider runs again.
        if (this.provider != null) {
            this.provider.destroy();
            this.provider = null;
        }
    }

    @ReactMethod
    public void moveMapTo(Double lat, Double lng, Integer zoom) {
        System.out.println("Map is moved... ");
        System.out.println("mapTileProvider: " + (this.provider != null));
        if (this.provider != null) {
            this.provider.moveMapTo(lat, lng, zoom);
        }
    }
}
