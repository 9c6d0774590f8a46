/*
 * An LruCache whose limit counts kilobytes of bitmap memory rather than entries.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import at.zenvebex.android.adapters.FileChooseAdapter;

/**
 * Thumbnail cache of FileChooseAdapter, sized in kilobytes.
 */
public class ThumbnailCache extends LruCache<String, Bitmap> {
    public ThumbnailCache(FileChooseAdapter adapter, int cacheSizeKb) {
        super(cacheSizeKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Integer division: a 200000-byte bitmap counts as 195, and one under 1024 bytes counts as
        // 0.
        return bitmap.getByteCount() / 1024;
    }
}
