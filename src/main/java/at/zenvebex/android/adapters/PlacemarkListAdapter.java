/*
 * Shows a tree of features as expandable groups from the given cursor. Each group's children are
 * placemarks fetched from KMLHelper with the current sort clause. setOrderBy and
 * setCurrentLocation keep that clause in step, and a distance sort needs both a location and the
 * helper before its clause can be built. Group rows get an indent by tree level, an optional
 * refresh countdown kept per file id, and a pin toggle. Child rows get an icon chosen by waypoint
 * type, and each rendered bitmap is kept in an LRU cache under an icon-plus-color key.
 * setPlacemarkIdSelected records the selected placemark and the group ids that binding highlights.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.UserData.ORDER_BY;
import at.zenvebex.android.utils.Utils;
import at.zenvebex.androidsvg.SVG;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlacemarkPictureCache;

public class PlacemarkListAdapter extends CursorTreeAdapter {
	private final Context context;
	private final KMLHelper kmlHelper;
	private LayoutInflater layoutInflater;
	private Animation expandAnimation,collapseAnimation;
	/**
	 * Keys are an icon name or resource label joined with the color int, so one bitmap is rendered
	 * per icon and color pair.
	 */
	private LruCache<String, Bitmap> bitmapCache;
	/**
	 * A null clause means original order. It is handed to getPlacemarks, so a new value only
	 * matters for child cursors requested after the change.
	 */
	private String orderByClause = null;
	/**
	 * These two flags remember a distance sort, so that a location arriving later can still build
	 * the distance clause in the right direction.
	 */
	private boolean orderByDistance = false;
	private boolean distanceDescending = false;
	/**
	 * Compared with each waypoint child's _id to give that row the selected background.
	 */
	private long selectedPlacemarkId = 0;
	private Location currentLocation;
	/**
	 * Icons whose stored color equals this color are rendered in the default color instead.
	 */
	private final Integer highlightColor;
	private Integer defaultColor;
	private String defaultIcon;
	private View anchorView = null;
	/**
	 * Holds the selected placemark's feature id plus the ids that getFeatureIdPath adds. Group
	 * rows whose id is listed get the expanded background.
	 */
	private final List<Long> expandedGroupIds;
	/**
	 * Maps a file id to the time passed to Utils.milisecons2String. It is shown only on top-level
	 * group rows.
	 */
	private final LongSparseArray<Long> refreshTimeRemains = new LongSparseArray<Long>();

	public PlacemarkListAdapter(Cursor cursor,KMLHelper helper,Context context,View anchor,boolean autoRequery) {		
		super(cursor, context, autoRequery);
		this.kmlHelper = helper;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.highlightColor = context.getResources().getColor(R.color.pin_highlight_color);
		// Preferences win over the resource defaults, and setDefaultColor or setDefaultIcon can
		// replace both later.
		this.defaultColor = preferences.getInt("pref_default_pin_color", context.getResources().getColor(R.color.pin_default_color));
		this.defaultIcon = preferences.getString("pref_default_pin_icon", context.getString(R.string.pref_default_pin_shapes));
		this.anchorView = anchor;
		this.expandAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_expand);
		this.collapseAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_collapse);
		// Zero duration makes the rotation take effect at once. These animations are only started
		// on platforms older than Honeycomb, where setRotation is not called.
		this.expandAnimation.setDuration(0);
		this.collapseAnimation.setDuration(0);
		this.expandedGroupIds =  new ArrayList<Long>();
		// The heap limit is converted to kilobytes. For example, a 64 MB limit gives 65536, and
		// one eighth of that gives a cacheSize of 8192.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		bitmapCache = new PlacemarkPictureCache(this,cacheSize);
	}
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		Cursor placemarks = null;
		// Returns null when there is no helper or the group cursor is empty. Otherwise the
		// children are selected by the group's _id and the current sort clause.
		if(this.kmlHelper!=null && groupCursor!=null && groupCursor.getCount()>0){
			long featureId = groupCursor.getLong(groupCursor.getColumnIndex("_id"));
			placemarks = this.kmlHelper.getPlacemarks(featureId,this.orderByClause);
		}
		return placemarks;
	}
	/**
	 * Outside distance mode the location is only stored for a later setOrderBy. In distance mode
	 * the clause is rebuilt using the direction already chosen.
	 */
	public void setCurrentLocation(Location location){
		this.currentLocation = location;
		if(this.	orderByDistance && location!=null){
			if(this.kmlHelper!=null){
				this.orderByClause = this.kmlHelper.getOrderByDistance(location.getLatitude(),location.getLongitude(), this.	distanceDescending);
			}
			
		}		
	}
	
	/**
	 * Both distance flags are reset first, so choosing a name or original sort leaves distance
	 * mode. A distance sort without a known location, or without a helper, keeps the previous
	 * clause until setCurrentLocation supplies one.
	 */
	public void setOrderBy(ORDER_BY orderBy){
		this.distanceDescending = false;
		this.orderByDistance = false;
		switch (orderBy) {
		case ALPHABE_ASC:{
			this.orderByClause = "pla_name COLLATE NOCASE";
			break;
		}
		case ALPHABE_DESC:{
			this.orderByClause = "pla_name COLLATE NOCASE DESC";
			break;
		}
		case DISTANCE_ASC:{
			this.orderByDistance = true;
			if(this.currentLocation!=null ){
				if(this.kmlHelper!=null){
					this.orderByClause = this.kmlHelper.getOrderByDistance(this.currentLocation.getLatitude(),this.currentLocation.getLongitude(), this.distanceDescending);
				}
				
			}
			break;
		}
		case DISTANCE_DESC:{
			// Set before the clause is built, because the same flag is passed to
			// getOrderByDistance.
			this.distanceDescending = true;
			this.orderByDistance = true;
			if(this.currentLocation!=null ){
				if(this.kmlHelper!=null){
					this.orderByClause = this.kmlHelper.getOrderByDistance(this.currentLocation.getLatitude(),this.currentLocation.getLongitude(), this.distanceDescending);
				}
				
			}
			break;
		}
			case ORIGIN:{
			this.orderByClause = null;// not sorted--original order
			break;
		}
		default:
			break;
		}
	}
	public void setDefaultColor(Integer color){
		this.defaultColor = color;
	}
	public void setDefaultIcon(String name){
		this.defaultIcon = name;
	}
	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded,
			ViewGroup parent) {
		View view =  this.layoutInflater.inflate(R.layout.layout_list_group, null);
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		View contentArea = view.findViewById(R.id.layout_content);
		if(contentArea!=null){
			// A missing or empty group cursor hides the whole content area and skips all other
			// binding.
			if(cursor==null || cursor.getCount()==0){				
				contentArea.setVisibility(View.GONE);	
				return;
			}else{
				contentArea.setVisibility(View.VISIBLE);
			}
			
			TextView text = (TextView)view.findViewById(R.id.txt_title);
			ImageView imgIcon =  (ImageView)view.findViewById(R.id.image_item_icon);
			TextView txtIcon = (TextView)view.findViewById(R.id.txt_item_icon);
			View vIndent = view.findViewById(R.id.v_indent);
			ViewGroup.LayoutParams params = vIndent.getLayoutParams();
			ImageView imgPinOnMap = (ImageView)view.findViewById(R.id.image_item_right);
			int level = cursor.getInt(cursor.getColumnIndex("fea_tree_level"));
			Long featureId = cursor.getLong(cursor.getColumnIndex("_id"));
			Long fileId = cursor.getLong(cursor.getColumnIndex("fea_file_id"));
			// getDimension returns pixels, so the indent grows linearly with level. For example, a
			// 16 px dimension at level 2 gives a width of 32.
			int dip = (int)(context.getResources().getDimension(R.dimen.size_indent)*level);
			params.width = dip;
			vIndent.setLayoutParams(params);
			View refreshInfo = view.findViewById(R.id.ly_next_refresh);
			// Rows are recycled, so the tag is set to the file id when the countdown shows and
			// cleared otherwise. This keeps a stale file id off a reused row.
			int index = refreshTimeRemains.indexOfKey(fileId);
			if(level==0 && index>=0){
				refreshInfo.setVisibility(View.VISIBLE);
				TextView txtRefresh = (TextView)view.findViewById(R.id.txt_next_refresh);
				txtRefresh.setText(Utils.milisecons2String(refreshTimeRemains.valueAt(index)));
				refreshInfo.setTag(fileId);
			}else{
				refreshInfo.setTag(null);
				refreshInfo.setVisibility(View.GONE);
			}
			
			if(text!=null){
				String title = cursor.getString(cursor.getColumnIndex("fea_name"));		
				// An empty feature name falls back to the file's title from the helper. A title
				// that is still null is shown as an empty string.
				if((title==null || title.equals("")) && this.kmlHelper!=null){
					title = kmlHelper.getFileOpenTitle(cursor.getLong(cursor.getColumnIndex("fea_file_id")));
				}	
				text.setText(title==null?"":title);
			}
			
			if(level==0){				
				contentArea.setBackgroundResource(R.drawable.menu_ressource_popup_selctor);
			}else{
				contentArea.setBackgroundResource(R.drawable.menu_ressource_sub_popup_selctor);
			}
			int type = cursor.getInt(cursor.getColumnIndex("fea_type"));
			
			if(imgIcon!=null && txtIcon!=null){
				// Top-level rows show an image: type 2 gets the dropdown arrows and every other
				// type gets folder icons, each in an expanded or collapsed form.
				if(level==0){
					imgIcon.setVisibility(View.VISIBLE);
					txtIcon.setVisibility(View.GONE);
					txtIcon.setText("");
					if(type==2){
						if(isExpanded){
							imgIcon.setImageResource(R.drawable.ic_dropdown_grey_down);
						}else{
							imgIcon.setImageResource(R.drawable.ic_dropdown_grey_right);
						}
						
					
					}else{
						if(isExpanded){
							imgIcon.setImageResource(R.drawable.ic_silver_folder_down);
						}else{
							imgIcon.setImageResource(R.drawable.ic_silver_folder);
						}
						
					}
				}else{
					imgIcon.setVisibility(View.GONE);
					txtIcon.setVisibility(View.VISIBLE);
					// Deeper rows show one bar per level instead of an image, so level 3 gives
					// "|||". It is turned 90 degrees when collapsed and upright when expanded.
					String strLevel = "";
					for (int i = 0; i < level; i++) {
						strLevel = strLevel + "|";
					}
					txtIcon.setText(strLevel);
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
						txtIcon.setRotation(isExpanded?0:90);
					}else{
						txtIcon.startAnimation(isExpanded?this.expandAnimation:this.collapseAnimation);
					}
				}
				
			}

			// The feature id in the tag lets a click on the pin find its feature. The icon shows
			// on only when fea_show_pin_on_map is 1.
			imgPinOnMap.setTag(featureId);
			int isShown = cursor.getInt(cursor.getColumnIndex("fea_show_pin_on_map"));
			if(isShown==1){
				imgPinOnMap.setImageResource(R.drawable.ic_pin_on_map);
			}else{
				imgPinOnMap.setImageResource(R.drawable.ic_pin_off_map);
			}
			
			// This is the last background set on the row. Groups on the selected placemark's path
			// get row_bg_expanded and all others get the selector.
			if(expandedGroupIds.contains(featureId)){
				contentArea.setBackgroundResource(R.drawable.row_bg_expanded);
			}else{
				contentArea.setBackgroundResource(R.drawable.menu_ressource_popup_selctor);
			}
		}				
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild,
			ViewGroup parent) {
		
		return this.layoutInflater.inflate(R.layout.layout_list_child, null);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		TextView titleText =(TextView)view.findViewById(R.id.child_title);
		TextView txtAddress = (TextView)view.findViewById(R.id.txt_address);
		ImageView imgIcon = (ImageView)view.findViewById(R.id.child_icon);
		ImageView imgPinMap = (ImageView)view.findViewById(R.id.child_pin_map);
		// A missing or empty child cursor falls through to the placeholder row at the end.
		if(cursor!=null && cursor.getCount()!=0){
			long placemarkId = cursor.getLong(cursor.getColumnIndex("_id"));
			// -1 marks a null waypoint type. Such rows get the plain background and a disabled,
			// unclickable icon, and are not highlighted as selected.
			int waypoint = -1;
			if(!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))){
				waypoint = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
			}
			
			if(titleText!=null){
				String name = cursor.getString(cursor.getColumnIndex("pla_name"));
				if(name==null){
					name = cursor.getString(cursor.getColumnIndex("pla_time"));//use Time if name is null
				}
				// When both name and time are null, the fallback title depends on whether
				// pla_pictures is null.
				titleText.setText(name==null ? context.getString(cursor.getString(cursor.getColumnIndex("pla_pictures"))==null?R.string.txt_placemark:R.string.txt_data_item_standard_title) : name);
			}
			
			if(txtAddress!=null){
				String addres = cursor.getString(cursor.getColumnIndex("pla_address"));
				if(addres!=null){
					txtAddress.setText(addres);
					txtAddress.setVisibility(View.VISIBLE);
				}else{
					txtAddress.setVisibility(View.GONE);
				}
			}
			if(imgPinMap!=null	){
				
				imgPinMap.setTag(placemarkId);
				int isShown = cursor.getInt(cursor.getColumnIndex("pla_show_pin_on_map"));
				if(isShown==1){
					imgPinMap.setImageResource(R.drawable.ic_pin_on_map_small);
				}else{
					imgPinMap.setImageResource(R.drawable.ic_pin_off_map_small);
				}
			}
			if(waypoint!=-1){
				if(this.selectedPlacemarkId==placemarkId){
					view.setBackgroundResource(R.color.list_item_selected);
				}else{
					view.setBackgroundResource(R.drawable.list_selector);
				}
				imgIcon.setEnabled(true);
				imgIcon.setClickable(true);
				imgIcon.setBackgroundResource(R.drawable.ly_pin_on_map_selector);
			}else{
				view.setBackgroundResource(R.color.list_url_item);
				imgIcon.setEnabled(false);
				imgIcon.setClickable(false);
				imgIcon.setBackgroundResource(android.R.color.transparent);
			}
			
			imgIcon.setTag(placemarkId);
			// Starts as the image padding. Each icon branch switches it to the icon padding only
			// after the bitmap is set, so a branch whose try block fails keeps the image padding.
			int padding =  (int)context.getResources().getDimension(R.dimen.size_pin_image_padding);
			switch (waypoint) {
			case -1:{
				try {
					imgIcon.setImageResource(R.drawable.ic_mail_parent_dir);
					view.setEnabled(false);
				} catch (Exception e) {
				}

				break;
			}
			case 1:{
				try {
					Integer color;
					if(!cursor.isNull(cursor.getColumnIndex("pla_stype_icon_color"))){
						color = cursor.getInt(cursor.getColumnIndex("pla_stype_icon_color"));
					} else{
						color = this.defaultColor;			
					}
					String iconUrl;
					if(!cursor.isNull(cursor.getColumnIndex("pla_stype_icon_href"))){
						iconUrl = cursor.getString(cursor.getColumnIndex("pla_stype_icon_href"));
					} else{
						iconUrl = this.defaultIcon;			
					}
					
					// The key uses the stored color even when rendering swaps in the default
					// color. For example, icon "star" with color -65536 gives the key
					// "star-65536".
					Bitmap bitmap = getCachedBitmap(iconUrl+color);
					if(bitmap==null){
						bitmap = Utils.getIconBitmap(context,color.equals(this.highlightColor)?this.defaultColor:color,iconUrl);
						putCachedBitmap(iconUrl+color,bitmap);
					}
					imgIcon.setImageBitmap(bitmap);
					padding =  (int)context.getResources().getDimension(R.dimen.size_pin_icon_padding);
				} catch (Exception e) {
				}
				
				break;
			}
			// Types 2 and 4 share the polyline picture tinted with the line color, cached under
			// the fixed label plus the color.
			case 2:
			case 4:
				try {
					Integer color;
					if(!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))){
						color = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
					}else{
						color = defaultColor;
					}
					Bitmap bitmap = getCachedBitmap("R.raw.pin_polyline"+color);
					if(bitmap==null){
						SVG polylineSVG = SVG.getFromResource(context,R.raw.pin_polyline,color);
						bitmap = polylineSVG.renderBitmap();
						putCachedBitmap("R.raw.pin_polyline"+color,bitmap);
					}
					imgIcon.setImageBitmap(bitmap);
					padding =  (int)context.getResources().getDimension(R.dimen.size_pin_icon_padding);
				} catch (Exception e) {
				}
				
				break;
			case 3:
			{
				try {
					Integer color;
					// Fill color falls back to the line color, then to the default color.
					if(!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_color"))){
						color = cursor.getInt(cursor.getColumnIndex("pla_stype_poly_color"));
					}else if(!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))){
						color = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
					}else{
						color = defaultColor;
					}
					Bitmap bitmap = getCachedBitmap("R.raw.pin_polygon"+color);
					if(bitmap==null){
						SVG polylineSVG = SVG.getFromResource(context,R.raw.pin_polygon,color);
						bitmap = polylineSVG.renderBitmap();
						putCachedBitmap("R.raw.pin_polygon"+color,bitmap);
					}
					imgIcon.setImageBitmap(bitmap);
					padding =  (int)context.getResources().getDimension(R.dimen.size_pin_icon_padding);
				} catch (Exception e) {
				}	
			}
			break;
			default:
				break;
			}
			imgIcon.setPadding(padding, padding, padding, padding);
		}else{//no placemarks in on group
			if(titleText!=null){
				titleText.setText(context.getString(R.string.txt_empty_placemarks));
			}
			if(imgIcon!=null){
				imgIcon.setImageResource(R.drawable.ic_mail_parent_dir);
			}
			if(txtAddress!=null){
				txtAddress.setVisibility(View.GONE);
			}
		}		
	}	
	
	/**
	 * Clears the previous path first. Nothing is added when the feature lookup returns zero or
	 * less, and rows change only when they are next bound.
	 */
	public void setPlacemarkIdSelected(long placemarkId){
		this.selectedPlacemarkId = placemarkId;
		this.expandedGroupIds.clear();
		long featureId = kmlHelper.getFeatureOfPlacemark(placemarkId);
		if(featureId>0){
			this.expandedGroupIds.add(featureId);
			kmlHelper.getFeatureIdPath(this.expandedGroupIds,featureId);
		}
	}
	private void putCachedBitmap(String id,Bitmap bitmap){
		// Null bitmaps are not stored, and an existing entry for the key is kept rather than
		// replaced.
		if(getCachedBitmap(id)==null && bitmap!=null){
			bitmapCache.put(id, bitmap);
		}

	}
	private Bitmap getCachedBitmap(String id){
		return bitmapCache.get(id);
	}
	/**
	 * Overwrites any earlier time for the file. Rows show the new value when they are next bound.
	 */
	public void setRefreshTimeRemain(Long fileId,Long time){
		refreshTimeRemains.put(fileId, time);
	}
	public void removeRefreshTimeRemain(Long fileId){
		// Does nothing when the file has no entry.
		int index = refreshTimeRemains.indexOfKey(fileId);
		if(index>=0){
			refreshTimeRemains.removeAt(index);
		}
	}
	public void clearRefreshTimeRemain(){
		refreshTimeRemains.clear();
	}
	
}
