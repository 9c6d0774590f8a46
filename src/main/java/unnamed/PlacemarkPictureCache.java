/*
 * An LRU cache of bitmaps by string key whose capacity counts kilobytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import at.zenvebex.android.adapters.PlacemarkListAdapter;

/**
 * Pin icon cache of PlacemarkListAdapter, sized in kilobytes.
 */
public class PlacemarkPictureCache extends LruCache<String, Bitmap> {
    public PlacemarkPictureCache(PlacemarkListAdapter adapter, int cacheSizeKb) {
        super(cacheSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Integer division: 409600 bytes count as 400, and a bitmap under 1024 bytes counts as 0.
        return bitmap.getByteCount() / 1024;
    }
}
