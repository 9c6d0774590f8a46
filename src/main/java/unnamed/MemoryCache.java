/*
 * Limits the gallery's bitmaps by their total memory in kilobytes rather than by count.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import at.zenvebex.android.PictureViewerActivityAbstract;

/**
 * Bitmap cache of the picture gallery, sized in kilobytes.
 */
public class MemoryCache extends LruCache<String, Bitmap> {
	public MemoryCache(PictureViewerActivityAbstract activity, int cacheSizeKb) {
		super(cacheSizeKb);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Integer division rounds down: 480000 bytes count as 468, and a bitmap under 1024 bytes
		// counts as zero.
		return bitmap.getByteCount() / 1024;
	}
}
