/*
 * Shows a Google map that draws database placemarks as pins, polylines and polygons, and puts base
 * tiles, offline Mapsforge tiles, WMS overlays and KML files beneath or over them. The map arrives
 * later: onActivityCreated asks for it, onMapReady stores it, attaches the listener classes and
 * starts a MapUpdateTask, and most public methods return early while googleMap is still null.
 * Drawn shapes and the options that built them sit in LongSparseArrays keyed by placemark id, and
 * other classes reach them through the static accessors, so updateMarker, removeMarker and
 * clearMarkers must keep those arrays matching what is on the map. The nested Animator moves a
 * marker along routePoints on mainHandler, turning the camera at each segment.
 */
package at.zenvebex.android.fragments;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import at.zenvebex.android.CoreActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.entity.KmlLayerItem;
import at.zenvebex.android.entity.KmlLayerItemUtils;
import at.zenvebex.android.entity.PlacemarkMarker;
import at.zenvebex.android.kml.KmlGeometry;
import at.zenvebex.android.kml.KmlLayer;
import at.zenvebex.android.kml.KmlLineString;
import at.zenvebex.android.kml.KmlMultiGeometry;
import at.zenvebex.android.kml.KmlPlacemark;
import at.zenvebex.android.kml.KmlPoint;
import at.zenvebex.android.kml.KmlPolygon;
import at.zenvebex.android.mapext.IconGenerator;
import at.zenvebex.android.mapext.MapsforgeTileProvider;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;
import at.zenvebex.android.mapext.WMSProvider;
import at.zenvebex.android.mapext.WTMOnlineProvider;
import at.zenvebex.android.ui.MySupportMapFragment;
import at.zenvebex.android.utils.GoogleUtils;
import at.zenvebex.android.utils.ImageUtils;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.android.utils.PlacemarkUtils;
import at.zenvebex.android.utils.Utils;
import at.zenvebex.androidsvg.SVG;
import at.zenvebex.androidsvg.SVGParseException;
import at.zenvebex.map.MapFile;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderTheme;

import unnamed.AnimatorCallback;
import unnamed.CameraCallback;
import unnamed.CameraChangeListener;
import unnamed.InfoWindowClickListener;
import unnamed.KmlZoomTask;
import unnamed.LayerTask;
import unnamed.MapClickListener;
import unnamed.MapInfoWindowAdapter;
import unnamed.MapLongClickListener;
import unnamed.MapUpdateTask;
import unnamed.MarkerClickListener;
import unnamed.PolygonClickListener;
import unnamed.PolylineClickListener;
import unnamed.WmsZoomTask;

/**
 * This is fragment for Google map
 */

