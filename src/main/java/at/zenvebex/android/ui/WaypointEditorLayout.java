/*
 * A ScrollView that shows one placemark row from a Cursor, either as a read-only summary panel or
 * as an editable form, and turns the form back into ContentValues. initViews must run once after
 * the children are inflated, because it looks up every child view, builds the section map and
 * wires the listeners. After that, initValues loads a row and showAsPanel or showAsEditor flips
 * the ViewSwitcher between the two modes. Field focus loss, rating changes, picture edits and
 * extended-data replacement set a shared dirty flag. savePlaceMark acts only when that flag is
 * set: it asks getPlaceMarkCV for values and hands them to the WaypointEditorListener. Coordinates
 * are shown and parsed in the form of the active Projection: UTM, degree-minute-second,
 * degree-minute, another projection, or plain decimal when there is none.
 */
package at.zenvebex.android.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.PictureListAdapter;
import at.zenvebex.android.adapters.WaypointIconSharpAdapter;
import at.zenvebex.android.comparator.ScreenDetailItemSorter;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ScreenDetailItem;
import at.zenvebex.android.mapext.UTMPoint;
import at.zenvebex.android.projection.DMINUTE_WGS84;
import at.zenvebex.android.projection.DMS_WGS84;
import at.zenvebex.android.projection.MapPos;
import at.zenvebex.android.projection.Projection;
import at.zenvebex.android.projection.UTM_WGS84;
import at.zenvebex.android.utils.CoordinateConversion;
import at.zenvebex.android.utils.CoordinateConversion.DMS;
import at.zenvebex.android.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WaypointEditorLayout extends ScrollView {

	/**
	 * Created in initViews with whatever kmlHelper is set at that moment; updateIcon pushes color
	 * changes into it and refreshIconsList asks it to redraw.
	 */
	private WaypointIconSharpAdapter iconAdapter;

	private View compassView;

	// Textfields
	private EditTextPlus nameField;
	private TextViewPlus lineWidthField;

	// Basic
	private EditTextPlus latitudeField, longitudeField, altitudeField;

	// Extras
	private EditTextPlus linkField, descriptionField, addressField,
			phoneField, timestampField;
	private RatingBar ratingBar;
	private View mediaRow;
	private HorizontalListView pictureList;
	
	private PictureListAdapter pictureAdapter;
	
	private KMLHelper kmlHelper;
	private SharedPreferences prefs;

	/**
	 * Picture Uris parsed from pla_pictures by initValues. The list is set to null when the view
	 * becomes GONE, and getPlaceMarkCV rebuilds it from pictureItems, so pictureItems, not this
	 * list, reflects the user's edits.
	 */
	private List<Uri> pictures;

	// Buttons
	private View confirmButton;
	private View discardButton;
	private View addressButton, phoneButton, linkButton;

	private ImageView iconPreview, iconImage;
	private ViewSwitcher viewSwitcher;
	private TextViewPlus titleView;
	private TextViewPlus measureView;
	private TextViewPlus addressView;

	private Projection projection;

	/**
	 * Backing list of pictureAdapter; each map holds one Uri under the key "uri". refreshPictures,
	 * addPicture, removePicture and getPlaceMarkCV all read or change this same list.
	 */
	private final List<HashMap<String, Object>> pictureItems = new ArrayList<HashMap<String, Object>>();
	private EditTextPlus northField;
	/**
	 * Holds the UTM easting: initValues writes p.east into it and getLatLng reads it back as east.
	 */
	private EditTextPlus eastFieldPlaceholder;
	private EditTextPlus zoneField;
	private TextViewPlus hemisphereField;
	private EditTextPlus latDegreeField;
	private EditTextPlus latMinuteField;
	private EditTextPlus latSecondField;
	private EditTextPlus lonDegreeField;
	private EditTextPlus lonMinuteField;
	private EditTextPlus lonSecondField;

	/**
	 * Null until initValues or setPlacemarkId runs; savePlaceMark calls onUpdate only when this is
	 * non-null.
	 */
	private Long placemarkId;

	private WaypointEditorListener editorListener;

	/**
	 * The icon-color swatch click toggles between this color and highlightColor; updateIcon draws
	 * this color using pinColor instead.
	 */
	private final Integer defaultIconColor;
	private final int highlightColor;
	/**
	 * Current icon or line color. updateIcon re-reads it from the iconImage tag, so that tag is
	 * the value that counts.
	 */
	private Integer iconColor;
	/**
	 * Starts from the pref_default_pin_color preference and can be replaced by updateColor. It is
	 * used when a row has no stored color and whenever the default icon color is drawn.
	 */
	private int pinColor;
	private Location location;
	/**
	 * Set from pla_waypoint_type. Type 1 gets the icon row, the coordinate rows and the compass
	 * receiver; types 2 and 4 get the line-width row; type 3 stores a poly color. Other values
	 * show none of these rows.
	 */
	private int waypointType = 1;
	/**
	 * True in editor mode and false in panel mode; the line-width click only reports a change
	 * while this is false.
	 */
	private boolean editing = false;
	/**
	 * Stays false until initViews has wired its fields, so the focus and rating listeners do not
	 * mark changes before then.
	 */
	private boolean ready = false;
	/**
	 * Marks unsaved changes. savePlaceMark returns at once when it is false and clears it after
	 * building values, and updateIcon only notifies the listener while it is true.
	 */
	private boolean dirty = false;

	/**
	 * Length and area read from the row; Utils.getMeasureText turns them into the HTML shown in
	 * measureView.
	 */
	private double lengthMeters = 0;
	private double areaSquareMeters = 0;

	private View iconRow;
	private View plainRow;
	private View utmRow;
	private View dminuteRow;
	private View lineRow;
	private View iconButton;

	private final CoordinateConversion converter;

	private View latSecondRow;
	private View lonSecondRow;
	private TextView latHemisphereText;
	private TextView lonHemisphereText;

	private ExtendedData extendedData;

	/**
	 * Maps each configurable detail section to its container view; requestLayoutUpdate orders
	 * these containers and shows or hides them from preferences.
	 */
	private Map<ScreenDetailItem, View> viewsByItem;

	/**
	 * Tracks whether compassReceiver is registered, so stopCompasSensorReceiver unregisters only
	 * once.
	 */
	private boolean receiverRegistered;
	/**
	 * Last heading received from the compass broadcast; it is reset to 0 each time the receiver is
	 * registered for a point.
	 */
	private float bearing = 0;
	
	/**
	 * The bitmap currently shown in iconPreview, kept so updateIcon can recycle it once it is
	 * replaced.
	 */
	private Bitmap iconBitmap;

	/**
	 * Copies the heading extra of each broadcast into bearing, using 0 when the extra is absent.
	 */
	private final BroadcastReceiver compassReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WaypointEditorLayout.this.bearing = intent.getFloatExtra(
					Waypoint.EXTRA_COMPAS_HEADING, 0);
		}
	};

	

	/**
	 * Used for resources, preferences, starting activities and receiver registration. The
	 * icon-color click casts it to Waypoint, so that path needs a Waypoint host.
	 */
	private final Context context;

	/**
	 * Reads the fixed icon colors and the default pin color from preferences. No child view is
	 * looked up here; initViews does that after inflation.
	 */
	public WaypointEditorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		defaultIconColor = ContextCompat.getColor(context, R.color.pin_icon_default_color);
		highlightColor = ContextCompat.getColor(context, R.color.pin_highlight_color);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		pinColor = prefs.getInt("pref_default_pin_color", ContextCompat.getColor(context, R.color.pin_default_color));

		converter = new CoordinateConversion();
		extendedData = new ExtendedData();
		receiverRegistered = false;
		iconBitmap = null;
	}

	/**
	 * Same setup as the two-argument constructor, for inflation with a default style.
	 */
	public WaypointEditorLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		defaultIconColor = ContextCompat.getColor(context, R.color.pin_icon_default_color);
		highlightColor = ContextCompat.getColor(context, R.color.pin_highlight_color);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		pinColor = prefs.getInt("pref_default_pin_color", ContextCompat.getColor(context, R.color.pin_default_color));
		converter = new CoordinateConversion();
		extendedData = new ExtendedData();
		receiverRegistered = false;
		iconBitmap = null;
	}

	/**
	 * Must be called before initViews, because the icon adapter is created there with the helper
	 * set at that time.
	 */
	public void setKmlHelper(KMLHelper kmlHelper2) {
		this.kmlHelper = kmlHelper2;
	}

	/**
	 * Applies stored section order and visibility to the section containers. Items with a saved
	 * position take it, the list is sorted, and each container is chained in RelativeLayout below
	 * the previous one in that order. The first container is pinned to the top and gets the
	 * first-item look. It does nothing before initViews has built viewsByItem.
	 */
	public void requestLayoutUpdate() {
		if (prefs == null || viewsByItem == null)
			return;

		List<ScreenDetailItem> viewItems = new ArrayList<ScreenDetailItem>(
				viewsByItem.keySet());
		for (ScreenDetailItem item : viewItems) {
			// Only items that have a saved position key take it; the others keep the position
			// given when initViews built them, which is their array index.
			if (prefs.contains(item.getPrefItemPostion())) {
				item.setPosition(prefs.getInt(item.getPrefItemPostion(), 0));
			}
		}
		Collections.sort(viewItems, new ScreenDetailItemSorter());

		Integer lastVisibleViewItemId = null;
		for (ScreenDetailItem item : viewItems) {
			// A section whose container was not found is skipped and does not become the anchor
			// for the next section.
			if (viewsByItem.get(item) == null)
				continue;

			ViewGroup viewGroup = (ViewGroup) viewsByItem.get(item);
			// The cast assumes each container is a ViewGroup placed directly inside a
			// RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewGroup
					.getLayoutParams();

			if (lastVisibleViewItemId == null) {
				// first item: align to the parent's top
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Rules set by earlier calls stay on the same params, so an item that moves to the
				// top must drop its old BELOW rule. removeRule only exists from API 17, so on
				// older devices the old rule stays.
				if (Build.VERSION.SDK_INT >= 17)
					params.removeRule(RelativeLayout.BELOW);
				viewGroup.setBackgroundResource(R.drawable.waypoint_item_first_bg);
				
				for (View touchable : viewGroup.getTouchables()) {
					if (touchable instanceof EditTextPlus) {
						touchable
								.setBackgroundResource(R.drawable.waypoint_edit_first_bg);
						((EditTextPlus) touchable).setTextColor(ContextCompat.getColor(context, R.color.waypoint_text_primary));
					} else if (touchable instanceof TextViewPlus) {
						((TextViewPlus) touchable).setTextColor(ContextCompat.getColor(context, R.color.waypoint_text_primary));
					}
				}

			} else {
				// other items: align below the previous item
				params.addRule(RelativeLayout.BELOW, lastVisibleViewItemId);
				if (Build.VERSION.SDK_INT >= 17)
					params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
				
				viewGroup.setBackgroundResource(R.drawable.waypoint_item_bg);
				for (View touchable : viewGroup.getTouchables()) {
					if (touchable instanceof EditTextPlus) {
						touchable
								.setBackgroundResource(R.drawable.waypoint_edit_bg);
						((EditTextPlus) touchable).setTextColor(ContextCompat.getColor(context, R.color.waypoint_edit_text_secondary));
					} else if (touchable instanceof TextViewPlus) {
						// The line-width field keeps the color initViews gave it rather than the
						// secondary text color.
						if(touchable.getId()!=R.id.waypoint_line_width_field)
							((TextViewPlus) touchable).setTextColor(ContextCompat.getColor(context, R.color.waypoint_text_secondary));
					}
				}
			}

			// The next item is placed below this one in sorted order, even when this one is hidden
			// by its preference.
			lastVisibleViewItemId = viewGroup.getId();

			// Timestamp, altitude and rating sections are hidden by default; every other section
			// is shown unless its display preference is false.
			boolean itemEnabled = !item.getPrefItemDisplay().equals(
					context.getString(R.string.pref_detail_timestamp_display))
					&& !item.getPrefItemDisplay()
							.equals(context
									.getString(R.string.pref_detail_altitude_display))
					&& !item.getPrefItemDisplay()
							.equals(context
									.getString(R.string.pref_detail_rating_display));
			boolean prefValue = prefs.getBoolean(item.getPrefItemDisplay(),
					itemEnabled);
			viewGroup.setVisibility(prefValue ? View.VISIBLE : View.GONE);

		}

	}

	public void setWaypointEditorListener(WaypointEditorListener l) {
		editorListener = l;
	}

	/**
	 * Only stores the color; the preview is redrawn with it the next time updateIcon runs.
	 */
	public void updateColor(Integer lineColor) {
		this.pinColor = lineColor;
	}

	/**
	 * Must run once after inflation and before initValues, showAsPanel or showAsEditor, which all
	 * use the fields it assigns. It builds the section map, applies the layout order, finds the
	 * fields and sets ready, and wires the buttons, picture list and icon controls.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void initViews() {

		// Shared by the text fields: losing focus after ready marks the form dirty even when the
		// text did not change.
		OnFocusChangeListener defaultFocusChangeListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!dirty && ready) {
						dirty = true;
					}
				}
			}
		};

		viewsByItem = new HashMap<ScreenDetailItem, View>();
		// The two arrays are parallel by index; the loop runs over the first one, so the second
		// must have at least as many entries.
		String[] defaultViewDetailItems = getResources().getStringArray(
				R.array.setting_detail_drawble_ids);
		String[] defaultViewPositionItems = getResources().getStringArray(
				R.array.setting_detail_title_ids);
		for (int i = 0; i < defaultViewDetailItems.length; i++) {
			// Each item gets its display key, its position key, its saved position (defaulting to
			// the index i) and its saved visibility, which defaults to false for timestamp,
			// altitude and rating.
			ScreenDetailItem screenDetailItem = new ScreenDetailItem(
					defaultViewDetailItems[i], defaultViewPositionItems[i],
					null, null, prefs.getInt(defaultViewPositionItems[i], i),
					prefs.getBoolean(
							defaultViewDetailItems[i],
							!(defaultViewDetailItems[i].equals(context
									.getString(R.string.pref_detail_timestamp_display))
									|| defaultViewDetailItems[i].equals(context
											.getString(R.string.pref_detail_altitude_display)) || defaultViewDetailItems[i]
										.equals(context
												.getString(R.string.pref_detail_rating_display)))));

			// Links each display key to its container by comparing against the preference strings;
			// a key that matches none of them is not put into the map.
			if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_address_display))) {
				viewsByItem
						.put(screenDetailItem, findViewById(R.id.detail_address));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_altitude_display))) {
				viewsByItem.put(screenDetailItem, findViewById(R.id.detail_altitude));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_rating_display))) {
				viewsByItem.put(screenDetailItem, findViewById(R.id.detail_rating));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_timestamp_display))) {
				viewsByItem.put(screenDetailItem, findViewById(R.id.detail_timestamp));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_description_display))) {
				viewsByItem.put(screenDetailItem, findViewById(R.id.detail_description));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_link_display))) {
				viewsByItem
						.put(screenDetailItem, findViewById(R.id.detail_link));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources()
							.getString(R.string.pref_detail_phone_display))) {
				viewsByItem.put(screenDetailItem,
						findViewById(R.id.detail_phone));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_media_display))) {
				viewsByItem.put(screenDetailItem,
						findViewById(R.id.detail_media));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_coordinates_display))) {
				viewsByItem.put(screenDetailItem,
						findViewById(R.id.detail_coordinates));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_style_display))) {
				viewsByItem.put(screenDetailItem, findViewById(R.id.detail_style));
			} else if (screenDetailItem.getPrefItemDisplay().equals(
					getResources().getString(
							R.string.pref_detail_compass_display))) {
				viewsByItem.put(screenDetailItem,
						findViewById(R.id.detail_compass));
			}
		}

		// Runs now so the sections are ordered before any row is loaded.
		requestLayoutUpdate();

		nameField = (EditTextPlus) findViewById(R.id.waypoint_name_field);
		nameField.setOnFocusChangeListener(defaultFocusChangeListener);
		// Double taps on the name field are caught here. onDoubleTap returns true, so the touch
		// listener below consumes that event and the EditText does not see it; events the detector
		// does not handle pass through.
		GestureDetector gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onDoubleTap(MotionEvent e)
		    {
		        return true;
		    }
		});
		gd.setOnDoubleTapListener(new OnDoubleTapListener()
		{

		    @Override
		    public boolean onDoubleTap(MotionEvent e)
		    {
		        return true;
		    }

		    @Override
		    public boolean onDoubleTapEvent(MotionEvent e)
		    {
		        return false;
		    }

		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e)
		    {
		        return false;
		    }
		});

		nameField.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gd.onTouchEvent(event);
			}
		});

		latitudeField = (EditTextPlus) findViewById(R.id.waypoint_latitude_field);
		latitudeField.setOnFocusChangeListener(defaultFocusChangeListener);

		longitudeField = (EditTextPlus) findViewById(R.id.waypoint_longitude_field);
		longitudeField.setOnFocusChangeListener(defaultFocusChangeListener);

		altitudeField = (EditTextPlus) findViewById(R.id.waypoint_altitude_field);
		altitudeField.setOnFocusChangeListener(defaultFocusChangeListener);

		descriptionField = (EditTextPlus) findViewById(R.id.waypoint_description_field);
		descriptionField.setOnFocusChangeListener(defaultFocusChangeListener);

		linkField = (EditTextPlus) findViewById(R.id.waypoint_link_field);
		linkField.setOnFocusChangeListener(defaultFocusChangeListener);

		timestampField = (EditTextPlus) findViewById(R.id.waypoint_timestamp_field);
		timestampField.setOnFocusChangeListener(defaultFocusChangeListener);

		linkButton = findViewById(R.id.waypoint_link_button);

		phoneButton = findViewById(R.id.waypoint_phone_button);

		addressButton = findViewById(R.id.waypoint_address_button);

		mediaRow = findViewById(R.id.waypoint_media_row);

		iconImage = (ImageView) findViewById(R.id.waypoint_icon_image);
		iconPreview = (ImageView) findViewById(R.id.waypoint_icon_preview);
		iconRow = findViewById(R.id.waypoint_icon_row);
		lineWidthField = (TextViewPlus) findViewById(R.id.waypoint_line_width_field);
		lineWidthField
				.setTextColor(ContextCompat.getColor(context, R.color.waypoint_line_width_text));
		lineRow = findViewById(R.id.waypoint_line_row);

		addressField = (EditTextPlus) findViewById(R.id.waypoint_address_field);
		addressField.setOnFocusChangeListener(defaultFocusChangeListener);

		phoneField = (EditTextPlus) findViewById(R.id.waypoint_phone_field);
		phoneField.setOnFocusChangeListener(defaultFocusChangeListener);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.waypoint_view_switcher);

		compassView = findViewById(R.id.waypoint_compass_view);
		location = new Location("");

		// While the editor child is showing, the screen is kept on and the switcher gets a solid
		// background; on the panel child it becomes transparent.
		viewSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setKeepScreenOn(viewSwitcher.getCurrentView().getId() != R.id.waypoint_switcher_panel ? true
						: false);
				if (viewSwitcher.getCurrentView().getId() != R.id.waypoint_switcher_panel) {
					viewSwitcher.setBackgroundResource(R.color.waypoint_text_primary);
				} else {
					viewSwitcher
							.setBackgroundResource(android.R.color.transparent);
				}
			}
		});

		// From here on, focus losses and rating changes mark the form dirty.
		ready = true;

		// Returning false lets the ScrollView handle every touch itself.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});

		titleView = (TextViewPlus) findViewById(R.id.waypoint_title_view);
		measureView = (TextViewPlus) findViewById(R.id.waypoint_measure_view);
		addressView = (TextViewPlus) findViewById(R.id.waypoint_address_view);
		ratingBar = (RatingBar) findViewById(R.id.waypoint_rating_bar);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (ready) {
					dirty = true;
				}
			}

		});

		iconButton = findViewById(R.id.waypoint_icon_button);

		iconAdapter = new WaypointIconSharpAdapter(context, kmlHelper);

		// Hands the current name, color and icon href to the listener, which picks a new icon;
		// iconPreview and iconButton do the same.
		iconButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editorListener != null) {
					editorListener.onIconChanged(placemarkId, nameField.getText().toString(), iconColor, (String) iconPreview.getTag());
				}
			}
		});

		confirmButton = findViewById(R.id.waypoint_confirm_button);
		discardButton = findViewById(R.id.waypoint_discard_button);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				savePlaceMark();
			}
		});
		discardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editorListener != null) {
					editorListener.onCancel();
				}
			}
		});
		// Opens the dialer with the number prefilled rather than calling. Any failure, such as no
		// dialer being present, is swallowed.
		phoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri
							.parse("tel:" + phoneField.getText()));
					context.startActivity(callIntent);
				} catch (Exception e) {
				}
			}
		});
		linkButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String url = linkField.getText().toString().trim()
							.toLowerCase();
					if (!(url.startsWith("http://")
							|| url.startsWith("https://") || url
								.startsWith("ftp:"))) {
						url = "http://" + url;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);
				} catch (Exception e) {
				}
			}
		});
		// Builds a geo query from the address with newlines turned into spaces and the text
		// URI-encoded. The intent is pinned to the first matching activity so no chooser appears;
		// if none matches, nothing is started.
		addressButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(WaypointEditorLayout.this.addressField.getText().toString()
							.replace("\n", " ")));

					Intent mapIntent = new Intent(Intent.ACTION_VIEW,
							gmmIntentUri);
					// open the address with the first matching app
					List<ResolveInfo> list = context
							.getPackageManager()
							.queryIntentActivities(mapIntent,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (list != null && list.size() > 0) {
						mapIntent.setPackage(list.get(0).activityInfo.packageName);
						context.startActivity(mapIntent);
					}

				} catch (Exception e) {
				}
			}
		});
		// The tag holds the Integer color. Starting from the default color, a click sets the
		// highlight color and opens the host's color picker without redrawing. Any other color is
		// reset to the default and redrawn at once.
		iconImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int color = (Integer) iconImage.getTag();
				if (color == defaultIconColor) {
					iconColor = highlightColor;
					iconImage.setTag(iconColor);
					((Waypoint) context).showColorPickerDialog(highlightColor);
				}
				else {
					iconColor = defaultIconColor;
					iconImage.setTag(iconColor);
					updateIcon();					
				}
			}
		});
		iconPreview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editorListener != null) {
					editorListener.onIconChanged(placemarkId, nameField.getText()
							.toString(), iconColor, (String) iconPreview.getTag());
				}
			}
		});
		// Reports the width only when there are unsaved changes and the panel, not the editor, is
		// showing; the field text is parsed as an integer.
		lineWidthField.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dirty && !editing) {
					if (editorListener != null) {
						editorListener.onPolyChanged(
								placemarkId,
								Integer.parseInt(lineWidthField.getText()
										.toString()));
					}
				}
			}

		});
		plainRow = findViewById(R.id.waypoint_plain_row);

		utmRow = findViewById(R.id.waypoint_utm_row);
		eastFieldPlaceholder = (EditTextPlus) findViewById(R.id.waypoint_east_field);
		northField = (EditTextPlus) findViewById(R.id.waypoint_north_field);
		zoneField = (EditTextPlus) findViewById(R.id.waypoint_zone_field);
		hemisphereField = (TextViewPlus) findViewById(R.id.waypoint_hemisphere_field);
		eastFieldPlaceholder.setOnFocusChangeListener(defaultFocusChangeListener);
		northField.setOnFocusChangeListener(defaultFocusChangeListener);
		zoneField.setOnFocusChangeListener(defaultFocusChangeListener);

		// This row holds both the degree-minute-second and degree-minute fields; the seconds rows
		// are hidden for degree-minute.
		dminuteRow = findViewById(R.id.waypoint_dminute_row);
		latDegreeField = (EditTextPlus) findViewById(R.id.waypoint_lat_degree_field);
		latMinuteField = (EditTextPlus) findViewById(R.id.waypoint_lat_minute_field);
		latSecondField = (EditTextPlus) findViewById(R.id.waypoint_lat_second_field);
		lonDegreeField = (EditTextPlus) findViewById(R.id.waypoint_lon_degree_field);
		lonMinuteField = (EditTextPlus) findViewById(R.id.waypoint_lon_minute_field);
		lonSecondField = (EditTextPlus) findViewById(R.id.waypoint_lon_second_field);

		latDegreeField.setOnFocusChangeListener(defaultFocusChangeListener);
		latMinuteField.setOnFocusChangeListener(defaultFocusChangeListener);
		latSecondField.setOnFocusChangeListener(defaultFocusChangeListener);
		latSecondRow = findViewById(R.id.waypoint_lat_second_row);
		lonSecondRow = findViewById(R.id.waypoint_lon_second_row);
		latHemisphereText = (TextView) findViewById(R.id.waypoint_lat_hemisphere_text);
		lonHemisphereText = (TextView) findViewById(R.id.waypoint_lon_hemisphere_text);

		lonDegreeField.setOnFocusChangeListener(defaultFocusChangeListener);
		lonMinuteField.setOnFocusChangeListener(defaultFocusChangeListener);
		lonSecondField.setOnFocusChangeListener(defaultFocusChangeListener);
		pictureList = (HorizontalListView) findViewById(R.id.waypoint_picture_list);
		
		// The adapter reads pictureItems directly, so changes to that list show up after
		// notifyDataSetChanged.
		pictureAdapter = new PictureListAdapter(context, pictureItems,
				new String[] { },
				new int[] { });
		pictureList.setAdapter(pictureAdapter);
		pictureList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			private void loadVisibleBitmaps(AbsListView view) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				loadVisibleBitmaps(view);
			}
		});
		// Opens the tapped picture's Uri with ACTION_VIEW, read from the "uri" entry of the row
		// map.
		pictureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemClicked,
					int position, long id) {
				Uri uri = (Uri) ((HashMap<String, Object>) parent
						.getItemAtPosition(position)).get("uri");

				Intent actionIntent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(actionIntent);
			}

		});

		pictureList
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View v,
							int position, long id) {
						// PictureListAdapter tags each row view with its picture's Uri.
						Uri uri = (Uri) v.getTag();
						// Removes the first entry with an equal Uri and marks the form dirty.
						WaypointEditorLayout.removePicture(WaypointEditorLayout.this,uri);
						return true;
					}
				});

	}

	/**
	 * Switches to the read-only summary: it scrolls to the top once layout has run, resets the
	 * picture list, and refreshes the title, measure and address texts. The switcher only steps
	 * back when the panel child is not already showing. Text typed in the editor shows up here
	 * because the summary is copied from the fields.
	 */
	public void showAsPanel() {
		post(new Runnable() {
			public void run() {
				fullScroll(ScrollView.FOCUS_UP);
			}
		});
		pictureList.post(new Runnable() {
			public void run() {
				pictureList.reset();
			}
		});
		if (pictureList != null) {
			pictureList.scrollTo(66);
		}
		measureView.setText(Html.fromHtml(Utils.getMeasureText(context,prefs,
				waypointType, lengthMeters,
				areaSquareMeters)));
		titleView.setText(nameField.getText());
		addressView.setText(addressField.getText());
		// An address that is empty or only whitespace hides the address line entirely.
		if (addressField.getText() == null
				|| addressField.getText().toString().trim().length() == 0)
			addressView.setVisibility(View.GONE);
		else
			addressView.setVisibility(View.VISIBLE);
		// showPrevious assumes the panel is the child before the editor in the switcher.
		if (viewSwitcher.getCurrentView() == null
				|| viewSwitcher.getCurrentView().getId() != R.id.waypoint_switcher_panel) {
			viewSwitcher.showPrevious();
			viewSwitcher
					.setBackgroundResource(R.color.waypoint_text_primary);
		}

		editing = false;
	}

	/**
	 * Switches to the editor, scrolling to the top after layout. Each action button is enabled
	 * only when its field has text, and whitespace alone counts as text here.
	 */
	public void showAsEditor() {
		post(new Runnable() {
			public void run() {
				fullScroll(ScrollView.FOCUS_UP);
			}
		});
		pictureList.post(new Runnable() {
			public void run() {
				pictureList.reset();
			}
		});
		editing = true;
		// showNext assumes the editor is the child after the panel in the switcher.
		if (viewSwitcher.getCurrentView() == null
				|| viewSwitcher.getCurrentView().getId() == R.id.waypoint_switcher_panel) {
			viewSwitcher.showNext();
			viewSwitcher
					.setBackgroundResource(android.R.color.transparent);
		}
		if (linkField.getText() != null && (linkField.getText().length() > 0))
			linkButton.setEnabled(true);
		else
			linkButton.setEnabled(false);

		if (phoneField.getText() != null && (phoneField.getText().length() > 0))
			phoneButton.setEnabled(true);
		else
			phoneButton.setEnabled(false);

		if (addressField.getText() != null
				&& (addressField.getText().length() > 0))
			addressButton.setEnabled(true);
		else
			addressButton.setEnabled(false);

		confirmButton.setVisibility(View.VISIBLE);
		discardButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads one placemark from a cursor already positioned on its row; every column named here
	 * must exist, or getColumnIndex gives -1 and the reads fail. Type, measurements, extended data
	 * and dirty are reset first so nothing carries over from the previous row. It then fills every
	 * field and chooses rows by type and projection. For points it starts listening for compass
	 * broadcasts.
	 */
	public void initValues(Projection proj, Cursor c) {
		compassView.setVisibility(View.GONE);
		waypointType = 1;
		lengthMeters = 0;
		areaSquareMeters = 0;
		extendedData.clear();
		dirty = false;
		placemarkId = c.getLong(c
				.getColumnIndex("_id"));
		waypointType = c
				.getInt(c
						.getColumnIndex("pla_waypoint_type"));
		projection = proj;
		confirmButton.setVisibility(View.VISIBLE);
		discardButton.setVisibility(View.VISIBLE);

		// plain fields
		if (!c.isNull(c.getColumnIndex("pla_link")))
			linkField.setText((c.getString(c
					.getColumnIndex("pla_link")) != null ? c
					.getString(
							c.getColumnIndex("pla_link"))
					.trim() : ""));
		else
			linkField.setText("");
		if (!linkField.getText().toString().equals(""))
			linkButton.setEnabled(true);
		else
			linkButton.setEnabled(false);

		if (!c.isNull(c
				.getColumnIndex("pla_timestamp")))
			timestampField.setText((c.getString(c
					.getColumnIndex("pla_timestamp")) != null ? c
					.getString(
							c.getColumnIndex("pla_timestamp"))
					.trim() : ""));
		else
			timestampField.setText("");

		if (!c.isNull(c
				.getColumnIndex("pla_pictures"))) {
			String[] listItems = c.getString(
					c.getColumnIndex("pla_pictures")).split("\\|\\|");
			pictures = new ArrayList<Uri>();
			for (String item : listItems) {
				try {
					if (!item.equals(""))
						pictures.add(Uri.parse(item));
				} catch (Exception e) {
				}
			}
		} else
			pictures = null;
		
		// Rebuilds pictureItems from pictures, or empties it when pictures is null.
		refreshPictures();

		// A null rating shows as 0 stars.
		ratingBar
				.setRating(!c
						.isNull(c
								.getColumnIndex("pla_rating")) ? c
						.getInt(c
								.getColumnIndex("pla_rating"))
						: 0);

		Integer lineWidth = null;
		Integer stype_color = null;
		String iconHref = null;
		// Type 1 takes its icon color and href and shows the icon row. Types 2 and 4 take the line
		// color and show the width, defaulting to "2". Type 3 takes the poly color, falling back
		// to the line color. Any other type shows neither row.
		switch (waypointType) {
		case 1: {
			stype_color = !c
					.isNull(c
							.getColumnIndex("pla_stype_icon_color")) ? c
					.getInt(c
							.getColumnIndex("pla_stype_icon_color"))
					: null;

			iconHref = !c
					.isNull(c
							.getColumnIndex("pla_stype_icon_href")) ? c
					.getString(c
							.getColumnIndex("pla_stype_icon_href"))
					: null;
			iconRow.setVisibility(View.VISIBLE);
			lineRow.setVisibility(View.GONE);
		}
			break;
		case 2:
		case 4: {
			stype_color = !c
					.isNull(c
							.getColumnIndex("pla_stype_line_color")) ? c
					.getInt(c
							.getColumnIndex("pla_stype_line_color"))
					: null;
			iconRow.setVisibility(View.GONE);
			lineRow.setVisibility(View.VISIBLE);
			if (!c.isNull(c
					.getColumnIndex("pla_stype_line_width"))) {
				lineWidth = c
						.getInt(c
								.getColumnIndex("pla_stype_line_width"));
				lineWidthField.setText(String.valueOf(lineWidth));
			} else
				lineWidthField.setText("2");
		}
			break;
		case 3: {
			// Integer.valueOf keeps this conditional typed as Integer. With a plain int here, Java
			// would unbox the inner Integer and throw when both color columns are null.
			stype_color = !c
					.isNull(c
							.getColumnIndex("pla_stype_poly_color")) ?
					Integer.valueOf(c.getInt(c
							.getColumnIndex("pla_stype_poly_color")))
					: !c.isNull(c
							.getColumnIndex("pla_stype_line_color")) ? c
							.getInt(c
									.getColumnIndex("pla_stype_line_color"))
							: null;

			iconRow.setVisibility(View.GONE);
			lineRow.setVisibility(View.GONE);
		}
			break;
		default: {
			iconRow.setVisibility(View.GONE);
			lineRow.setVisibility(View.GONE);
		}
			break;
		}

		// With no stored color the pin color is used; with no stored href, the default icon from
		// preferences.
		iconColor = stype_color == null ? pinColor : stype_color;
		iconHref = iconHref == null ? prefs.getString(
				"pref_default_pin_icon", context
						.getString(R.string.pin_sharp_wht_blank_maps)) : iconHref;
		// The two tags carry the icon state; updateIcon, the click handlers and getPlaceMarkCV all
		// read them.
		iconPreview.setTag(iconHref);
		iconImage.setTag(iconColor);
		updateIcon();
		// Holds latitude, longitude and altitude in that order; for other projections the first
		// two are replaced by projected y and x.
		double[] latlon = new double[3];
		latlon[0] = c.getDouble(c
				.getColumnIndex("pla_latitude"));
		latlon[1] = c.getDouble(c
				.getColumnIndex("pla_longitude"));
		latlon[2] = c.getDouble(c
				.getColumnIndex("pla_altitude"));

		// UTM, degree-minute-second and degree-minute each fill their own fields from the WGS84
		// values. Any other projection converts the values for the plain fields. The plain fields
		// are filled below in every case.
		if (projection != null) {
			if (projection instanceof UTM_WGS84) {
				// Fills easting, northing, zone and hemisphere from one conversion of the WGS84
				// latitude and longitude.
				UTMPoint p = converter.latLon2UTM(latlon[0], latlon[1]);
				eastFieldPlaceholder.setText(String.valueOf(p.east));
				northField.setText(String.valueOf(p.north));
				zoneField.setText(String.valueOf(p.zone));
				hemisphereField.setText(p.hemisphere);
			} else if (projection instanceof DMS_WGS84) {
				DMS latDMS = converter.decimal2DMS(latlon[0]);
				// Degrees are shown without a sign, and the hemisphere text carries the sign, taken
				// from the coordinate itself (the degrees of -0.5 are 0). getLatLng negates only
				// when that text equals "S" or "W", so the texts set for negative values must read
				// that way for the value to round-trip.
				latDegreeField.setText(String.format(Locale.US, "%.3f",
						Math.abs(latDMS.dfDegree)));
				latMinuteField.setText(String.format(Locale.US, "%.3f", latDMS.dfMinute));
				latSecondField.setText(String.format(Locale.US, "%.3f", latDMS.dfSecond));
				latSecondField.setVisibility(View.VISIBLE);
				latSecondRow.setVisibility(View.VISIBLE);
				if (latlon[0] >= 0)
					latHemisphereText.setText(R.string.hemisphere_north);
				else
					latHemisphereText.setText(R.string.hemisphere_south);

				DMS lonDMS = converter.decimal2DMS(latlon[1]);
				lonDegreeField.setText(String.format(Locale.US, "%.3f",
						Math.abs(lonDMS.dfDegree)));
				lonMinuteField.setText(String.format(Locale.US, "%.3f", lonDMS.dfMinute));
				lonSecondField.setText(String.format(Locale.US, "%.3f", lonDMS.dfSecond));
				lonSecondField.setVisibility(View.VISIBLE);
				lonSecondRow.setVisibility(View.VISIBLE);
				if (latlon[1] >= 0)
					lonHemisphereText.setText(R.string.hemisphere_east);
				else
					lonHemisphereText.setText(R.string.hemisphere_west);
			} else if (projection instanceof DMINUTE_WGS84) {
				// This branch sets the coordinate rows itself; for type 1 the block below sets the
				// same rows again.
				utmRow.setVisibility(View.GONE);
				plainRow.setVisibility(View.GONE);
				dminuteRow.setVisibility(View.VISIBLE);

				DMS latDMinute = converter.decimal2DMinute(latlon[0]);
				latDegreeField.setText(String.format(Locale.US, "%.3f",
						Math.abs(latDMinute.dfDegree)));
				latMinuteField.setText(String.format(Locale.US, "%.3f",
						latDMinute.dfMinute));
				latSecondField.setVisibility(View.GONE);
				latSecondRow.setVisibility(View.GONE);
				if (latlon[0] >= 0)
					latHemisphereText.setText(R.string.hemisphere_north);
				else
					latHemisphereText.setText(R.string.hemisphere_south);

				DMS lonDMinute = converter.decimal2DMinute(latlon[1]);
				lonDegreeField.setText(String.format(Locale.US, "%.3f",
						Math.abs(lonDMinute.dfDegree)));
				lonMinuteField.setText(String.format(Locale.US, "%.3f",
						lonDMinute.dfMinute));
				lonSecondField.setVisibility(View.GONE);
				lonSecondRow.setVisibility(View.GONE);
				if (latlon[1] >= 0)
					lonHemisphereText.setText(R.string.hemisphere_east);
				else
					lonHemisphereText.setText(R.string.hemisphere_west);
			} else {
				// fromWgs84 takes longitude first; x goes back into the longitude slot and y into
				// the latitude slot.
				MapPos p = this.projection.fromWgs84(latlon[1], latlon[0]);
				latlon[0] = p.y;
				latlon[1] = p.x;
			}
		}

		latitudeField.setText(Utils.DECIMAL_FORMAT.format(latlon[0]));
		longitudeField.setText(Utils.DECIMAL_FORMAT.format(latlon[1]));
		altitudeField.setText(Utils.DECIMAL_FORMAT.format(latlon[2]));

		// Only type 1 shows a coordinate row, chosen by projection. Both degree forms use
		// dminuteRow; with no matching projection, plain decimal is shown.
		if (waypointType == 1) {
			if (projection != null && projection instanceof UTM_WGS84) {
				plainRow.setVisibility(View.GONE);
				utmRow.setVisibility(View.VISIBLE);
				dminuteRow.setVisibility(View.GONE);
			} else if (projection != null && projection instanceof DMS_WGS84) {
				plainRow.setVisibility(View.GONE);
				utmRow.setVisibility(View.GONE);
				dminuteRow.setVisibility(View.VISIBLE);
			} else if (projection != null
					&& projection instanceof DMINUTE_WGS84) {
				plainRow.setVisibility(View.GONE);
				utmRow.setVisibility(View.GONE);
				dminuteRow.setVisibility(View.VISIBLE);
			} else {
				plainRow.setVisibility(View.VISIBLE);
				utmRow.setVisibility(View.GONE);
				dminuteRow.setVisibility(View.GONE);
			}
		} else {
			plainRow.setVisibility(View.GONE);
			utmRow.setVisibility(View.GONE);
			dminuteRow.setVisibility(View.GONE);
		}

		iconButton.setEnabled(true);
		// The column names are read exactly as spelled here.
		lengthMeters = c
				.getDouble(c
						.getColumnIndex("pla_meansure_length"));
		areaSquareMeters = c
				.getDouble(c
						.getColumnIndex("pla_meansure_area"));
		String name = c.getString(c
				.getColumnIndex("pla_name"));
		// An empty name falls back to a generic placemark title, or to the data-item title when
		// the row has pictures.
		if (name == null || name.equals(""))
			name = c
					.isNull(c
							.getColumnIndex("pla_pictures")) ? context
					.getString(R.string.txt_placemark) : context
					.getString(R.string.txt_data_item_standard_title);
		nameField.setText(name != null ? name.trim() : "");
		measureView.setText(Html.fromHtml(Utils.getMeasureText(context,prefs,
				waypointType, lengthMeters,
				areaSquareMeters)));
		titleView.setText(nameField.getText().toString().trim());
		String address = !c
				.isNull(c
						.getColumnIndex("pla_address")) ? c
				.getString(c
						.getColumnIndex("pla_address"))
				: null;
		// The address is trimmed; the summary line copies it, and the button is enabled only when
		// it is non-empty.
		addressField.setText(address != null ? address.trim() : "");
		if (!addressField.getText().toString().equals(""))
			addressButton.setEnabled(true);
		else
			addressButton.setEnabled(false);
		addressView.setText(addressField.getText().toString());

		String description = !c
				.isNull(c
						.getColumnIndex("pla_description")) ? c
				.getString(c
						.getColumnIndex("pla_description"))
				: null;
		// Unlike the other text fields, the description is not trimmed.
		if (description != null)
			descriptionField.setText(description);
		else
			descriptionField.setText("");

		String phone = !c
				.isNull(c
						.getColumnIndex("pla_phoneNumber")) ? c
				.getString(c
						.getColumnIndex("pla_phoneNumber"))
				: null;
		phoneField.setText(phone != null ? phone.trim() : "");
		if (!phoneField.getText().toString().equals(""))
			phoneButton.setEnabled(true);
		else
			phoneButton.setEnabled(false);

		// extendedData was cleared at the start, so only this row's extensions stay.
		if (!c
				.isNull(c
						.getColumnIndex("pla_extensions")))
			extendedData
					.parser(c.getString(c
							.getColumnIndex("pla_extensions")));

		// compass heading, only for points
		stopCompasSensorReceiver();
		try {
			if (waypointType == 1) {
				bearing = 0;
				context.registerReceiver(compassReceiver,
						new IntentFilter("COMPAS_SERVICE"));
				receiverRegistered = true;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clears the adapter cache and rebuilds the list from pictures, skipping null Uris. When
	 * pictures is null, the list stays empty.
	 */
	private void refreshPictures() {
		pictureItems.clear();
		pictureAdapter.clearCache();
		
		if (pictures != null) {
			for (Uri src : pictures) {
				if (src == null)
					continue;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uri", src);
				pictureItems.add(map);
			}
		}
		pictureAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing before initViews has created the adapter. Only pictureItems is changed;
	 * pictures is rebuilt from it when the values are saved. The focus on the last item is posted
	 * so it runs after the list has laid out the new row.
	 */
	public void addPicture(Uri uri) {
		if (pictureAdapter != null) {
			dirty = true;			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uri", uri);
			pictureItems.add(map);
			pictureAdapter.notifyDataSetChanged();
			pictureList.post(new Runnable() {
				public void run() {
					pictureList.lastItemFocus();
				}
			});
		}
	}
	
	/**
	 * The loop must stop right after removing: going on with the for-each over a list that has
	 * just changed would throw ConcurrentModificationException. dirty is set only when a match is
	 * found, but the adapter is always notified.
	 */
	public static void removePicture(WaypointEditorLayout layout, Uri uri) {
		if (layout.pictureAdapter != null) {
			for (HashMap<String,Object> item : layout.pictureItems) {
				if (item.containsKey("uri") && item.get("uri").equals(uri)) {
					layout.pictureItems.remove(item);
					layout.dirty = true;
					break;
				}
			}
			layout.pictureAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshIconsList() {
		if (iconAdapter != null)
			iconAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the parsed picture list when the view is hidden. pictureItems is kept and is the
	 * source for the next save.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == GONE) {
			pictures = null;
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	public ContentValues getPlaceMarkCV() {
		if (linkField.getText() != null
				&& !linkField.getText().toString().equals("")) {
			String url = linkField.getText().toString().trim();
			String lowerUrl = url.toLowerCase();
			if (!(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://") || lowerUrl
					.startsWith("ftp://"))) {
				url = "http://" + url;
			}
			linkField.setText(url);
		}
		if (nameField.getText() == null
				|| nameField.getText().toString().equals("")) {
			Toast.makeText(context, R.string.waypoint_error_name,
					Toast.LENGTH_SHORT).show();
		}

		ContentValues cv = null;
		if (linkField.getText() != null
				&& !linkField.getText().toString().equals("")
				&& !URLUtil.isValidUrl(linkField.getText().toString())) {
			Toast.makeText(context, R.string.waypoint_error_url,
					Toast.LENGTH_SHORT).show();
		} else if (waypointType == 1
				&& (latitudeField.getText() == null || isInvalidNumber(latitudeField
						.getText().toString()))) {

			Toast.makeText(context, R.string.waypoint_error_latitude,
					Toast.LENGTH_SHORT).show();
		} else if (waypointType == 1
				&& (longitudeField.getText() == null || isInvalidNumber(longitudeField
						.getText().toString()))) {
			Toast.makeText(context, R.string.waypoint_error_longitude,
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				// getLatLng never throws and returns {360, 360, 0} when it cannot parse; returning
				// null here skips every other column.
				double[] latlon = getLatLng();
				if (!CoordinateConversion.validate(latlon[0], latlon[1])) {
					Toast.makeText(context,
							R.string.waypoint_error_position,
							Toast.LENGTH_SHORT).show();
					return null;
				}
				// Rebuilt from pictureItems, so pictures added or removed on screen are the ones
				// saved.
				if (pictures == null)
					pictures = new ArrayList<Uri>();
				else
					pictures.clear();
					
				if (pictureItems.size() > 0) {
					for (HashMap<String, Object> item : pictureItems) {
						if (item == null) 
							continue;
						pictures.add((Uri) item.get("uri"));
					}
				}
				// Falls back to the pin color when no color tag was set.
				Integer color = iconImage.getTag() == null ? pinColor : (Integer) iconImage
						.getTag();
				String iconHref = iconPreview.getTag() == null ? null
						: (String) iconPreview.getTag();
				float rating = ratingBar.getRating();
				cv = new ContentValues();
				cv.put("pla_waypoint_type",
						waypointType);
				cv.put("pla_name", nameField
						.getText().toString());
				// Only points write coordinates, icon href and icon color. Types 2 and 4 write
				// line color and width, and the width is left out when its text is not an integer.
				// Type 3 writes only the poly color.
				switch (waypointType) {
				case 1:
					cv.put("pla_latitude",
							latlon[0]);
					cv.put("pla_longitude",
							latlon[1]);
					cv.put("pla_altitude",
							latlon[2]);
					cv.put("pla_stype_icon_href", iconHref);
					cv.put("pla_stype_icon_color", color);
					break;
				case 2:
				case 4: {
					try {
						cv.put("pla_stype_line_width",
								Integer.parseInt(lineWidthField.getText()
										.toString()));
					} catch (Exception r) {
					}
					cv.put("pla_stype_line_color",
							color);
				}
					break;
				case 3: {
					cv.put("pla_stype_poly_color", color);
				}
				default:
					break;
				}
				// Empty address, phone, link and timestamp fields are stored as null rather than
				// as empty strings.
				cv.put("pla_address", addressField.getText() != null
						&& addressField.getText().length() > 0 ? addressField
						.getText().toString() : null);
				cv.put("pla_phoneNumber", phoneField.getText() != null
						&& phoneField.getText().length() > 0 ? phoneField
						.getText().toString() : null);
				cv.put("pla_link", linkField.getText() != null
						&& linkField.getText().length() > 0 ? linkField.getText()
						.toString() : null);
				cv.put("pla_timestamp", timestampField.getText() != null
						&& timestampField.getText().length() > 0 ? timestampField.getText()
								.toString() : null);
				
				// Each Uri is followed by "||", so two pictures give "u1||u2||"; initValues splits
				// this back into the same two Uris.
				String pictureStr = null;
				if (pictures != null && pictures.size() > 0) {
					StringBuilder uriStr = new StringBuilder();
					for (Uri uri : pictures) {
						if (uri == null)
							continue;
						uriStr.append(uri.toString());
						uriStr.append("||");
					}
					pictureStr = uriStr.toString();
				}
				// With no pictures, pla_pictures is stored as null, so a removed last picture
				// does not stay.
				cv.put("pla_pictures",
						pictureStr);
				
				cv.put("pla_description", descriptionField
						.getText() != null
						&& descriptionField.getText().length() > 0 ? descriptionField
						.getText().toString() : null);
				cv.put("pla_rating", rating);
				// Empty items are removed first, so data holding only empty items is stored as
				// null.
				extendedData.clearEmptyItem();
				cv.put("pla_extensions",
						extendedData.size() > 0 ? extendedData.toString()
								: null);
			} catch (Exception e) {
			}
		}
		return cv;
	}

	/**
	 * Builds values only when something changed. cv may be null after a failed validation and is
	 * passed on as is, and dirty is cleared either way.
	 */
	public void savePlaceMark() {
		if (!dirty)
			return;
		ContentValues cv = getPlaceMarkCV();
		if (editorListener != null && placemarkId != null) {
			editorListener.onUpdate(placemarkId, cv);
		}
		dirty = false;
	}

	/**
	 * Empty text counts as invalid. When the text has a comma, dots are taken as thousands
	 * separators and dropped, and the comma becomes the decimal point: "1.234,5" reads as 1234.5
	 * and "47,25" as 47.25. Text without a comma is parsed as is.
	 */
	private static boolean isInvalidNumber(String value) {
		boolean isNumber = false;
		try {
			if (!value.equals("")) {
				if (value.contains(","))
					value = value.replace(".", "").replace(",", ".");
				Double.valueOf(value);
				isNumber = true;
			}
		} catch (Exception e) {
		}
		return !isNumber;
	}

	/**
	 * Empty or unparsable altitude text reads as 0.
	 */
	private double getAltitude() {
		return altitudeField.getText() != null ? parseCoordinate(altitudeField
				.getText().toString()) : 0;
	}

	/**
	 * Uses the same comma rule as isInvalidNumber, but any failure or empty text gives 0.0 instead
	 * of an error. For example "abc" reads as 0.
	 */
	private static double parseCoordinate(String value) {
		double result = 0.0d;
		try {
			if (value.contains(","))
				value = value.replace(".", "").replace(",", ".");
			if (value.length() > 0)
				result = Double.valueOf(value);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns {latitude, longitude, altitude} in WGS84, read from whichever fields the projection
	 * uses. Any parse failure gives {360, 360, 0} instead of an exception. UTM and the degree
	 * forms parse with Double.parseDouble, which has no comma handling. Plain and other-projection
	 * fields go through parseCoordinate, which reads bad text as 0.
	 */
	public double[] getLatLng() {
		double[] result = null;
		if (projection != null) {
			if (projection instanceof UTM_WGS84) {
				try {
					double north = (northField.getText() != null ? Double.parseDouble(northField
							.getText().toString())
							: 0);
					double east = (eastFieldPlaceholder.getText() != null ? Double.parseDouble(eastFieldPlaceholder
							.getText().toString())
							: 0);
					int zone = (zoneField.getText() != null ? Integer
							.parseInt(zoneField.getText().toString()) : 0);
					double[] ll = converter.utm2LatLon(north, east, zone,
							hemisphereField.getText().toString());
					result = new double[] { ll[0], ll[1], getAltitude() };
				} catch (Exception e) {
					result = new double[] { 360, 360, 0 };
				}
			} else if (projection instanceof DMS_WGS84) {
				try {
					// The hemisphere sign is applied to the degrees only before the conversion.
					double latDeg = Double.parseDouble(latDegreeField.getText()
							.toString())
							* (latHemisphereText.getText().toString()
									.equals("S") ? -1 : 1);
					double latMin = Double.parseDouble(latMinuteField.getText()
							.toString());
					double latSec = Double.parseDouble(latSecondField.getText()
							.toString());
					double latLli = converter.dms2Decimal(latDeg, latMin,
							latSec);
					double lonDeg = Double.parseDouble(lonDegreeField.getText()
							.toString())
							* (lonHemisphereText.getText().toString()
									.equals("W") ? -1 : 1);
					double lonMin = Double.parseDouble(lonMinuteField.getText()
							.toString());
					double lonSec = Double.parseDouble(lonSecondField.getText()
							.toString());
					double lonLli = converter.dms2Decimal(lonDeg, lonMin,
							lonSec);
					result = new double[] { latLli, lonLli, getAltitude() };
				} catch (Exception e) {
					result = new double[] { 360, 360, 0 };
				}
			} else if (projection instanceof DMINUTE_WGS84) {
				try {
					double latDeg = Double.parseDouble(latDegreeField.getText()
							.toString())
							* (latHemisphereText.getText().toString()
									.equals("S") ? -1 : 1);
					double latMin = Double.parseDouble(latMinuteField.getText()
							.toString());
					double latLli = converter.dms2Decimal(latDeg, latMin, 0);
					double lonDeg = Double.parseDouble(lonDegreeField.getText()
							.toString())
							* (lonHemisphereText.getText().toString()
									.equals("W") ? -1 : 1);
					double lonMin = Double.parseDouble(lonMinuteField.getText()
							.toString());
					double lonLli = converter.dms2Decimal(lonDeg, lonMin, 0);
					result = new double[] { latLli, lonLli, getAltitude() };
				} catch (Exception e) {
					result = new double[] { 360, 360, 0 };
				}
			} else {
				try {
					// Preset so the result already holds {360, 360, 0} before the fields are
					// parsed.
					result = new double[] { 360, 360, 0 };
					double latitude = (latitudeField.getText() != null ? parseCoordinate(latitudeField
							.getText().toString())
							: 0);
					double longitude = (longitudeField.getText() != null ? parseCoordinate(longitudeField
							.getText().toString())
							: 0);
					// toWgs84 takes (x, y), which is (longitude, latitude), the reverse of the
					// field order. Altitude is read from the altitude field.
					MapPos p = this.projection.toWgs84(longitude, latitude);
					result[0] = p.y;
					result[1] = p.x;
					result[2] = getAltitude();
				} catch (Exception e) {
					result = new double[] { 360, 360, 0 };
				}
			}
		} else {
			try {
				result = new double[] { 360, 360, 0 };
				double latitude = (latitudeField.getText() != null ? parseCoordinate(latitudeField
						.getText().toString())
						: 0);
				double longitude = (longitudeField.getText() != null ? parseCoordinate(longitudeField
						.getText().toString())
						: 0);
				double altitude = getAltitude();
				result[0] = latitude;
				result[1] = longitude;
				result[2] = altitude;
			} catch (Exception e) {
				result = new double[] { 360, 360, 0 };
			}
		}
		return result;
	}

	/**
	 * Maps the display's Surface rotation constant to 0, 90, 180 or 270 degrees; any other value
	 * gives 0.
	 */
	public static float getRotationDegrees(WaypointEditorLayout layout) {
		int screenRotation = ((WindowManager)layout.context
		        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
		        .getRotation();
	    float degrees;
	    switch (screenRotation) {
	    case Surface.ROTATION_0:
	        degrees = 0f;
	        break;
	    case Surface.ROTATION_90:
	        degrees = 90f;
	        break;
	    case Surface.ROTATION_180:
	        degrees = 180f;
	        break;
	    case Surface.ROTATION_270:
	        degrees = 270f;
	        break;
	    default:
	        degrees = 0f;
	    }
	    return degrees;
	}

	public Long getPlacemarkId() {
		return placemarkId;
	}

	/**
	 * Needs initViews to have run, since it shows the confirm and discard buttons.
	 */
	public void setPlacemarkId(Long placemarkId) {
		this.placemarkId = placemarkId;
		confirmButton.setVisibility(View.VISIBLE);
		discardButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the trimmed name, or an empty string when the field has no text.
	 */
	public String getName() {
		return nameField.getText() != null ? nameField.getText().toString()
				.trim() : "";
	}

	/**
	 * Hides the compass view and unregisters at most once; the flag avoids unregistering a
	 * receiver that is not registered. Errors are swallowed.
	 */
	public void stopCompasSensorReceiver() {
		try {
			compassView.setVisibility(View.GONE);
			if (receiverRegistered) {
				context.unregisterReceiver(compassReceiver);
				receiverRegistered = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Redraws the icon preview and color swatch from the two tags, which are the source of the
	 * icon state. The new bitmap is put on the view before the old one is recycled, so the view
	 * never holds a recycled bitmap.
	 */
	private void updateIcon() {
		iconColor = (Integer) iconImage.getTag();
		final String iconHref = (String) iconPreview.getTag();

		// the default icon color is drawn in the current pin color
		Bitmap newBitmap = Utils.getIconBitmap(context, !iconColor
				.equals(defaultIconColor) ? iconColor : pinColor, iconHref);
		iconPreview.setImageBitmap(newBitmap);
		if (iconBitmap != null && !iconBitmap.isRecycled())
			iconBitmap.recycle();
		iconBitmap = newBitmap;

		iconImage.setBackgroundColor(iconColor + 0xFF000000);

		// With the highlight color, the default-color image is shown, since a click then resets
		// the icon to the default.
		if (iconColor.equals(highlightColor))
			iconImage.setImageResource(R.drawable.ic_icon_color_default);
		else
			iconImage.setImageResource(R.drawable.ic_icon_color_highlight);

		iconAdapter.updateColor(defaultIconColor, iconColor);

		// Listeners hear about icon changes only while there are unsaved changes; during
		// initValues dirty is false, so loading a row sends nothing.
		if (dirty && editorListener != null)
			editorListener.onIconChanged(placemarkId, nameField.getText().toString(), iconColor, iconHref);
	}

	/**
	 * Replaces the data object and marks the form dirty, so the next save writes it.
	 */
	public void setExtendedData(ExtendedData extendedData) {
		this.extendedData = extendedData;
		dirty = true;
	}

	public ExtendedData getExtendedData() {
		return extendedData;
	}

	/**
	 * Callbacks to the host. This class calls onUpdate, onIconChanged, onPolyChanged and onCancel;
	 * onShare, onNavigation and onRemove are not called here.
	 */
	public interface WaypointEditorListener {
		public void onUpdate(Long id, ContentValues cv);
		public void onShare(Long placemarkId);
		public void onIconChanged(Long placemarkId, String title, Integer currentColor, String iconHref);
		public void onPolyChanged(Long placemarkId, int lineWidth);
		public void onNavigation(double lat, double lon);
		void onCancel();
		void onRemove(Long id);
	}

}
