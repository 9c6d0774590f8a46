/*
 * React Native bridge module that lets JavaScript drive an offline map tile provider.
 * initTileProvider must run first, because it creates the single provider instance that every
 * other method reads. Until then, openMap rejects with NOTINITIALIZED and moveMapTo and
 * stopTileRendering do nothing. Once a map file is open, its bounding box and midpoint are
 * returned to JavaScript as a plain map of doubles.
 */
package at.zenvebex.mapin;

import android.net.Uri;

import androidx.annotation.NonNull;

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

public class OfflineTileProviderModule extends ReactContextBaseJavaModule {


    private static ReactApplicationContext reactContext;

    private NoActivityTileProvider provider;

    OfflineTileProviderModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @ReactMethod
    public void openMap(String filePath, Promise promise) {
        try {
            if(provider != null) {
                Uri fileUri = Uri.fromFile(new File(filePath));
                BoundingBox box = provider.openMap(Uri.fromFile(new File(filePath)));
                WritableMap map = Arguments.createMap();
                // The centre is the plain midpoint of the box, so minLatitude 47.0 and maxLatitude
                // 48.0 give centerLat 47.5; longitude is averaged the same way.
                map.putDouble("centerLat", (box.maxLatitude + box.minLatitude) / 2);
                map.putDouble("centerLng", (box.maxLongitude + box.minLongitude) / 2);
                map.putDouble("minLat",  box.minLatitude);
                map.putDouble("maxLat", box.maxLatitude);
                map.putDouble("minLng",  box.minLongitude);
                map.putDouble("maxLng", box.maxLongitude);
                promise.resolve(map);
            } else {
                // Rejecting, rather than throwing, lets the JavaScript caller tell the "not
                // initialized" state apart by its error code.
                promise.reject("NOTINITIALIZED", "Tile provider is not initialized");
            }
        }catch (FileNotFoundException e) {
            // Only a missing or unopenable file is turned into a rejection here, with the
            // exception passed through as the cause.
            promise.reject("FILENOTFOUNDEXCEPTION", e);
        }
    }

    @ReactMethod
    public void initTileProvider() {
        // The provider is built from whichever activity is current at call time. Calling this
        // again replaces the old provider without destroying it.
        provider = new NoActivityTileProvider(this.getCurrentActivity());
    }

    @ReactMethod
    public void stopTileRendering(){
        if(provider != null) {
            provider.destroy();
        }
    }

    @ReactMethod
    public void moveMapTo(Double lat, Double lng, Integer zoom){
        System.out.println("Map is moved... ");
        System.out.println("mapTileProvider: " + (provider != null));
        if(provider != null){
            provider.moveMapTo(lat, lng, zoom);
        }
    }

    @Override
    @NonNull
    public String getName() {
        return "OfflineTileProvider";
    }

    @ReactMethod
    public void isTileProviderInitialized(Promise promise){
        // This only reflects whether initTileProvider has ever run; stopTileRendering leaves the
        // field set.
        promise.resolve(provider != null);
    }
}