public class GoogleMapFragment extends MySupportMapFragment
		implements OnMapReadyCallback {

	final private byte zoomLimit = 21;
	private final String logTag = "GoogleMapFragment";
	private final int mapTypeCode = 4;
	/**
	 * Positions within the four-slot extent array that setupWmsLayer builds; they are array
	 * indices, not coordinates.
	 */
	protected static final int MINX = 0;
	protected static final int MAXX = 1;
	protected static final int MINY = 2;
	protected static final int MAXY = 3;
	/**
	 * Upper zoom bound for zoomIn and for the clamp at the end of setMapType, which replaces it
	 * with a value for each base map, so this starting value holds only until the map is ready.
	 */
	private float maxZoom = 16.99f;
	/**
	 * Changed only by setMaximumShapes and read elsewhere through getMaximumShapes; nothing in
	 * this class limits drawing by it.
	 */
	private int maximumShapes = 100;
	/**
	 * Animator.initialize reads lineWidth and lineColor to style the drawn route, and both are
	 * boxed, so both must be set before a path animation starts or unboxing them throws.
	 */
	Integer lineWidth;
	Integer lineColor;
	private Integer polygonColor;
	/**
	 * Held weakly so that the fragment does not keep its host's callback alive; onDestroy sets it
	 * to null, so readers must handle both a null reference and a cleared one.
	 */
	private WeakReference<MapActionCallback> callbackRef = null;
	public int flag;
	/**
	 * Pin markers keyed by placemark id; the arrays below hold, for the same ids, the drawn
	 * polylines and polygons, their options and the polygon label markers, and updateMarker
	 * restyles the live shapes and their options together.
	 */
	private LongSparseArray<Marker> markers = new LongSparseArray<>();
	private final LongSparseArray<List<PolylineOptions>> polylineOptions = new LongSparseArray<>();
	private final LongSparseArray<List<PolygonOptions>> polygonOptions = new LongSparseArray<>();
	private final LongSparseArray<List<Polyline>> polylines = new LongSparseArray<>();
	private final LongSparseArray<List<Polygon>> polygons = new LongSparseArray<>();
	private final LongSparseArray<MarkerOptions> markerOptions = new LongSparseArray<>();
	private final LongSparseArray<Marker> labelMarkers = new LongSparseArray<>();
	final private double boundsNorth = 49.3457868; // north lat
	final private double boundsWest = -124.7844079; // west long
	final private double boundsEast = -66.9513812; // east long
	final private double boundsSouth = 24.7433195; // south lat
	/**
	 * Built from the four constants above in south-west then north-east order, which LatLngBounds
	 * requires.
	 */
	final private LatLngBounds usBounds = new LatLngBounds(
			new LatLng(boundsSouth, boundsWest), new LatLng(boundsNorth,
			boundsEast));
	private MapUpdateTask mapUpdateTask;
	/**
	 * Overwritten by setMapType, which onMapReady calls with UserData.currentMapType.
	 */
	private UserData.MAP_TYPE mapType = UserData.MAP_TYPE.MAPQUEST;
	private SharedPreferences preferences;
	/**
	 * Snippet that createMarkerOptions gives grouped markers (markerType above 1); single pins get
	 * an empty snippet, so the snippet tells the two kinds apart.
	 */
	private final String groupedMarkerTag = "MARKER_GROUPED";
	/**
	 * Milliseconds for each route segment, read by Animator.segmentDuration; when null or shorter
	 * than the route, the missing segments take 1500 ms.
	 */
	List<Double> durations;
	private boolean automaticClustering = true;
	private KMLHelper kmlHelper;
	/**
	 * Ordered points that Animator walks; initialize reads the first two, and startAnimation
	 * starts only with more than two.
	 */
	private final List<LatLng> routePoints = new ArrayList<>();
	/**
	 * Created during field setup without a Looper argument, so it posts to the thread that
	 * constructs the fragment; Animator posts its 16 ms frames here.
	 */
	final Handler mainHandler = new Handler();
	/**
	 * Constructing Animator only stores this fragment and prepares path options, so it is safe
	 * before the map exists.
	 */
	private final Animator animator = new Animator(this);
	private IconGenerator iconGenerator;
	private boolean showPinOnPath = false;
	private boolean showPolygonLabel = false;
	private final int animationDelay = 500;
	private final Handler delayHandler = new Handler();
	private boolean showHeadingDirection = false;
	/**
	 * Overlays from the last setupWmsLayer call; each call removes and rebuilds them, and a
	 * non-empty list tells that call not to move the camera again.
	 */
	private final List<TileOverlay> wmsOverlays = new ArrayList<>();
	/**
	 * Same role for KML files as wmsOverlays has for WMS: rebuilt by setupKmlLayer, and non-empty
	 * means the camera was already framed.
	 */
	private List<KmlLayer> kmlLayers = new ArrayList<>();
	private GoogleMap googleMap;
	private boolean polyClickEnabled = true;
	private float bearing = 0;
	private Integer neutralColor;
	private LayerTask layerTask;
	/**
	 * Both click listeners are made once so that setPolyClickEnable can detach them and attach the
	 * same instances again.
	 */
	private GoogleMap.OnPolylineClickListener polylineClickListener = new PolylineClickListener(this);
	private GoogleMap.OnPolygonClickListener polygonClickListener = new PolygonClickListener(this);
	/**
	 * The one base tile overlay, at z-index 0 below the WMS overlays at 1; clearBaseLayer removes
	 * it before any other base map is set.
	 */
	private TileOverlay baseTileOverlay;
	private OfflineMapHelper offlineMapHelper;
	private MapsforgeTileProvider tileProvider;
	/**
	 * File name of the Mapsforge map now shown; setOfflineMap compares against it to skip
	 * reloading the same file, and clearBaseLayer resets it.
	 */
	private String offlineMapFilename = null;
	/**
	 * Scratch value shared by createMarkerOptions and updateMarker; neither relies on what the
	 * other left in it.
	 */
	private Integer currentPinColor;
	private Integer defaultColor;
	private String defaultPinIcon;
	public GoogleMap.CancelableCallback cameraCallback = new CameraCallback(this);
	private View wmsLoadingView = null;
	/**
	 * Handed with wmsLoadingView to every WMSProvider that setupWmsLayer creates, and emptied at
	 * the start of each rebuild.
	 */
	private List<String> wmsTags = new ArrayList<>();

	// accessors used by the map listeners and tasks
	public static float getBearing(GoogleMapFragment fragment) {
		return fragment.bearing;
	}

	public static float getMaxZoom(GoogleMapFragment fragment) {
		return fragment.maxZoom;
	}

	public static LayerTask getLayerTask(GoogleMapFragment fragment) {
		return fragment.layerTask;
	}

	public static MapUpdateTask getMapUpdateTask(GoogleMapFragment fragment) {
		return fragment.mapUpdateTask;
	}

	public static LatLngBounds getUsBounds(GoogleMapFragment fragment) {
		return fragment.usBounds;
	}

	/**
	 * Stores the bearing and returns the same value, so a caller can assign and use it in one
	 * expression; setLayerTask and setKmlHelper follow the same pattern.
	 */
	public static float setBearing(GoogleMapFragment fragment, float bearing) {
		fragment.bearing = bearing;
		return bearing;
	}

	public static LayerTask setLayerTask(GoogleMapFragment fragment, LayerTask layerTask) {
		fragment.layerTask = layerTask;
		return layerTask;
	}

	public static KMLHelper setKmlHelper(GoogleMapFragment fragment, KMLHelper kmlHelper) {
		fragment.kmlHelper = kmlHelper;
		return kmlHelper;
	}

	/**
	 * Gives tasks outside this class the private createMarkerOptions, so their icons use this
	 * fragment's colours, icon and name-label preference.
	 */
	public static MarkerOptions buildMarkerOptions(GoogleMapFragment fragment, PlacemarkMarker placemarkMarker, int markerType, Integer currentColor) {
		return fragment.createMarkerOptions(placemarkMarker, markerType, currentColor);
	}

	public static WeakReference<MapActionCallback> getCallbackRef(GoogleMapFragment fragment) {
		return fragment.callbackRef;
	}

	/**
	 * Returns the live array itself, so changes by callers show up here at once;
	 * setPolyClickEnable locks on this array while it walks it.
	 */
	public static LongSparseArray<List<Polyline>> getPolylines(GoogleMapFragment fragment) {
		return fragment.polylines;
	}

	public static LongSparseArray<List<Polygon>> getPolygons(GoogleMapFragment fragment) {
		return fragment.polygons;
	}

	public static Handler getDelayHandler(GoogleMapFragment fragment) {
		return fragment.delayHandler;
	}

	public static KMLHelper getKmlHelper(GoogleMapFragment fragment) {
		return fragment.kmlHelper;
	}

	public static boolean isShowPinOnPath(GoogleMapFragment fragment) {
		return fragment.showPinOnPath;
	}

	public static boolean isAutomaticClustering(GoogleMapFragment fragment) {
		return fragment.automaticClustering;
	}

	public static int getMaximumShapes(GoogleMapFragment fragment) {
		return fragment.maximumShapes;
	}

	public static boolean isPolyClickEnabled(GoogleMapFragment fragment) {
		return fragment.polyClickEnabled;
	}

	public static boolean isShowPolygonLabel(GoogleMapFragment fragment) {
		return fragment.showPolygonLabel;
	}

	public static GoogleMap getMapOf(GoogleMapFragment fragment) {
		return fragment.googleMap;
	}

	public static LongSparseArray<MarkerOptions> getMarkerOptions(GoogleMapFragment fragment) {
		return fragment.markerOptions;
	}

	public static LongSparseArray<List<PolygonOptions>> getPolygonOptions(GoogleMapFragment fragment) {
		return fragment.polygonOptions;
	}

	public static LongSparseArray<List<PolylineOptions>> getPolylineOptions(GoogleMapFragment fragment) {
		return fragment.polylineOptions;
	}

	public static LongSparseArray<Marker> getMarkers(GoogleMapFragment fragment) {
		return fragment.markers;
	}

	public static LongSparseArray<Marker> getLabelMarkers(GoogleMapFragment fragment) {
		return fragment.labelMarkers;
	}

	public static Integer getPolygonColor(GoogleMapFragment fragment) {
		return fragment.polygonColor;
	}

	public static Integer getNeutralColor(GoogleMapFragment fragment) {
		return fragment.neutralColor;
	}

	public static SharedPreferences getPreferences(GoogleMapFragment fragment) {
		return fragment.preferences;
	}

	public static List<LatLng> getRoutePoints(GoogleMapFragment fragment) {
		return fragment.routePoints;
	}

	public static Animator getAnimator(GoogleMapFragment fragment) {
		return fragment.animator;
	}

	public static UserData.MAP_TYPE getMapType(GoogleMapFragment fragment) {
		return fragment.mapType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		neutralColor = ContextCompat.getColor(getContext(), R.color.map_default_marker_color);
		polygonColor = ContextCompat.getColor(getContext(), R.color.map_default_polygon_color);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		defaultColor = preferences.getInt("pref_default_pin_color", ContextCompat.getColor(getContext(), R.color.map_default_pin_color));
		defaultPinIcon = preferences.getString("pref_default_pin_icon", getString(R.string.ic_marker_pin_icon_href));
		showPinOnPath = preferences.getBoolean("pref_show_pins_on_paths", false);
		showPolygonLabel = preferences.getBoolean("pref_show_label_of_polygon", false);
		showHeadingDirection = preferences.getBoolean("pref_show_heading_direction", false);
		// Renders placemark names as bitmaps that are joined to pin icons when names are shown.
		iconGenerator = new IconGenerator(getActivity(), R.style.IconTextAppearance_White);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		defaultColor = preferences.getInt("pref_default_pin_color", ContextCompat.getColor(getContext(), R.color.map_default_pin_color));
		boolean currentShowHeadingDirection = preferences.getBoolean("pref_show_heading_direction", false);
		if (currentShowHeadingDirection != showHeadingDirection) {
			// While the map is still null the field keeps its old value and onMapReady applies
			// that one; the changed preference is seen again on a later resume.
			if (googleMap != null) {
				showHeadingDirection = currentShowHeadingDirection;
				googleMap.getUiSettings().setCompassEnabled(showHeadingDirection);
			}
		}
		super.onResume();
	}

	public void setDefaultColor(Integer color) {
		defaultColor = color;
	}

	public void setDefaultIcon(String pin_icon) {
		defaultPinIcon = pin_icon;
	}

	/**
	 * Stores the flag only; shapes already on the map are not redrawn here.
	 */
	public void setShowPinOnPath(boolean flag) {
		showPinOnPath = flag;
	}

	public void setShowLabelPolygon(boolean flag) {
		showPolygonLabel = flag;
	}

	public void setMaximumShapes(int value) {
		maximumShapes = value;
	}

	// loads map
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getMapAsync calls onMapReady later on the main thread; until then googleMap is null and
		// most methods do nothing.
		this.getMapAsync(this);
	}


	@Override
	public void onDestroy() {
		stopUpdateMap();
		callbackRef = null;
		if (offlineMapHelper != null) {
			offlineMapHelper.close();
			offlineMapHelper = null;
		}
		if (this.tileProvider != null) {
			this.tileProvider.close();
			this.tileProvider = null;
		}
		super.onDestroy();
	}

	/**
	 * Starts a MapUpdateTask unless one is RUNNING; an AsyncTask executes only once, so a pending,
	 * finished or cancelled task is replaced by a new instance instead of being run again. Returns
	 * quietly when the fragment has no activity.
	 */
	public void requestUpdateMaping() {
		if (getActivity() == null)
			return;
		if (mapUpdateTask == null || mapUpdateTask.getStatus() != AsyncTask.Status.RUNNING)
			mapUpdateTask = new MapUpdateTask(this);
		else
			return;
		mapUpdateTask.execute();
	}

	/**
	 * Sets clickability on every drawn polyline and polygon and attaches or removes the shared
	 * click listeners; with the map still null, even the stored flag stays as it was.
	 */
	public void setPolyClickEnable(boolean flag) {
		if (this.googleMap == null)
			return;
		polyClickEnabled = flag;
		List<Polyline> _polylines;
		// Locks on each array because other classes reach it through the static getters.
		synchronized (polylines) {
			for (int i = 0, n = polylines.size(); i < n; i++) {
				_polylines = polylines.valueAt(i);
				for (Polyline p : _polylines) {
					p.setClickable(flag);
				}
			}
		}
		List<Polygon> _stylishPolygons;
		synchronized (polygons) {
			for (int i = 0, n = polygons.size(); i < n; i++) {
				_stylishPolygons = polygons.valueAt(i);
				for (Polygon p : _stylishPolygons) {
					p.setClickable(flag);
				}
			}
		}
		if (flag) {
			this.googleMap.setOnPolygonClickListener(polygonClickListener);
			this.googleMap.setOnPolylineClickListener(polylineClickListener);
		} else {
			this.googleMap.setOnPolygonClickListener(null);
			this.googleMap.setOnPolylineClickListener(null);
		}
	}

	/**
	 * Cancels, with interruption, only tasks whose status is RUNNING and clears their fields; a
	 * pending task is left in place. Does nothing when the fragment has no activity.
	 */
	public void stopUpdateMap() {
		if (getActivity() == null)
			return;
		if (mapUpdateTask != null
				&& mapUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
			mapUpdateTask.cancel(true);
			mapUpdateTask = null;
		}
		if (layerTask != null
				&& layerTask.getStatus() == AsyncTask.Status.RUNNING) {
			layerTask.cancel(true);
			layerTask = null;
		}
	}


	/**
	 * Builds marker options whose icon depends on markerType: above 1 gives a grouped icon from a
	 * tinted circle SVG, anything else a pin with the placemark name optionally drawn next to it.
	 * The bitmap is recycled once the descriptor has been made from it, so it is not used after
	 * return.
	 */
	private MarkerOptions createMarkerOptions(PlacemarkMarker placemarkMarker, int markerType, Integer currentColor) {
		Bitmap bitmap = null;
		String current_icon = null;
		if (markerType > 1) {
			// Grouped markers with no colour take defaultColor; a failed SVG parse leaves bitmap
			// null and skips drawGroupIcons.
			if (currentColor == null)  // default color
				currentColor = defaultColor;
			try {
				// get current svg drawable
				SVG svg = SVG.getFromResource(getResources(), R.raw.ic_maki_circle_stroked, currentColor);
				bitmap = svg.renderBitmap();
			} catch (SVGParseException ignored) {
			}
			if (bitmap != null) {
				GoogleUtils.drawGroupIcons(getActivity(), markerType, bitmap);
			}
		} else {
			currentPinColor = placemarkMarker.getColor();
			// Only geometry type 1 supplies its own icon; every other type uses defaultPinIcon.
			if (placemarkMarker.getGeometryType() == 1) {
				current_icon = placemarkMarker.getIcon();
			}
			if (currentPinColor == null)
				currentPinColor = neutralColor;
			if (current_icon == null)
				current_icon = defaultPinIcon;
			// A pin whose colour equals neutralColor is drawn in defaultColor instead; a placemark
			// with no colour gets neutralColor two lines up and so is drawn in defaultColor.
			Bitmap bitmapPin = Utils.getIconForMap(getActivity(), !currentPinColor.equals(neutralColor) ? currentPinColor : defaultColor, current_icon);
			if (Utils.freeMemory() > 5 && placemarkMarker.getName() != null)// do not show marker name when free memory is low
				if (preferences.getBoolean("pref_show_name_of_pin_on_map", true)) {
					Bitmap text = iconGenerator.makeIcon(placemarkMarker.getName());
					if (current_icon.equals("http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png")) {
						bitmap = ImageUtils.combineTwoImageMid(bitmapPin, text);
					} else {
						bitmap = ImageUtils.combineTwoImage(bitmapPin, text);
					}
					bitmapPin.recycle();
					text.recycle();
				} else
					bitmap = bitmapPin;
			else {
				bitmap = bitmapPin;
			}
		}
		final MarkerOptions options = new MarkerOptions()
				.position(placemarkMarker.getLatLng())
				.title(placemarkMarker.getName())
				.snippet(markerType > 1 ? groupedMarkerTag : "")
				.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
		if (bitmap != null) {
			bitmap.recycle();
		}
		return options;
	}

	/**
	 * Adds a marker that none of the tracked arrays hold, so removeMarker and clearMarkers never
	 * remove it and the caller must keep the returned marker. Returns null when the map is not
	 * ready or rendering or adding fails.
	 */
	public Marker addTempMarker(double lat, double lon, String name) {
		Marker tempMark = null;
		if (googleMap != null) {
			try {
				// get current svg drawable
				SVG svg = SVG.getFromResource(getResources(), R.raw.ic_zenvebex_marker, defaultColor);
				Bitmap bitmap = svg.renderBitmap();
				tempMark = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(lat, lon)).title(name)
						.icon(BitmapDescriptorFactory.fromBitmap(bitmap)));

				try {
					bitmap.recycle();
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
				return tempMark;
			}
		}
		return tempMark;
	}

	/**
	 * Wraps a LatLng in a Location so that Location.bearingTo can be used on it.
	 */
	private static Location toLocation(LatLng latLng) {
		Location location = new Location("someLoc");
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		return location;
	}

	/**
	 * Initial bearing in degrees from the first point to the second, as Location.bearingTo gives
	 * it, between -180 and 180.
	 */
	public static float bearingBetween(LatLng latLng1, LatLng latLng2) {
		return toLocation(latLng1).bearingTo(toLocation(latLng2));
	}

	//Updates a marker
	public void updateMarker(long id) {
		// The helper is made lazily; with no helper and no activity to make one, nothing can be
		// read and the method returns.
		if (kmlHelper == null && getActivity() != null)
			kmlHelper = new KMLHelper(getActivity());
		if (kmlHelper == null)
			return;
		Marker mark;
		Cursor cursor = null;
		int position;
		String pinIcon;
		String pin_name;
		int markerType;
		try {
			cursor = kmlHelper.getPlacemarkDetail(id);
			if (cursor != null) {
				if (cursor.getCount() == 0)
					removeMarker(id);
				else {
					cursor.moveToFirst();
					markerType = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
					switch (markerType) {
						case 1:
							mark = null;
							// A missing id leaves mark null, so this case changes nothing for
							// placemarks that have no pin on the map.
							position = markers.indexOfKey(id);
							if (position >= 0)
								mark = markers.valueAt(position);
							if (mark != null) {
								pin_name = cursor.getString(cursor.getColumnIndex("pla_name"));
								mark.setPosition(new LatLng(cursor.getDouble(cursor.getColumnIndex("pla_latitude")),
										cursor.getDouble(cursor.getColumnIndex("pla_longitude"))));
								mark.setTitle(pin_name = cursor.getString(cursor.getColumnIndex("pla_name")));
								// A null icon colour becomes neutralColor, which the icon call
								// below turns into defaultColor.
								if (!cursor.isNull(cursor.getColumnIndex("pla_stype_icon_color")))
									currentPinColor = cursor.getInt(cursor.getColumnIndex("pla_stype_icon_color"));
								else
									currentPinColor = neutralColor;
								if ((pinIcon = cursor.getString(cursor.getColumnIndex("pla_stype_icon_href"))) == null)
									pinIcon = defaultPinIcon;
								Bitmap _bitmap = Utils.getIconForMap(getActivity(), !currentPinColor.equals(neutralColor) ? currentPinColor : defaultColor, pinIcon);
								// When the label is skipped, the plain pin bitmap is set on the
								// marker and then recycled as it is.
								if (Utils.freeMemory() > 5 && pin_name != null)// do not show marker name when free memory is low
									if (preferences.getBoolean("pref_show_name_of_pin_on_map", true)) {
										Bitmap text = iconGenerator.makeIcon(pin_name);
										Bitmap bitmapPin = _bitmap;
										if (pinIcon.equals("http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png")) {
											_bitmap = ImageUtils.combineTwoImageMid(bitmapPin, text);
										} else {
											_bitmap = ImageUtils.combineTwoImage(bitmapPin, text);
										}
										bitmapPin.recycle();
										text.recycle();
									}
								mark.setIcon(BitmapDescriptorFactory.fromBitmap(_bitmap));
								_bitmap.recycle();
							}
							break;
						case 2:
						case 4:
							// With both line colour and width null there is nothing to apply;
							// otherwise each non-null column is applied to the live polylines and
							// to their stored options, so the two stay alike.
							if (cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))
									&& cursor.isNull(cursor.getColumnIndex("pla_stype_line_width")))
								break;
							List<Polyline> _polylines;
							List<PolylineOptions> _polylineOptions;
							if (polylines.indexOfKey(id) >= 0) {
								_polylines = polylines.get(id);
								for (Polyline p : _polylines) {
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color")))
										p.setColor(cursor.getInt(cursor.getColumnIndex("pla_stype_line_color")));
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_width"))) {
										int lnWidth = cursor.getInt(cursor.getColumnIndex("pla_stype_line_width"));
										// Widths below 4 are raised to 4: a stored width of 2
										// draws at 4, while 6 stays 6.
										p.setWidth(lnWidth < 4 ? 4 : lnWidth);
									}
								}
							}
							if (polylineOptions.indexOfKey(id) >= 0) {
								_polylineOptions = polylineOptions.get(id);
								for (PolylineOptions p : _polylineOptions) {
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color")))
										p.color(cursor.getInt(cursor.getColumnIndex("pla_stype_line_color")));
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_width"))) {
										int lnWidth = cursor.getInt(cursor.getColumnIndex("pla_stype_line_width"));
										p.width(lnWidth < 4 ? 4 : lnWidth);
									}
								}
							}
							break;
						case 3:
							// Fill defaults to on; the width preference is held as a string, and
							// values that fail to parse or are not positive fall back to 2.
							boolean fillPoly = preferences.getBoolean("pref_fill_color_polygon", true);
							int defLineWidth;
							try {
								defLineWidth = Integer.parseInt(preferences.getString("pref_polygon_line_width", "2"));
							} catch (Exception ignored) {
								defLineWidth = 2;
							}
							if (defLineWidth <= 0)
								defLineWidth = 2;
							List<Polygon> _polygons;
							List<PolygonOptions> _stylishPolygonOptions;
							if (polygons.indexOfKey(id) >= 0) {
								_polygons = polygons.get(id);
								for (Polygon p : _polygons) {
									int lineColor, lineWidth;
									// Colour order: polygon colour first, then line colour, then
									// polygonColor.
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_color")))
										lineColor = cursor.getInt(cursor.getColumnIndex("pla_stype_poly_color"));
									else if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color")))
										lineColor = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
									else
										lineColor = polygonColor;
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_width")))
										lineWidth = cursor.getInt(cursor.getColumnIndex("pla_stype_line_width"));
									else
										lineWidth = defLineWidth;
									// With fill on, the fill is makeColorTransparent(128, colour)
									// whatever pla_stype_poly_fill says; with fill off, only a
									// placemark whose pla_stype_poly_fill is 1 keeps that fill,
									// and the rest get a transparent fill with the colour and
									// width on the stroke.
									if (fillPoly)
										p.setFillColor(PlacemarkUtils.makeColorTransparent(128, lineColor));
									else {
										if (cursor.isNull(cursor.getColumnIndex("pla_stype_poly_fill"))
												|| cursor.getInt(cursor.getColumnIndex("pla_stype_poly_fill")) != 1) {
											p.setFillColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
											p.setStrokeColor(lineColor);
											p.setStrokeWidth(lineWidth);
										} else
											p.setFillColor(PlacemarkUtils.makeColorTransparent(128, lineColor));
									}
								}
							}
							if (polygonOptions.indexOfKey(id) >= 0) {
								_stylishPolygonOptions = polygonOptions.get(id);
								for (PolygonOptions p : _stylishPolygonOptions) {
									int lineColor, lineWidth;
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_color")))
										lineColor = cursor.getInt(cursor.getColumnIndex("pla_stype_poly_color"));
									else if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color")))
										lineColor = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
									else
										lineColor = polygonColor;
									if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_width")))
										lineWidth = cursor.getInt(cursor.getColumnIndex("pla_stype_line_width"));
									else
										lineWidth = defLineWidth;
									// The stored options follow the same rules as the live
									// polygons, except that filled options also get stroke width
									// 0.
									if (fillPoly) {
										p.fillColor(PlacemarkUtils.makeColorTransparent(128, lineColor));
										p.strokeWidth(0);
									} else {
										if (cursor.isNull(cursor.getColumnIndex("pla_stype_poly_fill"))
												|| cursor.getInt(cursor.getColumnIndex("pla_stype_poly_fill")) != 1) {
											p.fillColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
											p.strokeColor(lineColor);
											p.strokeWidth(lineWidth);
										} else {
											p.fillColor(PlacemarkUtils.makeColorTransparent(128, lineColor));
											p.strokeWidth(0);
										}
									}
								}
							}
							// A rename changes only the titles of the label marker and its stored
							// options; their position and icon are left as they are.
							if (!cursor.isNull(cursor.getColumnIndex("pla_name"))) {
								if (labelMarkers.indexOfKey(id) >= 0 && labelMarkers.get(id) != null)
									labelMarkers.get(id).setTitle(cursor.getString(cursor.getColumnIndex("pla_name")));
								if (markerOptions.indexOfKey(id) >= 0 && markerOptions.get(id) != null)
									markerOptions.get(id).title(cursor.getString(cursor.getColumnIndex("pla_name")));

							}
							break;
					}
				}
			}
		} catch (Exception ignored) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Applies a colour and icon given by the caller instead of the database: the pin is redrawn as
	 * in createMarkerOptions, and every polyline and polygon of the id takes the colour. Polygons
	 * keep their fill mode: a non-transparent fill takes the colour through
	 * makeColorTransparent(128, colour), while a transparent one stays transparent and the colour
	 * goes on the stroke. Exceptions are swallowed.
	 */
	public void updateMarker(Long id, String name, Integer color, String iconHref) {
		try {
			// set default icon if there's no icon set
			if (iconHref == null)
				iconHref = defaultPinIcon;
			if (color == null)
				color = neutralColor;
			Marker mark;
			int position = markers.indexOfKey(id);
			if (position >= 0) {
				mark = markers.valueAt(position);
				// As in createMarkerOptions, a colour equal to neutralColor is drawn in
				// defaultColor.
				Bitmap _bitmap = Utils.getIconForMap(getActivity(), !color.equals(neutralColor) ? color : defaultColor, iconHref);
				if (Utils.freeMemory() > 5 && name != null)
					if (preferences.getBoolean("pref_show_name_of_pin_on_map", true)) {
						Bitmap text = iconGenerator.makeIcon(name);
						Bitmap bitmapPin = _bitmap;
						if (iconHref.equals("http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png")) {
							_bitmap = ImageUtils.combineTwoImageMid(bitmapPin, text);
						} else {
							_bitmap = ImageUtils.combineTwoImage(bitmapPin, text);
						}
						bitmapPin.recycle();
						text.recycle();
					}
				mark.setIcon(BitmapDescriptorFactory.fromBitmap(_bitmap));
				_bitmap.recycle();
			}
			List<Polyline> _polylines;
			List<PolylineOptions> _polylineOptions;
			if (polylines.indexOfKey(id) >= 0) {
				_polylines = polylines.get(id);
				for (Polyline p : _polylines) {
					p.setColor(color);
				}
			}
			if (polylineOptions.indexOfKey(id) >= 0) {
				_polylineOptions = polylineOptions.get(id);
				for (PolylineOptions p : _polylineOptions) {
					p.color(color);
				}
			}
			List<Polygon> _polygons;
			List<PolygonOptions> _stylishPolygonOptions;
			if (polygons.indexOfKey(id) >= 0) {
				_polygons = polygons.get(id);
				for (Polygon p : _polygons) {
					// The present fill is compared with the transparent resource colour to find
					// the polygon's fill mode, since this method has no fill preference to read.
					if (p.getFillColor() != ContextCompat.getColor(getContext(), android.R.color.transparent)) {
						p.setFillColor(PlacemarkUtils.makeColorTransparent(128, color));
					} else {
						p.setFillColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
						p.setStrokeColor(color);
					}
				}
			}
			if (polygonOptions.indexOfKey(id) >= 0) {
				_stylishPolygonOptions = polygonOptions.get(id);
				for (PolygonOptions p : _stylishPolygonOptions) {
					if (p.getFillColor() != ContextCompat.getColor(getContext(), android.R.color.transparent)) {
						p.fillColor(PlacemarkUtils.makeColorTransparent(128, color));
						p.strokeWidth(0);
					} else {
						p.fillColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
						p.strokeColor(color);
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sets the width of the id's polylines and their stored options; the value is clamped to
	 * 1..100 and then drawn at no less than 4, so 0 becomes 1 and then 4, and 250 becomes 100.
	 */
	public void updatePoly(Long id, int width) {

		if (width <= 0)
			width = 1;
		try {
			if (width > 100)
				width = 100;
			List<Polyline> _polylines;
			List<PolylineOptions> _polylineOptions;
			if (polylines.indexOfKey(id) >= 0) {
				_polylines = polylines.get(id);
				for (Polyline p : _polylines) {
					p.setWidth(width < 4 ? 4 : width);
				}
			}
			if (polylineOptions.indexOfKey(id) >= 0) {
				_polylineOptions = polylineOptions.get(id);
				for (PolylineOptions p : _polylineOptions) {
					p.width(width < 4 ? 4 : width);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Moves the map camera to the given bounds
	 */
	public void moveCamera(LatLngBounds bounds) {
		if (googleMap == null || bounds == null)
			return;
		try {
			// Leaves 24 pixels of padding around the bounds; newLatLngBounds without a map size
			// throws when the map is not laid out yet, and that exception is swallowed so the
			// camera stays where it was.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 24));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Moves the map camera to show the bounds of the offline map
	 */
	public void moveCamera2OfflineMapBound() {
		if (googleMap == null || this.tileProvider == null)
			return;
		BoundingBox boundBox = tileProvider.getMapBoundingBox();
		if (boundBox != null) {
			LatLng southWest = new LatLng(boundBox.minLatitude, boundBox.minLongitude);          //the southwest corner of the  later
			LatLng northEast = new LatLng(boundBox.maxLatitude, boundBox.maxLongitude);          //the northeast corner of  later

			LatLng southEast = new LatLng(boundBox.minLatitude, boundBox.maxLongitude);
			LatLng northWest = new LatLng(boundBox.maxLatitude, boundBox.minLongitude);
			this.moveCamera(new LatLngBounds.Builder()
					.include(southWest)
					.include(northEast)
					.include(southEast)
					.include(northWest)
					.build());
		}
	}

	/**
	 * With zoom true, zooms to 17 only when the current zoom is below it, else keeps the current
	 * zoom: 12 becomes 17, while 18 stays 18.
	 */
	public void moveCamera(double lat, double lon, boolean zoom) {
		if (googleMap != null)
			this.moveCamera(lat, lon, (zoom && 17.0f > googleMap.getCameraPosition().zoom) ? 17.0f : googleMap
					.getCameraPosition().zoom);
	}

	/**
	 * Move the Google map view to the specified latitude, longitude, and zoom level
	 */
	public void moveCamera(double lat, double lon, float zoom) {
		if (googleMap != null)
			this.moveCamera(new LatLng(lat, lon), zoom);
	}

	/**
	 * Move the Google map view to the specified latitude and longitude
	 */
	public void moveCamera(double lat, double lon) {
		if (googleMap != null)
			this.moveCamera(lat, lon, googleMap.getCameraPosition().zoom);
	}


	/**
	 * Animates to the point, unlike moveCameraNoAnimate and the bounds overload, which jump.
	 */
	public void moveCamera(LatLng latLng, float zoom) {
		if (googleMap != null)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	public void moveCamera(LatLng latLng) {
		if (googleMap != null)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, googleMap
					.getCameraPosition().zoom));
	}

	// return the current zoom level of google map
	public float getZoomLevel() {
		// Returns 1 while the map is not ready.
		float f = 1.0f;
		if (googleMap != null) {
			f = googleMap.getCameraPosition().zoom;
		}
		return f;
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	/**
	 * Uses the same zoom rule as moveCamera(double, double, boolean) but jumps instead of
	 * animating.
	 */
	public void moveCameraNoAnimate(double lat, double lon, boolean zoom) {
		if (googleMap != null && googleMap.getCameraPosition() != null)
			googleMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(new LatLng(lat, lon), (zoom && 17.0f
							> googleMap.getCameraPosition().zoom) ? 17.0f
							: googleMap.getCameraPosition().zoom));
	}

	/**
	 * Switches the base map: online tile types clear the base layer, add a WTMOnlineProvider
	 * overlay at z-index 0 and set maxZoom for that source; MAPSFORGE loads the selected offline
	 * file if it exists; the Google types go through applyMapType. The camera is then pulled down
	 * to maxZoom if it is above it. Returns false on every path and does nothing while the map is
	 * null.
	 */
	public boolean setMapType(UserData.MAP_TYPE mapType) {
		if (googleMap != null) {
			switch (mapType) {
				case OPENSTREETMAP:
					this.maxZoom = 19;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.MAPNIK)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case MAPQUEST:
					this.maxZoom = 18;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.MAPQUEST)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case MAPQUEST_AERIAL:
					this.maxZoom = 18;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.MAPQUEST_AERIAL)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case MAPBOX:
					this.maxZoom = 18;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.MAPBOX)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case OPENCYCLE_MAP:
					this.maxZoom = 18;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.OPENCYCLE)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case OVI_MAP:
					this.maxZoom = 20;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.OVI)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case OVI_SATELLITE_MAP:
					this.maxZoom = 20;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.OVI_SATELLITE)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					break;
				case TOPO_MAP:
					this.maxZoom = 15.0f;
					this.clearBaseLayer();
					baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
							.tileProvider(new WTMOnlineProvider(WTMOnlineProvider.MAP_PROVIDER_TYPE.TOPOMAP)).fadeIn(true));
					baseTileOverlay.setFadeIn(true);
					baseTileOverlay.setZIndex(0.0f);
					// Keeps TOPO_MAP between zoom 7 and 15 around the same target, so a camera at
					// zoom 17 animates to 15 and one at 5 animates to 7.
					try {
						if (googleMap.getCameraPosition().zoom > 15.0f)
							moveCamera(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, 15.0f);
						else if (googleMap.getCameraPosition().zoom < 7.0f)
							moveCamera(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude, 7.0f);
					} catch (Exception ignored) {

					}
					break;
				case MAPSFORGE:
					// If no file is selected or the file is missing, the current base layer stays
					// while mapType still becomes MAPSFORGE below.
					this.maxZoom = googleMap.getMaxZoomLevel();
					if (offlineMapHelper == null)
						offlineMapHelper = new OfflineMapHelper(getActivity());
					MapFile mapFile = offlineMapHelper.getMapSelected();
					if (mapFile != null && MapUtils.mapFileExist(getActivity(), preferences, mapFile.getFilename()))
						setOfflineMap(mapFile);
					break;
				default:
					this.maxZoom = googleMap.getMaxZoomLevel();
					this.applyMapType(mapType);
			}

			// Stored only after the switch, so setOfflineMap above still sees the previous type
			// when it checks whether the same file is already shown.
			this.mapType = mapType;
			// moveCamera jumps, so the clamp takes effect at once rather than after an animation.
			if (googleMap.getCameraPosition().zoom > maxZoom) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, maxZoom));
			}

		}
		return false;
	}

	public void setMapActionCallback(MapActionCallback callback) {
		// The callback is held only weakly, so its owner must keep it alive for events to reach
		// it.
		callbackRef = new WeakReference<>(callback);
	}

	/**
	 * removes the marker and shapes of a placemark from the map
	 */
	public void removeMarker(long id) {
		Marker mark;
		int position = markers.indexOfKey(id);
		if (position >= 0) {
			mark = markers.valueAt(position);
			// The array entry is removed before the marker; each array is then checked on its own,
			// since a placemark may have any mix of pin, shapes and label.
			markers.removeAt(position);
			mark.remove();
		}
		List<Polygon> _polygons;
		if (polygons.indexOfKey(id) >= 0) {
			_polygons = polygons.get(id);
			for (Polygon p : _polygons) {
				p.remove();
			}
			polygons.remove(id);
		}
		if (polygonOptions.indexOfKey(id) >= 0) {
			polygonOptions.remove(id);
		}
		if (markerOptions.indexOfKey(id) >= 0) {
			markerOptions.remove(id);
		}
		if (labelMarkers.indexOfKey(id) >= 0) {
			// A label entry may map to null, so only a non-null label marker is removed from the
			// map before the key is dropped.
			if (labelMarkers.get(id) != null) {
				labelMarkers.get(id).remove();
			}
			labelMarkers.remove(id);
		}
		if (polylineOptions.indexOfKey(id) >= 0) {
			polylineOptions.remove(id);
		}
		List<Polyline> _polylines;
		if (polylines.indexOfKey(id) >= 0) {
			_polylines = polylines.get(id);
			for (Polyline p : _polylines) {
				p.remove();
			}
			polylines.remove(id);
		}
	}

	/**
	 * zoom in one step
	 */
	public void zoomIn() {
		// Steps up two zoom levels, capped at maxZoom: with maxZoom 18, zoom 16 goes to 18 and
		// 17.5 also to 18, and at or above maxZoom nothing happens.
		if (googleMap != null && googleMap.getCameraPosition() != null
				&& googleMap.getCameraPosition().target != null
				&& googleMap.getCameraPosition().zoom < maxZoom)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(googleMap
							.getCameraPosition().target,
					(googleMap.getCameraPosition().zoom + 2) > maxZoom ? maxZoom
							: googleMap.getCameraPosition().zoom + 2));
	}

	/**
	 * zoom out one step
	 */
	public void zoomOut() {
		// Steps down two zoom levels with a floor of 1: zoom 2.5 goes to 1, and at 1 or below
		// nothing happens.
		if (googleMap != null && googleMap.getCameraPosition() != null
				&& googleMap.getCameraPosition().target != null
				&& googleMap.getCameraPosition().zoom > 1)
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(googleMap
							.getCameraPosition().target,
					(googleMap.getCameraPosition().zoom - 2) < 1 ? 1 : googleMap
							.getCameraPosition().zoom - 2));
	}

	/**
	 * Returns {latitude, longitude} of the camera target, or {0, 0} when the map or its target is
	 * not available.
	 */
	public Double[] getCenterPoint() {
		if (googleMap != null && googleMap.getCameraPosition() != null
				&& googleMap.getCameraPosition().target != null)
			return new Double[]{
					googleMap.getCameraPosition().target.latitude,
					googleMap.getCameraPosition().target.longitude,};
		else
			return new Double[]{0d, 0d};
	}

	public LatLng getCenterLatLng() {
		if (googleMap != null && googleMap.getCameraPosition() != null
				&& googleMap.getCameraPosition().target != null)
			return googleMap.getCameraPosition().target;
		else
			return new LatLng(0d, 0d);
	}

	// sets google map type
	private void applyMapType(UserData.MAP_TYPE mapType) {
		// clearBaseLayer turns indoor maps and buildings off and sets MAP_TYPE_NONE, so both are
		// turned back on here for the Google base maps; any type not listed falls back to normal.
		this.clearBaseLayer();
		googleMap.setIndoorEnabled(true);
		googleMap.setBuildingsEnabled(true);
		switch (mapType) {
			case GOOGLEMAPS:
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
			case GOOGLESATELITE:
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				break;
			case GOOGLEHYBRID:
				googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				break;
			default:
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				break;
		}
	}

	/**
	 * Empties the base map: the base tile overlay is removed after its cache is cleared, the
	 * offline file name is forgotten, and MAP_TYPE_NONE stops Google's own tiles from showing
	 * under an overlay added next. Needs googleMap to be non-null.
	 */
	private void clearBaseLayer() {
		this.offlineMapFilename = null;
		if (this.baseTileOverlay != null) {
			this.baseTileOverlay.clearTileCache();
			this.baseTileOverlay.remove();
			this.baseTileOverlay = null;
		}
		googleMap.setIndoorEnabled(false);
		googleMap.setBuildingsEnabled(false);
		googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
	}

	/**
	 * Shows a Mapsforge file as the base map and returns true on success. Returns false with
	 * nothing changed when the file does not exist or is already shown; any exception after the
	 * base layer was cleared falls back to the normal Google map and returns false.
	 */
	public boolean setOfflineMap(MapFile mapFile) {
		boolean result = false;
		if (MapUtils.mapFileExist(getActivity(), preferences, mapFile.getFilename())) {
			try {
				if (this.mapType == UserData.MAP_TYPE.MAPSFORGE
						&& this.offlineMapFilename != null
						&& this.offlineMapFilename.equals(mapFile.getFilename()))
					return result;
				this.clearBaseLayer();
				XmlRenderTheme renderTheme;
				try {
					// The asset is opened and closed only to test that it exists; if it is
					// missing, the IOException selects the built-in OSMARENDER theme.
					getActivity().getAssets().open("renderthemes/rendertheme-v4.xml").close();
					renderTheme = new AssetsRenderTheme(getActivity().getAssets(), "", "renderthemes/rendertheme-v4.xml");
				} catch (IOException e) {
					renderTheme = InternalRenderTheme.OSMARENDER;
				}
				this.offlineMapFilename = mapFile.getFilename();
				// The previous provider is closed before a new one is opened on the chosen file.
				if (this.tileProvider != null) {
					this.tileProvider.close();
					this.tileProvider = null;
				}
				try {
					this.tileProvider = new MapsforgeTileProvider(getActivity(
					), mapFile.getFilename(), renderTheme);
				} catch (Exception e) {
					// When the file cannot be opened, a message with its title is shown through
					// the host CoreActivity; an exception while showing it, such as a failed cast,
					// is ignored.
					try {
						((CoreActivity) getActivity()).complain(String.format(getString(R.string.message_map_file_error), mapFile.getTitle()));
					} catch (Exception ignored) {

					}
				}
				baseTileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).fadeIn(true));
				baseTileOverlay.setFadeIn(true);
				baseTileOverlay.setZIndex(0.0f);
				// The whole file is framed only when the camera target lies outside it, so a view
				// already inside the map area is kept.
				BoundingBox boundBox = this.tileProvider.getMapBoundingBox();
				if (boundBox != null
						&& !boundBox.contains(new LatLong(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude))) {
					LatLng southWest = new LatLng(boundBox.minLatitude, boundBox.minLongitude);          //the southwest corner of the  later
					LatLng northEast = new LatLng(boundBox.maxLatitude, boundBox.maxLongitude);          //the northeast corner of  later

					LatLng southEast = new LatLng(boundBox.minLatitude, boundBox.maxLongitude);
					LatLng northWest = new LatLng(boundBox.maxLatitude, boundBox.minLongitude);
					this.moveCamera(new LatLngBounds.Builder()
							.include(southWest)
							.include(northEast)
							.include(southEast)
							.include(northWest)
							.build());
				}
				result = true;
			} catch (Exception e) {
				this.applyMapType(UserData.MAP_TYPE.GOOGLEMAPS);
			}
		}
		return result;
	}

	/**
	 * Needs a ready map: unlike most methods here it does not check googleMap for null.
	 */
	public Point toScreenLocation(double latitude, double longitude) {
		return googleMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
	}

	public LatLng fromScreenLocation(Point point) {
		return googleMap.getProjection().fromScreenLocation(point);
	}


	/**
	 * Removes every tracked pin, shape and label from the map and empties all seven arrays,
	 * options included, so a later updateMarker finds nothing to restyle. Markers from
	 * addTempMarker stay on the map.
	 */
	public void clearMarkers() {
		int i, n;
		Marker marker;
		for (i = 0, n = markers.size(); i < n; i++) {
			marker = markers.valueAt(i);
			marker.remove();
		}
		markers.clear();
		List<Polygon> _stylishPolygons;
		for (i = 0, n = polygons.size(); i < n; i++) {
			_stylishPolygons = polygons.valueAt(i);
			for (Polygon p : _stylishPolygons) {
				p.remove();
			}
		}
		polygonOptions.clear();
		polygons.clear();
		List<Polyline> _polylines;
		for (i = 0, n = polylines.size(); i < n; i++) {
			_polylines = polylines.valueAt(i);
			for (Polyline p : _polylines) {
				p.remove();
			}
		}
		polylineOptions.clear();
		polylines.clear();
		for (i = 0, n = labelMarkers.size(); i < n; i++) {
			labelMarkers.valueAt(i).remove();
		}
		markerOptions.clear();
		labelMarkers.clear();
	}

	/**
	 * True only when an offline tile provider exists, it reports a bounding box, and the point
	 * lies outside that box; with no offline map the result is false.
	 */
	public boolean moveOutOfMapBound(LatLng latLng) {
		if (this.tileProvider != null && googleMap != null) {
			BoundingBox boundBox = this.tileProvider.getMapBoundingBox();
			return boundBox != null
					&& !boundBox.contains(new LatLong(latLng.latitude, latLng.longitude));
		} else
			return false;
	}

	/**
	 * True when the visible region and the offline map box do not touch at all. The test fails if
	 * the box holds the camera target or any of the four view corners, or if the view holds any
	 * box corner; the second group covers a small file seen from far out, where the box lies
	 * wholly inside the view and no view corner falls in it.
	 */
	public boolean outOfOfflineMapBound() {
		boolean result = false;
		if (this.tileProvider != null && googleMap != null) {
			BoundingBox boundBox = this.tileProvider.getMapBoundingBox();
			if (boundBox != null) {
				LatLngBounds visibleLatLngs = googleMap.getProjection().getVisibleRegion().latLngBounds;
				LatLng southWest = new LatLng(boundBox.minLatitude, boundBox.minLongitude);          //the southwest corner of the  later
				LatLng northEast = new LatLng(boundBox.maxLatitude, boundBox.maxLongitude);          //the northeast corner of  later

				LatLng southEast = new LatLng(boundBox.minLatitude, boundBox.maxLongitude);
				LatLng northWest = new LatLng(boundBox.maxLatitude, boundBox.minLongitude);
				result = !(boundBox.contains(new LatLong(googleMap.getCameraPosition().target.latitude,
						googleMap.getCameraPosition().target.longitude))
						||
						boundBox.contains(new LatLong(visibleLatLngs.northeast.latitude,
								visibleLatLngs.northeast.longitude))
						||
						boundBox.contains(new LatLong(visibleLatLngs.southwest.latitude,
								visibleLatLngs.southwest.longitude))
						||
						boundBox.contains(new LatLong(visibleLatLngs.northeast.latitude,
								visibleLatLngs.southwest.longitude))
						||
						boundBox.contains(new LatLong(visibleLatLngs.southwest.latitude,
								visibleLatLngs.northeast.longitude))
						||
						visibleLatLngs.contains(southWest) || visibleLatLngs.contains(northEast) || visibleLatLngs.contains(southEast) || visibleLatLngs.contains(northWest));
			}
		}
		return result;
	}

	public void setAutomaticClustering(boolean flag) {
		automaticClustering = flag;
	}

	/**
	 * Must be set before setupWmsLayer, since each WMSProvider receives the view when it is made.
	 */
	public void setWmsLoadingView(View v) {
		this.wmsLoadingView = v;
	}

	/**
	 * Updates the list of wms layers
	 * Based on informations from DB
	 */
	public void setupWmsLayer() {
		try {
			// The camera is framed only when no overlays existed before this call, so rebuilding
			// existing layers keeps the user's view.
			boolean mapmoved = false;
			if (wmsOverlays.size() > 0) {
				mapmoved = true;
			}
			for (TileOverlay layer : wmsOverlays) {
				layer.clearTileCache();
				layer.remove();
			}
			wmsOverlays.clear();
			wmsTags.clear();
			if (kmlHelper == null && getActivity() != null) {
				kmlHelper = new KMLHelper(getActivity());
			}
			if (kmlHelper == null || this.googleMap == null)
				return;
			// The extent starts inverted (mins at 180, maxes at -180) so the first bounded layer
			// replaces it; layers spanning x 10..12 and 11..15 give 10..15.
			double[] boundExtent = new double[4];
			boundExtent[MINX] = 180;
			boundExtent[MINY] = 180;
			boundExtent[MAXX] = -180;
			boundExtent[MAXY] = -180;
			List<WMSLayer> layer_info = kmlHelper.getDisplayedWMSLayer();
			TileOverlay _overlayView;
			for (WMSLayer s : layer_info) {
				// WMS overlays sit at z-index 1, above the base layer at 0.
				_overlayView = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new WMSProvider(s, wmsLoadingView, wmsTags)).fadeIn(true));
				_overlayView.setFadeIn(true);
				_overlayView.setZIndex(1.0f);
				if (s.isHasBound()) {
					boundExtent[MINX] = Math.min(boundExtent[MINX], s.getMinX());
					boundExtent[MINY] = Math.min(boundExtent[MINY], s.getMinY());
					boundExtent[MAXX] = Math.max(boundExtent[MAXX], s.getMaxX());
					boundExtent[MAXY] = Math.max(boundExtent[MAXY], s.getMaxY());
				}
				wmsOverlays.add(_overlayView);
			}
			if (mapmoved == false) {
				LatLngBounds.Builder builder = LatLngBounds.builder();
				// An extent still inverted means no layer had bounds, so the camera is left alone.
				if (boundExtent[MINX] >= 180
						&& boundExtent[MINY] >= 180
						&& boundExtent[MAXX] <= -180
						&& boundExtent[MAXY] <= -180)
					return;
				builder.include(new LatLng(boundExtent[MINY], boundExtent[MINX])); // min x, min y (lat, lng order)
				builder.include(new LatLng(boundExtent[MAXY], boundExtent[MAXX])); // max x, max y (lat, lng order)
				builder.include(new LatLng(boundExtent[MINY], boundExtent[MAXX])); // min x, max y (lat, lng order)
				builder.include(new LatLng(boundExtent[MAXY], boundExtent[MINX])); // max x, min y (lat, lng order)
				// The camera jumps to the combined extent, and WmsZoomTask then gets the centre
				// from before the jump together with the builder.
				LatLng oldCenter = this.googleMap.getCameraPosition().target;
				this.moveCamera(builder.build());
				new WmsZoomTask(this, oldCenter, builder).execute();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Rebuilds KML layers from the saved list, adding each selected item that has a file and
	 * skipping any that fail to load. As with WMS, the camera moves only when no layers existed
	 * before this call, and only to the first placemark of the first layer: a point is centred, a
	 * line or polygon outer boundary is framed, and for a multi-geometry its first member decides.
	 */
	public void setupKmlLayer() {
		try {
			boolean mapmoved = false;
			if (kmlLayers.size() > 0) {
				mapmoved = true;
			}
			for (KmlLayer layer : kmlLayers)
				layer.removeLayerFromMap();
			kmlLayers.clear();
			List<KmlLayerItem> list = KmlLayerItemUtils.loadFromFile(getActivity());
			if (list == null || list.size() == 0)
				return;

			// The old layers are already removed here, so a null map leaves no KML shown.
			if (this.googleMap == null)
				return;
			KmlLayer layer;
			for (KmlLayerItem item : list) {
				if (item.isSelected() && item.getKmlFile() != null) {
					try {
						layer = new KmlLayer(this.googleMap, new FileInputStream(item.getKmlFile()), getActivity());
						layer.addLayerToMap();
						kmlLayers.add(layer);
					} catch (Exception ignored) {
					}
				}
			}

			if (mapmoved == false && kmlLayers.size() > 0) {
				LatLngBounds.Builder builder = null;
				LatLng position = null;
				KmlGeometry geometry;
				String geometryType;
				Iterable<LatLng> coords;
				// the first placemark of the first layer decides where the camera goes
				Iterator<KmlPlacemark> placemarks = kmlLayers.get(0).getPlacemarks().iterator();
				if (placemarks.hasNext()) {
					geometry = placemarks.next().getGeometry();
					if (geometry != null) {
						geometryType = geometry.getGeometryType();
						// The casts depend on getGeometryType naming the geometry's class; a
						// non-empty multi-geometry is replaced by its first member before the
						// checks below.
						if (geometryType.equals("MultiGeometry")
								&& ((KmlMultiGeometry) geometry).getGeometryObject().size() > 0) {
							geometry = (KmlGeometry) ((KmlMultiGeometry) geometry).getGeometryObject().get(0);
							geometryType = geometry.getGeometryType();
						}
						if (geometryType.equals("Point")) {
							position = ((KmlPoint) geometry).getGeometryObject();
						} else if (geometryType.equals("LineString")) {
							builder = LatLngBounds.builder();
							for (LatLng latLng : ((KmlLineString) geometry).getGeometryObject()) {
								builder.include(latLng);
							}
						} else if (geometryType.equals("Polygon")) {
							builder = LatLngBounds.builder();
							coords = ((KmlPolygon) geometry).getOuterBoundaryCoordinates();
							if (coords != null) {
								for (LatLng latLng : coords) {
									builder.include(latLng);
								}
							}
						}
					}
					// A point is centred at the current zoom through moveCamera(LatLng), and the
					// method ends without a zoom task.
					if (position != null) {
						moveCamera(position);
						return;
					}
					// A polygon with no outer boundary leaves the builder empty, so build throws
					// and the outer catch ends the method quietly.
					if (builder != null) {
						LatLng oldCenter = this.googleMap.getCameraPosition().target;
						LatLngBounds bounds = builder.build();
						this.moveCamera(bounds);
						new KmlZoomTask(this, oldCenter, bounds).execute();
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	public boolean hasWMSLayers() {
		return wmsOverlays.size() > 0;
	}


	/**
	 * Looks only among pin markers and returns null when id has none; shapes and labels are not
	 * searched.
	 */
	public Marker findMarker(long id) {
		Marker mark = null;
		int position = markers.indexOfKey(id);
		if (position >= 0) {
			mark = markers.valueAt(position);
		}
		return mark;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// set google map views
		if (this.googleMap != null) {
			UiSettings mapSettings = this.googleMap.getUiSettings();
			mapSettings.setMyLocationButtonEnabled(false);
			mapSettings.setZoomControlsEnabled(false);
			mapSettings.setCompassEnabled(showHeadingDirection);
			mapSettings.setScrollGesturesEnabled(true);
			// if current location is not shown, show it on maps
			if ((this.googleMap != null) && (!this.googleMap.isMyLocationEnabled()) && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				this.googleMap.setMyLocationEnabled(true);
			}
			// UserData.currentMapType decides the starting base map and so the first maxZoom.
			this.setMapType(UserData.currentMapType);
			// set map listeners on map
			this.googleMap.setOnCameraChangeListener(new CameraChangeListener(this));
			this.googleMap.setOnMapLongClickListener(new MapLongClickListener(this));
			this.googleMap.setOnMapClickListener(new MapClickListener(this));
			this.googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
			setPolyClickEnable(true);
			this.googleMap.setOnInfoWindowClickListener(new InfoWindowClickListener(this));
			this.googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
			// start the map update task
			if (mapUpdateTask == null || mapUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
				mapUpdateTask = new MapUpdateTask(this);
				mapUpdateTask.execute();
			}
// add wms layers to map
			this.setupWmsLayer();
		}
	}

	/**
	 * Moves a car marker along the fragment's routePoints one segment at a time, posting itself to
	 * mainHandler every 16 ms and turning the camera at each segment start; it can also grow a
	 * polyline behind the marker. run needs initialize to have placed the marker, and the route
	 * needs at least two points.
	 */
	public static class Animator implements Runnable {
		private final Interpolator interpolator;

		private int segmentIndex;
		private long segmentStart;
		/**
		 * segmentTo holds the start of the current segment and segmentFrom its end; run blends
		 * them so the marker is at segmentTo when t is 0 and at segmentFrom when t is 1.
		 */
		private LatLng segmentFrom, segmentTo;
		private PolylineOptions pathOptions;
		private Polyline polyline;
		private Marker marker;
		boolean drawPath;
		public final GoogleMapFragment fragment;

		public Animator(GoogleMapFragment fragment) {
			this.fragment = fragment;
			interpolator = new LinearInterpolator();
			segmentIndex = 0;
			segmentStart = SystemClock.uptimeMillis();
			segmentFrom = null;
			segmentTo = null;
			drawPath = false;
			// The path is drawn geodesic at z-index 101, above the placemark shapes this class
			// draws.
			pathOptions = new PolylineOptions()
					.geodesic(true)
					.zIndex(101);
		}

		/**
		 * Restarts at segment 0 with a fresh start time; needs at least two route points, or
		 * nextPoint throws.
		 */
		public void reset() {
			segmentStart = SystemClock.uptimeMillis();
			segmentIndex = 0;
			segmentFrom = nextPoint();
			segmentTo = currentPoint();
		}

		/**
		 * Removes the car marker and any queued frame; the drawn polyline stays until
		 * clearPolyline is called.
		 */
		public void stop() {
			if (marker != null)
				marker.remove();
			fragment.mainHandler.removeCallbacks(GoogleMapFragment.getAnimator(this.fragment));
		}

		/**
		 * With drawPath a new polyline starts at the first route point in the fragment's lineColor
		 * and lineWidth. The marker is placed at the first point with a fixed rotation of -110,
		 * and the camera animates there with a bearing 20 degrees past the first segment's bearing
		 * and a zoom of at least 12, over the first segment's duration; AnimatorCallback gets the
		 * end of that camera move.
		 */
		public void initialize(boolean drawPath) {
			reset();
			this.drawPath = drawPath;
			if (drawPath) {
				pathOptions.getPoints().clear();
				pathOptions.add(GoogleMapFragment.getRoutePoints(this.fragment).get(0));
				pathOptions.color(fragment.lineColor);
				pathOptions.width(fragment.lineWidth.intValue());
				pathOptions.zIndex(101);
				polyline = GoogleMapFragment.getMapOf(this.fragment).addPolyline(pathOptions);
			}
			LatLng from = GoogleMapFragment.getRoutePoints(this.fragment).get(0);
			LatLng to = GoogleMapFragment.getRoutePoints(this.fragment).get(1);
			float bearing = GoogleMapFragment.bearingBetween(from, to);
			marker = GoogleMapFragment.getMapOf(this.fragment).addMarker(new MarkerOptions().position(from)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_marker))
					.rotation(-110));
			CameraPosition cp = new CameraPosition.Builder().target(from).bearing(bearing + 20).zoom(GoogleMapFragment.getMapOf(this.fragment).getCameraPosition().zoom >= 12.0f ? GoogleMapFragment.getMapOf(this.fragment).getCameraPosition().zoom : 12.0f).build();
			GoogleMapFragment.getMapOf(this.fragment).animateCamera(CameraUpdateFactory.newCameraPosition(cp), segmentDuration(segmentIndex), new AnimatorCallback(this));
		}

		public void clearPolyline() {
			if (polyline != null) {
				polyline.remove();
				polyline = null;
			}
		}

		/**
		 * Segment time in milliseconds from durations, cut to an int (2300.7 gives 2300), or 1500
		 * when durations is null or has no entry for that index.
		 */
		private int segmentDuration(int segmentIndex) {
			if (this.fragment.durations == null || segmentIndex >= this.fragment.durations.size())
				return 1500;
			else
				return this.fragment.durations.get(segmentIndex).intValue();
		}

		public void stopAnimation() {
			GoogleMapFragment.getAnimator(this.fragment).stop();
		}

		/**
		 * Starts only with more than two points, so a two-point route never animates; the path is
		 * always drawn.
		 */
		public void startAnimation() {
			if (GoogleMapFragment.getRoutePoints(this.fragment).size() > 2)
				GoogleMapFragment.getAnimator(this.fragment).initialize(true);
		}


		@Override
		public void run() {
			// t is the share of the segment's time that has passed, and LinearInterpolator returns
			// its input: with 750 ms elapsed of 1500, t is 0.5 and the marker sits halfway along
			// the segment.
			long elapsed = SystemClock.uptimeMillis() - segmentStart;
			double t = interpolator.getInterpolation((float) elapsed / segmentDuration(segmentIndex));
			double lat = t * segmentFrom.latitude + (1 - t) * segmentTo.latitude;
			double lng = t * segmentFrom.longitude + (1 - t) * segmentTo.longitude;
			LatLng position = new LatLng(lat, lng);
			marker.setPosition(position);
			if (drawPath && polyline != null) {
				// Each frame appends the marker position, so the drawn path grows by one point per
				// frame.
				List<LatLng> points = polyline.getPoints();
				points.add(position);
				polyline.setPoints(points);
			}
			// Below 1 the same segment gets another frame after 16 ms, about 60 frames a second.
			if (t < 1) {

				fragment.mainHandler.postDelayed(this, 16);
			} else {
				// Segments 0 to size-2 are animated: with 5 points, segments 0 to 3 run, and
				// finishing segment 3 stops the animation.
				if (segmentIndex < GoogleMapFragment.getRoutePoints(this.fragment).size() - 2) {
					segmentIndex++;
					// The next segment starts at once; the camera turns to its end point with the
					// same 20-degree bearing offset as initialize, over that segment's duration,
					// and keeps the current zoom.
					segmentFrom = nextPoint();
					segmentTo = currentPoint();
					segmentStart = SystemClock.uptimeMillis();
					LatLng from = currentPoint();
					LatLng to = nextPoint();
					float bearing = GoogleMapFragment.bearingBetween(from, to);
					CameraPosition cp = new CameraPosition.Builder().target(to).bearing(bearing + 20).zoom(GoogleMapFragment.getMapOf(this.fragment).getCameraPosition().zoom).build();
					GoogleMapFragment.getMapOf(this.fragment).animateCamera(CameraUpdateFactory.newCameraPosition(cp), segmentDuration(segmentIndex), null);
					segmentStart = SystemClock.uptimeMillis();
					fragment.mainHandler.postDelayed(GoogleMapFragment.getAnimator(this.fragment), 16);
				} else {
					// The index moves past the last segment before stopping, and stop removes the
					// car marker while any drawn path remains.
					segmentIndex++;
					stopAnimation();
				}
			}
		}

		/**
		 * Reads one past segmentIndex, so callers must keep segmentIndex below size-1.
		 */
		private LatLng nextPoint() {
			return GoogleMapFragment.getRoutePoints(this.fragment).get(segmentIndex + 1);
		}

		private LatLng currentPoint() {
			return GoogleMapFragment.getRoutePoints(this.fragment).get(segmentIndex);
		}

	}

	/**
	 * Implemented by the host and registered with setMapActionCallback; the fragment holds it only
	 * weakly and drops it in onDestroy.
	 */
	public interface MapActionCallback {
		/**
		 * called when user long presses the map
		 */
		public void onMapLongClick(double lat, double lng);

		public void onMapClick(Marker marker, double lat, double lng);

		public void onMapCameraChanged(double lat, double lng, LatLngBounds bounds);

		public void onPlacemarkClick(double lat, double lng, Long placemarkId);

		public void onInforWindowClick(double lat, double lng, Long placemarkId);

		public void onPolylineClick(Polyline polyline, Long placemarkId);

		public void onPolygonClick(Polygon polygon, Long placemarkId);
	}

	/**
	 * The fragment's onMapReady(GoogleMap) implements the imported Google Maps callback named in
	 * the class header; this nested interface has a method with no arguments, and inside the class
	 * body its simple name hides that import.
	 */
	public interface OnMapReadyCallback {
		/**
		 * Called when the GoogleMap is ready to be used.
		 */
		void onMapReady();
	}
}
