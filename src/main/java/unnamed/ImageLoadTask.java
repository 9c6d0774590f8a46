/*
 * Decodes the picture at imageUri on a worker thread, reusing and filling ImagePageFragment's
 * shared memory cache. The bitmap is then set on the view on the UI thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import at.zenvebex.android.fragments.ImagePageFragment;
import at.zenvebex.android.utils.ImageUtils;

/**
 * Loads a page's picture scaled to the shared thumb size, through the shared memory cache.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private final Context context;
	private final Uri imageUri;
	private final ImageView imageView;

	public ImageLoadTask(ImagePageFragment fragment, Uri imageUri, ImageView imageView) {
		// Only the application context is kept for decoding. getActivity is called here, so the
		// fragment must be attached when the task is built.
		this.context = fragment.getActivity().getApplicationContext();
		this.imageUri = imageUri;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		LruCache<String, Bitmap> cache = ImagePageFragment.getMemoryCache();
		String key = imageUri.toString();
		// The cache key is the URI string. With no cache, every load decodes again and nothing is
		// stored.
		Bitmap bitmap = cache != null ? cache.get(key) : null;
		if (bitmap == null) {
			bitmap = ImageUtils.getBitmapFromUri(context, imageUri, ImagePageFragment.getImageThumbSize());
			if (bitmap != null && cache != null) {
				cache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed decode leaves the view as it was.
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
