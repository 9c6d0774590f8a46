/*
 * LruCache whose capacity and entry sizes are both counted in kilobytes, keyed by picture string.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import at.zenvebex.android.adapters.SimpleAdapterPicture;

/**
 * Picture thumbnail cache of SimpleAdapterPicture, sized in kilobytes.
 */
public class PictureCache extends LruCache<String, Bitmap> {
    public PictureCache(SimpleAdapterPicture adapter, int cacheSizeKb) {
        super(cacheSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Example: a 200x200 ARGB_8888 bitmap has 160000 bytes and counts as 156; the integer
        // division rounds down, so a bitmap under 1 KB counts as 0.
        return bitmap.getByteCount() / 1024;
    }
}
