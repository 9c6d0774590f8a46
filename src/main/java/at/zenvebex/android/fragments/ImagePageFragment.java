/*
 * Shows one image page: a picture loaded in the background from a URI, with a caption below it.
 * newInstance puts the URI as a string and the caption into the fragment arguments. onCreate reads
 * them back into fields, and the framework calls it before onCreateView, which starts an
 * ImageLoadTask and fills the caption view. A static thumbnail size and a static bitmap cache are
 * shared by every page; their setters must run before anything reads them, or the getters return 0
 * and null.
 */
package at.zenvebex.android.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.zenvebex.android.R;
import at.zenvebex.android.ui.TextViewPlus;

import unnamed.ImageLoadTask;

public class ImagePageFragment extends Fragment {
	
	private String bottomCaption;

	/**
	 * Static, so every page sees the same value. It stays 0 until setImageThumbSize is called.
	 */
	private static int imageThumbSize;

	private Uri imageUri;

	/**
	 * One cache for all pages, set from outside through setmMemoryCache. It is null until then.
	 */
	private static LruCache<String, Bitmap> memoryCache;

	public static LruCache getMemoryCache() {
		return memoryCache;
	}

	public static int getImageThumbSize() {
		return imageThumbSize;
	}

	public static ImagePageFragment newInstance(final Uri imageUri, final String bottomCaption) {
		final ImagePageFragment fragment = new ImagePageFragment();
		// The capacity is only a starting size; the bundle still holds both entries.
		final Bundle args = new Bundle(1);
		// The URI is stored as a string and parsed again in onCreate. A null imageUri throws here.
		args.putString("IMAGE_URI", imageUri.toString());
		args.putString("BOTTOM_CAPTION", bottomCaption);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.image_detail_fragment, container, false);
		if (view != null) {
			final ImageView imageView = (ImageView) view.findViewById(R.id.ImageView);
			// imageUri was filled in onCreate, which the framework calls before this method.
			if (imageUri != null) {
				// The task gets this fragment, the URI and the target ImageView, and runs
				// asynchronously after execute.
				final ImageLoadTask imageLoad = new ImageLoadTask(this, imageUri, imageView);
				imageLoad.execute();
			}

			final TextViewPlus bottomCaptionView = (TextViewPlus) view.findViewById(R.id.captionBottom);
			if (bottomCaptionView != null) {
				// Setting the text this way shows a null caption as empty text.
				bottomCaptionView.setText(bottomCaption);
			}
		}
		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageUri = Uri.parse(this.getArguments().getString("IMAGE_URI"));
		bottomCaption = this.getArguments().getString("BOTTOM_CAPTION");
	}

	public static void setImageThumbSize(final int size) {
		imageThumbSize = size;
	}

	public static void setmMemoryCache(final LruCache<String, Bitmap> cache) {
		memoryCache = cache;
	}
}
