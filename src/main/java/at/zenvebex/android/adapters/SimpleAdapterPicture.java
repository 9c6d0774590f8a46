package at.zenvebex.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.SimpleAdapter;

import at.zenvebex.android.R;

import java.util.List;
import java.util.Map;

import unnamed.PictureCache;

public abstract class SimpleAdapterPicture extends SimpleAdapter {
    public int thumbnailSize = 96;
    private final LruCache<String, Bitmap> bitmapCache;
    private final Context context;

    // Accessors for the helper classes outside this package.
    public static Object getPauseLock(SimpleAdapterPicture picture) {
        return picture.pauseLock;
    }

    public static boolean isPaused(SimpleAdapterPicture picture) {
        return picture.paused;
    }

    public static Context getAdapterContext(SimpleAdapterPicture picture) {
        return picture.context;
    }

    public static LruCache getBitmapCache(SimpleAdapterPicture picture) {
        return picture.bitmapCache;
    }

    /**
     * The constructor is package-private, so subclasses must be in this package.
     */
    SimpleAdapterPicture(Context context, List<? extends Map<String, ?>> data,String[] from, int[] to) {
		super(context, data, R.layout.layout_list_picture_item, from,to);
        this.context=context;

        // Get the largest memory size available and use 1/8th for caching
        // purposes. Set the cache size based on that.
        int largestMemorySizeInBytes= (int)(Runtime.getRuntime().maxMemory()/1024);
        // The value is in kilobytes. For example, a 128 MB heap gives a cache size of 16384.
        int cacheSize=largestMemorySizeInBytes/8;
        this.bitmapCache = new PictureCache(this,cacheSize);
	}

    /**
     * Drops every cached bitmap.
     */
    public void clearCache(){
        bitmapCache.evictAll();    
    }

    private boolean paused = false;
    private final Object pauseLock = new Object();     

    /**
     * Pauses or resumes the work waiting on the pause lock.
     */
    public void setPauseWork(boolean pause) {
        // Resuming wakes all threads waiting on pauseLock. Pausing only sets the flag, for waiting
        // work to check.
        synchronized (pauseLock) {
            paused = pause;
            if (!paused) {
                pauseLock.notifyAll();
            }
        }
    }

}
