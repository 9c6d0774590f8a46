/*
 * Shows a swipeable gallery of image URIs passed in the launching intent, opening at a given
 * index. onCreate parses the URI strings and measures the screen. It then sizes a bitmap memory
 * cache to an eighth of the heap and hands the cache and a thumb size to ImagePageFragment through
 * static setters, before wiring the pager and its previous and next buttons. On a configuration
 * change the cache is emptied and the thumb size is recomputed from a fresh measurement.
 */
package at.zenvebex.android;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import at.zenvebex.android.fragments.ImagePageFragment;

import java.util.ArrayList;

import unnamed.ImagePagerAdapter;
import unnamed.MemoryCache;
import unnamed.NextPictureListener;
import unnamed.PreviousPictureListener;

/**
 * The image gallery.
 */
public abstract class PictureViewerActivityAbstract extends FragmentActivity {

	private final String tag = "PictureViewerActivity";
	/**
	 * Filled only in onCreate; getImageUris returns this same list object, not a copy.
	 */
	private final ArrayList<Uri> imageUris = new ArrayList<Uri>();
	/** index of the clicked image */
	private int startIndex = 0;

	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Holds 1024 until measureScreen runs; screenHeight stays 0 in the older-release branch, so
	 * thumbSize then equals the width.
	 */
	private int screenWidth = 1024;
	private int screenHeight;
	private int thumbSize;
	private float density;

	public PictureViewerActivityAbstract() {}

	public static ArrayList<Uri> getImageUris(PictureViewerActivityAbstract activity) {
		return activity.imageUris;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imagepager);

		// retrieve images
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("IMAGE_URI")) {
			ArrayList<String> uriStrings = extras.getStringArrayList("IMAGE_URI");
			if (uriStrings != null) {
				for (String str : uriStrings) {
					imageUris.add(Uri.parse(str));
				}
			}
			// determine start index
			if (extras.containsKey("IMAGE_URI")) {
				startIndex = extras.getInt("IMAGE_INDEX");
			}
		}

		measureScreen();

		// Pages use the longer screen side, e.g. a 720x1280 screen gives 1280.
		thumbSize = Math.max(screenWidth, screenHeight);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		memoryCache = new MemoryCache(this, cacheSize);

		// Both values go through static setters and are set before the pager gets its adapter
		// below.
		ImagePageFragment.setmMemoryCache(memoryCache);
		ImagePageFragment.setImageThumbSize(thumbSize);

		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ImagePagerAdapter(this, getSupportFragmentManager()));
		mPager.setCurrentItem(startIndex);
		findViewById(R.id.prev_button).setOnClickListener(new PreviousPictureListener(this));
		findViewById(R.id.next_button).setOnClickListener(new NextPictureListener(this, mPager));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Locks on the cache while clearing, so bitmaps sized for the old screen are dropped.
		synchronized (memoryCache) {
			memoryCache.evictAll();
		}

		measureScreen();

		thumbSize = Math.max(screenWidth, screenHeight);
		ImagePageFragment.setImageThumbSize(thumbSize);
	}

	/**
	 * Determine the screen width (and height where available) and the density.
	 */
	@SuppressLint("NewApi")
	private void measureScreen() {
		Display display = null;
		Point size = new Point();
		WindowManager wm = getWindowManager();
		// Newer releases read both dimensions from getSize; the other branch updates only the
		// width and leaves screenHeight unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			display = wm.getDefaultDisplay();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = wm.getDefaultDisplay().getWidth();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
	}
}
