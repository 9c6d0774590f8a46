/*
 * Lists selectable waypoint icons: first the built-in sharp pin icons, then custom icon URIs
 * gathered from a user folder and from KMLHelper. Each tile is drawn in the current ground color
 * through Utils.getIconBitmap, and rendered bitmaps are kept in a memory cache keyed by icon and
 * color. updateColor must be called before the grid redraws for a new color to show.
 * notifyDataSetChanged must run before any custom icons appear, because the constructor leaves
 * that list empty.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import at.zenvebex.android.R;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.utils.IconsFileFilter;
import at.zenvebex.android.utils.PlacemarkUtils;
import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.IconBitmapCache;

public class WaypointIconSharpAdapter extends BaseAdapter {

	private final Context context;
	private final int iconSize;
	private final List<String> sharpIconNames;
	private Integer pinColor = null;
	private Integer selectedColor = null;
	private final int defaultColor;
	private List<String> customIconPaths;
	private LruCache<String, Bitmap> bitmapCache;
	private SharedPreferences prefs;
	private KMLHelper kmlHelper;

	public WaypointIconSharpAdapter(Context context, KMLHelper kmlHelper) {
		super();		
		this.context = context;
		this.iconSize = (int) Utils.dp2px(this.context, 48);
		this.sharpIconNames = new ArrayList<String>();
		LinkedHashMap<String,Integer> tmp = PlacemarkUtils.getIconPinSharpList(this.context);
		List<Integer> tmpList = new ArrayList<Integer>();
		// Keeps only the first name for each distinct drawable value, in the map's insertion
		// order. For example, a->5, b->5, c->7 yields the names a and c.
		for (String k:tmp.keySet()) {
			if (!tmpList.contains(tmp.get(k))) {
				tmpList.add(tmp.get(k));
				this.sharpIconNames.add(k);
			}
		}
		this.defaultColor = context.getResources().getColor(R.color.pin_lightgrey);
		this.customIconPaths = new ArrayList<String>();
		// Max VM memory in kilobytes
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;
		// On a 64 MB heap maxMemory is 65536 kilobytes, so 8192 is passed as the cache size.
		bitmapCache = new IconBitmapCache(this, cacheSize);		
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.kmlHelper = kmlHelper;
	}
	
	public void updateColor(Integer markerColor, Integer groundColor) {
		this.pinColor = markerColor;
		this.selectedColor = groundColor;
	}
	
	@Override
	public int getCount() {
		return this.sharpIconNames.size() + customIconPaths.size();
	}

	@Override
	public Object getItem(int position) {
		List<String> arr = null;
		// Positions run through the built-in names first and then the custom paths. With 10
		// built-in names, position 12 maps to customIconPaths index 2.
		if (position < sharpIconNames.size()) {
			arr = this.sharpIconNames;
		} else {
			arr = this.customIconPaths;
			position = position - sharpIconNames.size();
		}
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = null;
		
		if (convertView == null) {
			view = new ImageView(this.context);
			view.setLayoutParams(new AbsListView.LayoutParams(this.iconSize, this.iconSize));
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			view = (ImageView) convertView;
		}
		
		// The grid selector background is used only while the selected ground color equals the
		// light grey default. Any other color, including null, leaves the tile transparent.
		if (selectedColor != null && selectedColor == defaultColor) {
			view.setBackgroundResource(R.color.pin_grid_selector);
		} else {
			view.setBackgroundResource(android.R.color.transparent);
		}
		
		List<String> arr = null;
		if (position < sharpIconNames.size()) {
			arr = this.sharpIconNames;
		} else {
			arr = this.customIconPaths;
			position = position - sharpIconNames.size();
		}
		String resource = arr.get(position);
		// The cache key joins the icon name with the color, so each icon is rendered once per
		// color. A null color gives a key ending in "null".
		Bitmap bm = getCachedBitmap(resource + selectedColor);
		if (bm == null)
			bm = Utils.getIconBitmap(context,selectedColor,resource);
		if (bm != null) {
			String key = resource + selectedColor;
			if (getCachedBitmap(key) == null && bm != null) {
				bitmapCache.put(key, bm);
			}
			view.setImageBitmap(bm);
			view.setTag(resource);			
		}
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The custom list is rebuilt from scratch on every call and filled before super is
		// notified, so the attached view sees the new count. With pref_customize_icons off, the
		// list stays empty.
		customIconPaths.clear();
		//add icons from the user defined icon directory and the stored custom icons
		if (prefs.getBoolean("pref_customize_icons", false)) {
			String PATH = prefs.getString(
					"pref_custom_icons_stored",
					Default.STORE_PATH + "icons/");
			File file = new File(PATH);
			File[] files = file.listFiles(new IconsFileFilter());
			if (files != null) {
				for (File f : files) {
					// A file is skipped only when it is a directory named maps or downloads whose
					// path contains a slash. Every other entry the filter accepts is added as a
					// file URI.
					if (!f.isDirectory() || !f.getAbsolutePath().contains("/")
							|| !(f.getName().equals("maps") || f.getName()
									.equals("downloads"))) {
						customIconPaths.add(Uri.fromFile(f).toString());
					}
				}
			}
			if (kmlHelper != null) {
				List<String> kmlPins = kmlHelper.getCustomIcons();
				// Icons referenced by KML data are appended after the folder icons, skipping any
				// string already in the list.
				for (String s:kmlPins) {
					if (!customIconPaths.contains(s)) {
						customIconPaths.add(s);
					}
				}
			}
		}
		super.notifyDataSetChanged();
	}	

	private Bitmap getCachedBitmap(String res) {
		return bitmapCache.get(res);
	}
	
}
