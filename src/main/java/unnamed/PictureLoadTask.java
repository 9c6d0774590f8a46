/*
 * Background load of one list thumbnail: it waits while the adapter is paused, checks the shared
 * cache, otherwise decodes a downsampled bitmap from the content URI and caches it, and then sets
 * it on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import at.zenvebex.android.adapters.SimpleAdapterPicture;

import java.io.InputStream;

/**
 * Loads one picture of a picture list as a thumbnail of about the adapter's thumbnail size, through
 * the adapter's bitmap cache, and shows it in the row's image view.
 */
public class PictureLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final SimpleAdapterPicture adapter;
    private final Uri uri;
    private final ImageView imageView;

    public PictureLoadTask(SimpleAdapterPicture adapter, Uri uri, ImageView imageView) {
        this.adapter = adapter;
        this.uri = uri;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The task waits on the adapter's pause lock until the adapter is no longer paused or the
        // task is cancelled; wait needs a notify on the same lock to wake it.
        Object pauseLock = SimpleAdapterPicture.getPauseLock(adapter);
        synchronized (pauseLock) {
            while (SimpleAdapterPicture.isPaused(adapter) && !isCancelled()) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt, such as one from cancel(true), ends the task with no bitmap.
                    return null;
                }
            }
        }
        LruCache<String, Bitmap> cache = SimpleAdapterPicture.getBitmapCache(adapter);
        // The URI string is the cache key, so rows that show the same picture share one decoded
        // bitmap.
        String key = uri.toString();
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        Context context = SimpleAdapterPicture.getAdapterContext(adapter);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            // sampleSize doubles while half of the next size is still at least thumbnailSize on
            // both sides. Example: a 4000x3000 image with thumbnailSize 200 goes 1, 2, 4, 8 and
            // stops, because 3000/16 = 187 < 200, so it is decoded at about 500x375.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= adapter.thumbnailSize
                    && options.outHeight / (sampleSize * 2) >= adapter.thumbnailSize) {
                sampleSize *= 2;
            }
            // A fresh Options object drops inJustDecodeBounds, so this pass decodes real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            // Any failure to open or decode gives null, which onPostExecute ignores.
            return null;
        }
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result leaves the image the view already shows.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
