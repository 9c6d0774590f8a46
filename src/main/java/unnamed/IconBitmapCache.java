/*
 * Memory cache of icon bitmaps keyed by string, evicted least recently used once the summed weight
 * passes the limit.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import at.zenvebex.android.adapters.WaypointIconSharpAdapter;

/**
 * Icon cache of WaypointIconSharpAdapter, sized in kilobytes.
 */
public class IconBitmapCache extends LruCache<String, Bitmap> {
    public IconBitmapCache(WaypointIconSharpAdapter adapter, int cacheSizeKb) {
        super(cacheSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Example: a 64 by 64 ARGB_8888 bitmap has 16384 bytes and weighs 16. Integer division
        // rounds down.
        return bitmap.getByteCount() / 1024;
    }
}
