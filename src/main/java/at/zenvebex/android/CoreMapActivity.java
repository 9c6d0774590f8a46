package at.zenvebex.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import at.zenvebex.android.adapters.OfflineMapDownloadedAdapter;
import at.zenvebex.android.adapters.PlacemarkExampleListAdapter;
import at.zenvebex.android.adapters.PlacemarkListAdapter;
import at.zenvebex.android.adapters.PlacesAutoCompletedAdapter;
import at.zenvebex.android.adapters.WMSLayersAdapter;
import at.zenvebex.android.adapters.WaypointIconSharpAdapter;
import at.zenvebex.android.colorpicker.ColorPickerDialog;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.data.UserData.COORD_FORMAT;
import at.zenvebex.android.data.UserData.MAP_TYPE;
import at.zenvebex.android.data.UserData.ORDER_BY;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.FileOpenRefreshTimer;
import at.zenvebex.android.entity.GPSLogging;
import at.zenvebex.android.entity.GPSLogging.OnGPSLoggingListener;
import at.zenvebex.android.entity.GooglePlace;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.android.entity.ShapeEditor;
import at.zenvebex.android.entity.ShapeEditor.OnShapeEditorListener;
import at.zenvebex.android.fragments.FileSelectorDialog;
import at.zenvebex.android.fragments.GoogleMapFragment;
import at.zenvebex.android.fragments.GoogleMapFragment.MapActionCallback;
import at.zenvebex.android.fragments.HelpMainScreenFragment;
import at.zenvebex.android.fragments.HelpRightListScreenFragment;
import at.zenvebex.android.fragments.HelpSelectKMLScreenFragment;
import at.zenvebex.android.fragments.KMLFileSelectorDialog;
import at.zenvebex.android.fragments.KMLFileSelectorDialog.KMLFileSeletorListener;
import at.zenvebex.android.fragments.KmlLayerDialog;
import at.zenvebex.android.fragments.MetadataDialog;
import at.zenvebex.android.fragments.MetadataDialog.MetadataDialogListener;
import at.zenvebex.android.fragments.PopupMenuDialog;
import at.zenvebex.android.mapext.SphericalUtil;
import at.zenvebex.android.mapext.UTMPoint;
import at.zenvebex.android.operators.DownloadDataFileOperator;
import at.zenvebex.android.operators.DownloadFileOpenOperator;
import at.zenvebex.android.operators.DownloadKmlNetworkLinkOperator;
import at.zenvebex.android.operators.DownloadWMSDesciptionOperator;
import at.zenvebex.android.operators.GetGooglePlaceDetailOperator.GetGooglePlaceDetailCallback;
import at.zenvebex.android.operators.GetLatLngFromAddressOperator.GetLatLngFromAddressCallback;
import at.zenvebex.android.operators.OpenFileOperator;
import at.zenvebex.android.operators.OpenMultiFileOperator;
import at.zenvebex.android.operators.SaveFileOperator;
import at.zenvebex.android.projection.DMINUTE_WGS84;
import at.zenvebex.android.projection.DMS_WGS84;
import at.zenvebex.android.projection.EPSG31256;
import at.zenvebex.android.projection.EPSG32635;
import at.zenvebex.android.projection.EPSG3301;
import at.zenvebex.android.projection.EPSG3857;
import at.zenvebex.android.projection.EPSG4326;
import at.zenvebex.android.projection.MapPos;
import at.zenvebex.android.projection.Projection;
import at.zenvebex.android.projection.Projection.PROJ;
import at.zenvebex.android.projection.UTM_WGS84;
import at.zenvebex.android.ui.AutoCompleteTextViewPlus;
import at.zenvebex.android.ui.CheckBoxPlus;
import at.zenvebex.android.ui.CopyPlaceMarkToKMLFileDialog;
import at.zenvebex.android.ui.CopyPlaceMarkToKMLFileDialog.CopyPlaceMarkListener;
import at.zenvebex.android.ui.EditTextPlus;
import at.zenvebex.android.ui.MarkerMove;
import at.zenvebex.android.ui.PlacemarkMove;
import at.zenvebex.android.ui.TextViewPlus;
import at.zenvebex.android.ui.Waypoint;
import at.zenvebex.android.ui.WaypointEditorLayout;
import at.zenvebex.android.utils.CoordinateConversion;
import at.zenvebex.android.utils.CursorUtils;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.android.utils.PlacemarkUtils;
import at.zenvebex.android.utils.Utils;
import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.PremiumLinksActivity;

import com.alnoto.aroeffis.view.ar.ARActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.datastore.MapDataStore;

import unnamed.ViewLayoutListener;
import unnamed.GroupClickListener;
import unnamed.CustomIconSelectedListener2;
import unnamed.InsertPlacemarkTask;
import unnamed.MetadataListener;
import unnamed.PopupMenuListener;
import unnamed.ShapeEditorCallback;
import unnamed.GpsLoggingCallback;
import unnamed.ConfirmNewPointListener;
import unnamed.ConfirmCameraListener;
import unnamed.ConfirmNewLineListener;
import unnamed.ConfirmNewAreaListener;
import unnamed.ChildClickListener;
import unnamed.ConfirmAddGpsLoggingListener;
import unnamed.GpsStatusCallback;
import unnamed.ConfirmHeaderCloseListener;
import unnamed.ConfirmCancelListener;
import unnamed.ConfirmOkListener;
import unnamed.ToleranceApplyListener;
import unnamed.DialogDismissListener;
import unnamed.SaveSharpTask;
import unnamed.ConfirmDeletePointListener;
import unnamed.PermissionCameraCallback;
import unnamed.MenuOpenListener;
import unnamed.FileRefreshTimer;
import unnamed.ConfirmRemoveIntervalListener;
import unnamed.MenuOpenedListener;
import unnamed.MenuClosedListener;
import unnamed.PendingActionCallback;
import unnamed.ShareAfterSaveCallback;
import unnamed.RefreshFileOpenCallback;
import unnamed.ReloadAllCallback;
import unnamed.SaveBeforeShareCallback;
import unnamed.WaypointEditorListener;
import unnamed.ShareNeutralListener;
import unnamed.SharePositiveListener;
import unnamed.ShareCancelListener;
import unnamed.TextInputPositiveListener;
import unnamed.TextInputDismissListener;
import unnamed.TextInputCancelListener;
import unnamed.RenameFileListener;
import unnamed.RenameFileCancelListener;
import unnamed.RenameFileDismissListener;
import unnamed.RenameFeatureListener;
import unnamed.PanelSlideListener;
import unnamed.RenameFeatureCancelListener;
import unnamed.RenameFeatureDismissListener;
import unnamed.AddFeatureListener;
import unnamed.AddFeatureCancelListener;
import unnamed.AddFeatureDismissListener;
import unnamed.DeleteFeatureListener;
import unnamed.DeleteFeatureCancelListener;
import unnamed.RemovePlacemarkTask;
import unnamed.UpdatePlacemarkTask;
import unnamed.DeletePlacemarkListener;
import unnamed.PlacemarkMoveListener;
import unnamed.DeletePlacemarkCancelListener;
import unnamed.DeleteFileListener;
import unnamed.DeleteFileCancelListener;
import unnamed.SaveAndRefreshListener;
import unnamed.RefreshDiscardListener;
import unnamed.RunAfterSaveListener;
import unnamed.RunAfterSaveCancelListener;
import unnamed.KmlLayerListener;
import unnamed.WmsChildClickListener;
import unnamed.WmsCheckboxListener;
import unnamed.CommandTask;
import unnamed.WmsContextMenuListener;
import unnamed.DismissDialogListener;
import unnamed.ApplyWmsListener;
import unnamed.RemoveWmsLayerListener;
import unnamed.RemoveWmsLayerCancelListener;
import unnamed.AddWmsLayerListener;
import unnamed.AddWmsCancelListener;
import unnamed.WmsDescriptionCallback;
import unnamed.ReplaceOpenFileCallback;
import unnamed.OpenFileCallback;
import unnamed.HelpMainDismissListener;
import unnamed.RefreshFileCallback;
import unnamed.ReopenFileListener;
import unnamed.ReopenCancelListener;
import unnamed.ReplaceOpenFilesCallback;
import unnamed.OpenMultiFileCallback;
import unnamed.KmlLinkCallback;
import unnamed.RefreshNetworkFileCallback;
import unnamed.NetworkLinksCallback;
import unnamed.SaveFileCallback;
import unnamed.SaveAsNewListener;
import unnamed.SaveUnsavedTask;
import unnamed.SaveAsNewCancelListener;
import unnamed.SaveAsNewDismissListener;
import unnamed.AddKmlLinkListener;
import unnamed.AddKmlLinkCancelListener;
import unnamed.SharePlacemarkNeutralListener;
import unnamed.SharePlacemarkPositiveListener;
import unnamed.SharePlacemarkCancelListener;
import unnamed.ColorChangedListener2;
import unnamed.IconItemClickListener;
import unnamed.IconDialogCloseListener;
import unnamed.SlideAnimationListener;
import unnamed.LocationRequestCallback;
import unnamed.OpenLocationSettingsListener;
import unnamed.GpsAlertCancelListener;
import unnamed.GestureListener;
import unnamed.DoubleTapListener;
import unnamed.TouchListener;
import unnamed.SearchItemClickListener;
import unnamed.SearchTextWatcher;
import unnamed.SearchActionListener;
import unnamed.LatLngFromAddressCallback;
import unnamed.FileNameLongClickListener;
import unnamed.PlaceDetailCallback;
import unnamed.MoveByTouchListener;
import unnamed.MapDialogCancelListener;
import unnamed.MapDialogDismissListener;
import unnamed.OfflineDownloadCancelListener;
import unnamed.OfflineDownloadOkListener;
import unnamed.OfflineMapsCancelListener;
import unnamed.OfflineMapItemListener;
import unnamed.MapActionCallbackImpl;
import unnamed.PermissionPickImageCallback;
import unnamed.ConfirmAction;
import unnamed.PermissionAction;
import unnamed.SaveCallback;

public abstract class CoreMapActivity extends CoreActivity implements
        OnRequestPermissionsResultCallback,
		KMLFileSeletorListener,
		CopyPlaceMarkListener,
		ConnectionCallbacks,
		OnConnectionFailedListener,
        LocationListener,
        Waypoint {

    /**
     * Log tag string for this activity.
     */
    protected final String TAG = "CoreMapActivity";

    /**
     * Accuracy limit in meters for adding a position to a recording GPS log; onLocationChanged
     * also accepts a position whose accuracy is within the log's minimum distance, so with a 50 m
     * minimum distance a 40 m reading is still logged, while with 5 m it is rejected.
     */
    protected final float MIN_GPS_ACCURACY = 31F; // IN METERS

    /**
     * Projection used to show and share coordinates in the user's chosen format; null stands for
     * plain WGS84 latitude/longitude, which sharePlacemarkIntent then prints directly. It is
     * rebuilt from settings in onCreate and again on every onResume so a settings change applies
     * on return.
     */
    protected Projection mapProjection = null;
    /**
     * Coordinate format read from settings; decides which Projection subclass is placed in
     * mapProjection.
     */
    protected COORD_FORMAT currentCoordFormat = COORD_FORMAT.WGS84;

    /**
     * Locale captured when the activity object is built; onNewIntent geocodes shared text with it.
     */
    public final Locale locale = Locale.getDefault();

    /**
     * Floating add button; onResume hides it according to pref_main_show_add_button and
     * setEditingMode makes it unclickable while a shape or log is being edited.
     */
    public View mainAddButton;// AddNew shape button
    public View loadingView; // loading offline map message
    /**
     * Current-position button; its image shows whether the camera follows the position, and
     * setCurrentPosMargin moves it vertically.
     */
    protected ImageView mapCurrentPosImg;// button Current position
    /**
     * Height of the bottom panel's peek area, 30% of the screen height, recomputed on
     * configuration changes; for a 1920 px tall screen it is 576 px.
     */
    private double panelPeekHeight;

    /**
     * Sort-order icon in the right list header; updateOrderIcon keeps it in step with
     * placemarkOrderBy.
     */
    private ImageView orderByIcon;//Order Icon on navigation List
    public ExpandableListView waypointListView;// Placemark list right side
    public PlacemarkListAdapter placemarkListAdapter;// List adapter
    /**
     * Right-side sliding menu holding the placemark list; several flows check isMenuShowing before
     * invalidating the list so hidden lists are not redrawn.
     */
    public SlidingMenu rightMenu;// Animation right menu
    /**
     * Label listing the names of the opened files; long-press opens the file context menu when
     * exactly one file is open.
     */
    private TextView fileOpenNamesView;// filename list was opened
    /**
     * Warning shown while a location provider is on but no position has arrived yet; the first
     * onLocationChanged hides it.
     */
    private View noLocationView;// LocationService warning message

    /**
     * Save-state icon in the right list; updateKmlStatusIcon shows a warning image when any opened
     * file has unsaved changes.
     */
    private ImageView kmlChangedIcon;// if modified save icon will be red color

    /**
     * Marker for a search result or shared address; at most one is kept, the previous one is
     * removed before a new one is placed, and adding a point near the map centre turns it into a
     * placemark with the marker's details.
     */
    private Marker tempMarker;// temp marker for add new placemark

    //Search
    private PlacesAutoCompletedAdapter placesAdapter;

    //header animation change between search and pinHeader
    protected ViewSwitcher headerSwitcher;
    /**
     * Active line or polygon edit session, null when nothing is being drawn; setEditingMode(false)
     * removes its map drawing and clears it.
     */
    private ShapeEditor shapeEditor;
    /**
     * Active GPS recording session; status 1 records and 0 pauses. While it records, onStop keeps
     * the location client connected so points keep arriving.
     */
    private GPSLogging gpsLogging;
    /**
     * Header text view exposed to listeners through getHeaderTextView.
     */
    private TextViewPlus headerTextView;
    /**
     * Satellite count line shown only while a GPS log exists and satellite status is known.
     */
    private TextViewPlus satelliteInfoView;
    /**
     * Popup menu with the add actions; null when closed, and the fields is cleared by
     * closePopupMenu or clearPopupMenuDialog so a new one can be installed.
     */
    private PopupMenuDialog popupMenuDialog;
    private ImageView headerMenuIcon;
    /**
     * Overlay for moving a placemark; hidden by the back key, by the drawer and when editing
     * starts or a placemark is inserted.
     */
    private PlacemarkMove placemarkMove;
    /**
     * Drag helper handed to each ShapeEditor so vertices can be moved on the map.
     */
    private MarkerMove markerMove;
    /**
     * Last satellite status delivered through showGpsStatus; updateSatelliteInfo counts satellites
     * from it.
     */
    private GpsStatus gpsStatus;

    /**
     * Fade animations for the right list, sharing one SlideAnimationListener.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private Integer pendingIndex;
    private double sharedValue;

    /**
     * Latest position as LatLng; null until the first location arrives, which several flows check
     * before moving the camera or adding log points.
     */
    public LatLng currentLatLng;
    /**
     * Reference position for movement detection; it is replaced only when the new location is more
     * than 1 m away, so slow drift accumulates until it passes 1 m from the stored point.
     */
    protected Location lastLocation;

    private GoogleApiClient googleApiClient;
    private LocationManager locationManager;
    private LocationRequest locationRequest;
    /**
     * Gate for registering location updates in onConnected and requestLocationUpdatesAgain.
     */
    protected boolean requestUpdateLocation = true;

    /**
     * Current sort order of the placemark list; cycled by onChangeOrderClick and persisted in
     * settings.
     */
    protected ORDER_BY placemarkOrderBy = UserData.ORDER_BY.DISTANCE_ASC;
    /**
     * Whether moving the camera to a placemark or search result also zooms; read from
     * pref_automatic_zoom on each resume.
     */
    public boolean automaticZoom = false;
    /**
     * True while the camera follows the position; in that mode location requests use high accuracy
     * and each update recentres the map.
     */
    protected boolean crosshairFollowCurrentPos = false;

    /**
     * Geocoder kept for listeners; onNewIntent builds its own with the captured locale.
     */
    public Geocoder geocoder;

    /**
     * Running download of a KML link; loadKMLLink ignores new requests while it runs.
     */
    protected DownloadDataFileOperator downloadDataFileOperator;

    /**
     * Shared data store for opened files, placemarks and WMS layers; many methods recreate it when
     * null, and onDestroy closes it.
     */
    public KMLHelper kmlHelper;

    public boolean refreshKMLList = false;

    /**
     * Open-file selector dialog; non-null while shown, so showKmlFileSelector does not stack a
     * second one.
     */
    private KMLFileSelectorDialog kmlFileSelectorDialog;
    /**
     * Copy/move-placemark dialog; closed and cleared in onCopyCompleted and onCopyCancel.
     */
    private CopyPlaceMarkToKMLFileDialog copyPlacemarkDialog;
    /**
     * Network-link layer dialog; the back key and the drawer close it before a new one is
     * installed.
     */
    private KmlLayerDialog kmlLayerDialog;

    protected HelpSelectKMLScreenFragment helpSelectKMLScreenFragment;
    public HelpRightListScreenFragment helpRightListScreenFragment;
    protected HelpMainScreenFragment helpMainScreenFragment;

    /**
     * True while a Google Play services error resolution or error dialog is in progress; saved in
     * the instance state so a recreated activity does not start a second resolution.
     */
    private boolean resolvingError = false;// GoogleApiClient onConnectionFailed, onStart,onStop

    /**
     * Running network-link download; loadKMLNetworkLinks ignores calls while it runs.
     */
    private DownloadKmlNetworkLinkOperator networkLinkOperator;
    /**
     * Running file save; saveKML drops requests while it is RUNNING.
     */
    protected SaveFileOperator saveFileOperator;
    /**
     * Running single-file open; load drops new requests while it runs, refresh cancels it.
     */
    protected OpenFileOperator openFileOperator;
    /**
     * Running multi-file open; opening one file cancels it.
     */
    protected OpenMultiFileOperator openMultiFileOperator;
    /**
     * Running network refresh of one opened file; refreshFileOpenFromNet ignores calls while it
     * runs.
     */
    private DownloadFileOpenOperator refreshFileOperator;

    /**
     * Auto-save preference, read from pref_auto_save on each resume and exposed to listeners
     * through isAutoSave.
     */
    private boolean autoSave = true;
    /**
     * Whether saving writes pictures into a KMZ; passed to each SaveFileOperator.
     */
    private boolean savePicturesAsKmz = true;

    /**
     * Request codes separate the four image flows in onActivityResult; the open-document picker
     * uses 100 and the premium screen 102.
     */
    private final int pickWaypointImageRequest = 1110; //Pick Image from library or camera
    private final int mapCaptureRequest = 1111; //Capture map
    private final int placemarkImageRequest = 1112; //Add pic to placemark
    private final int customIconRequest = 1113; // add custom icon for waypoint

    /**
     * Display settings cached from preferences; onResume compares them with the stored values and
     * pushes changes to the map, editor and list only when something differs.
     */
    private boolean showPinsOnPaths = false; //show pin when user is editing path
    private boolean showPolygonLabel = false;
    private int defaultPinColor;
    private String defaultPinIcon;
    /**
     * Upper limit of shapes drawn on the map, handed to the map fragment.
     */
    private int maximumShapes = 100;
    private boolean fillPolygon = false;
    private String polygonLineWidth = "2";

    /**
     * Icon grid adapter reused by each icon picker dialog and refreshed after a custom icon is
     * added.
     */
    private WaypointIconSharpAdapter waypointIconAdapter;

    /**
     * Time in ms of the last proximity sound; the sound repeats at most every 30 s.
     */
    private long lastSoundTime = 0;

    private boolean mapNeedsRefresh = false;

    /**
     * Custom-icon file selector; non-null while shown so the back key can close it.
     */
    private FileSelectorDialog customIconDialog;

    /**
     * Placemark metadata dialog; non-null while shown so a second click does not open another.
     */
    private MetadataDialog metadataDialog;

    private String currentSearchText = "";

    /**
     * time alarm for refresh network links
     */
    private final List<FileOpenRefreshTimer> refreshTimers = new ArrayList<>();

    /**
     * Permission request codes; being byte constants they compare equal to the int request code
     * passed back.
     */
    private final byte permissionRequestLocation = 121;
    private final byte permissionRequestCamera = 122;

    /**
     * Action waiting for the camera permission answer; one at a time, cleared after every
     * permission result.
     */
    private PermissionAction pendingPermissionAction = null;

    /**
     * Bounding boxes of downloaded offline maps, rebuilt in onResume when the offline map type is
     * selected.
     */
    private Map<MapFile, BoundingBox> offlineMapBounds = new HashMap<>();

    /**
     * 1 while a share is waiting for the KMZ save started by shareKMLFile; runPendingShare sends
     * the file then and resets it to 0.
     */
    private int sharePending = 0;

    /**
     * Callbacks created once and exposed to listeners through their static getters.
     */
    private GetLatLngFromAddressCallback latLngFromAddressCallback = new LatLngFromAddressCallback(this);
    private GetGooglePlaceDetailCallback placeDetailCallback = new PlaceDetailCallback(this);

    /**
     * Last applied zoom control position and orientation; null forces the first layout, after
     * which onResume only changes layout params when the setting differs.
     */
    private String lastZoomControlPosition = null;
    private String lastZoomControlOrientation = null;

    /**
     * Offline map chooser dialog, stored so listeners can reach it through getOfflineMapDialog.
     */
    private AlertDialog offlineMapDialog;

    private MapActionCallback mapActionCallback = new MapActionCallbackImpl(this);

    /**
     * File URI the camera app is told to write to; onActivityResult falls back to it when the
     * result intent carries no data URI.
     */
    private Uri cameraImageUri = null;

    private MetadataDialogListener metadataDialogListener = new MetadataListener(this);

    /**
     * Window focus flag; first-location and movement handling run only while focused and the
     * screen is on.
     */
    private boolean hasWindowFocus = true;

    /**
     * Listeners created once and reused for each new shape editor, GPS log and satellite status
     * registration.
     */
    private OnShapeEditorListener shapeEditorListener = new ShapeEditorCallback(this);
    private OnGPSLoggingListener gpsLoggingListener = new GpsLoggingCallback(this);
    private GpsStatus.Listener gpsStatusListener = new GpsStatusCallback(this);

    /**
     * Bundle key for resolvingError.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    /**
     * Request code for Google Play services error resolution, used by both the resolution intent
     * and ErrorDialogFragment.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Builds the screen: graphics and map initialisation, permissions, location client, settings
     * cache, views, list and map, then the launching intent.
     */
    @Override
	protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mapsforge needs its Android graphic factory before any offline map file is read, which
        // onResume may do.
        AndroidGraphicFactory.createInstance(getApplication());
        try {
            // Google Maps initialisation errors are ignored; setUpMap later decides whether the
            // map can be used.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
        }

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        setContentView(R.layout.activity_main);

        // Asks for location only when neither fine nor coarse is granted;
        // onRequestPermissionsResult restarts the activity once both are granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, permissionRequestLocation);
        }

        waypointIconAdapter = new WaypointIconSharpAdapter(this, kmlHelper);
		kmlHelper = new KMLHelper(this);

        waypointIconAdapter = new WaypointIconSharpAdapter(this, kmlHelper);
		headerMenuIcon = (ImageView) findViewById(R.id.imageButton_header_menu);
        // Needs headerMenuIcon found first; the icon reflects the add action chosen in settings.
        updateHeaderIcon();

        geocoder = new Geocoder(this, Locale.getDefault());

        // Remembered so onResume can tell whether the map type setting changed.
        UserData.currentMapType = UserData.getSettingMapType(setting);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Request configured before the client exists; requestLocationUpdatesAgain does nothing
        // yet because googleApiClient is still null, and onConnected registers updates later.
        locationRequest = LocationRequest.create(); // Create a new global location parameters object
        updateLocationRequest();

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Restores the resolution flag across recreation.
        resolvingError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

        currentCoordFormat = UserData.getSettingCoordFormat(setting);
        // Maps the coordinate format to a projection; WGS84 gives null and a format that matches
        // none of the branches leaves the current value.
        if (UserData.COORD_FORMAT.EPSG31256 == currentCoordFormat) {
            mapProjection = new EPSG31256();
        } else if (UserData.COORD_FORMAT.EPSG32635 == currentCoordFormat) {
            mapProjection = new EPSG32635();
        } else if (UserData.COORD_FORMAT.EPSG3301 == currentCoordFormat) {
            mapProjection = new EPSG3301();
        } else if (UserData.COORD_FORMAT.EPSG3857 == currentCoordFormat) {
            mapProjection = new EPSG3857();
        } else if (UserData.COORD_FORMAT.EPSG4326 == currentCoordFormat) {
            mapProjection = new EPSG4326();
        } else if (UserData.COORD_FORMAT.UTM_WGS84 == currentCoordFormat) {
            mapProjection = new UTM_WGS84();
        } else if (UserData.COORD_FORMAT.DMS_WGS84 == currentCoordFormat) {
            mapProjection = new DMS_WGS84();
        } else if (UserData.COORD_FORMAT.DMINUTE_WGS84 == currentCoordFormat) {
            mapProjection = new DMINUTE_WGS84();
        } else if (UserData.COORD_FORMAT.WGS84 == currentCoordFormat) {
            mapProjection = null;
        }

        try {
            PackageInfo info = null;
            if (getPackageManager() != null) {
                info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            }

            if (info != null && info.signatures != null) {
                for (Signature signature : info.signatures) {
                    MessageDigest md;
                    md = MessageDigest.getInstance("SHA");

                    md.update(signature.toByteArray());
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // Handle errors
        }
        // Reads the display settings before setUpMap, which hands them to the map fragment.
        if (setting != null) {
            showPinsOnPaths = setting.getBoolean("pref_show_pins_on_paths", false);
            showPolygonLabel = setting.getBoolean("pref_show_label_of_polygon", false);
            defaultPinColor = setting.getInt("pref_default_pin_color", ContextCompat.getColor(this, R.color.colorAccent));
            defaultPinIcon = setting.getString("pref_default_pin_icon", getString(R.string.pin_default));
            maximumShapes = setting.getInt("pref_maximum_shapes_on_map", 100);
            fillPolygon = setting.getBoolean("pref_fill_color_polygon", true);
            polygonLineWidth = setting.getString("pref_polygon_line_width", "2");
        }

        // Warns at start when both GPS and network location are off.
        if (locationManager != null) {
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!isGPSEnabled && !isNetworkEnabled) {
                // no location provider is enabled
                showGPSSettingsAlert();
            }
        }

        loadingView = findViewById(R.id.loading_view);
        mainAddButton = findViewById(R.id.mainFabAdd);
        mapCurrentPosImg = (ImageView) findViewById(R.id.imageView_top_right_map);
        final View mainContentView = findViewById(R.id.parentPanel);

        // Layout listener on the root panel, given the view it watches.
        mainContentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewLayoutListener(this, mainContentView));

        // Order matters: the right list needs kmlHelper, and setUpMap uses the settings cached
        // above.
        initDrawler();
        initWaypointListRight();
        setUpMap();

        final AutoCompleteTextViewPlus searchMapEditor = (AutoCompleteTextViewPlus) findViewById(R.id.place_autocomplete_fragment_map);

        // Gesture and touch listeners on the search field handle taps and double taps there.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureListener(this));
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this, searchMapEditor));

        searchMapEditor.setOnTouchListener(new TouchListener(this, gestureDetector));
        searchMapEditor.clearFocus();

        placesAdapter = new PlacesAutoCompletedAdapter(this);
        // Usually still null this early; iAmMoving sets the search bias once positions arrive.
        if (currentLatLng != null) {
            placesAdapter.setLatLng(currentLatLng.latitude, currentLatLng.longitude);
        }
        searchMapEditor.setAdapter(placesAdapter);

        searchMapEditor.setOnItemClickListener(new SearchItemClickListener(this, searchMapEditor));

        searchMapEditor.addTextChangedListener(new SearchTextWatcher(this, searchMapEditor));

        searchMapEditor.setOnEditorActionListener(new SearchActionListener(this, searchMapEditor));

        // Placemark editor panel shares the activity's KMLHelper and reports through
        // WaypointEditorListener.
        waypointEditorLayout = (WaypointEditorLayout) findViewById(R.id.waypoint_edit_layout);
        waypointEditorLayout.setKmlHelper(kmlHelper);
        waypointEditorLayout.initViews();
        waypointEditorLayout.setWaypointEditorListener(new WaypointEditorListener(this));
        bottomSlidingDrawer = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        bottomSlidingDrawer.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
        bottomSlidingDrawer.setAnchorPoint();
        bottomSlidingDrawer.setPanelSlideListener(new PanelSlideListener(this));
        // Initial peek height, 30% of the screen height.
        panelPeekHeight = ((double) SCREENHEIGHT) * 0.3F; //30% of the screen height

        headerSwitcher = (ViewSwitcher) findViewById(R.id.headerAlternateView);
        headerTextView = (TextViewPlus) findViewById(R.id.textView_header_text);
        satelliteInfoView = (TextViewPlus) findViewById(R.id.textView_satelite_info);

        // Opens a file or link the activity was launched with, before the move overlays are looked
        // up.
        handleIntent(getIntent());

        markerMove = (MarkerMove) findViewById(R.id.markerMove);
        placemarkMove = (PlacemarkMove) findViewById(R.id.placemarkMove);
        placemarkMove.setOnPlacemarkMoveListener(new PlacemarkMoveListener(this));
    }

    /**
     * Drops the current selection: stops the editor's compass, clears the list highlight with id
     * 0, removes the temporary marker and hides the bottom panel. Callers that still need the
     * temporary marker, such as popupItemAddNewPoint, keep their own reference first.
     */
    private void clearSelection() {
        waypointEditorLayout.stopCompasSensorReceiver();
        setPlacemarkSelected(0);
        if (tempMarker != null) {
            tempMarker.remove();
            tempMarker = null;
        }
        if (bottomSlidingDrawer.isPaneVisible()) {
            bottomSlidingDrawer.hidePane();
        }
    }

    /**
     * Shows the system request only when the camera permission is missing; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, permissionRequestCamera);
        }
    }

    /**
     * Current camera permission state, checked before starting camera or image picker flows.
     */
    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Routes permission answers: location restarts the activity, camera runs the pending action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The restart happens only when both fine and coarse location are granted; if either is
        // still missing the answer is ignored.
        if (permissionRequestLocation == requestCode) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Permission was denied or request was cancelled
                return;
            } else {
                // Permission granted, restart the activity
                try {
                    // Restarting with the same intent reruns onCreate, which now builds the
                    // location client with permission in place.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else if (permissionRequestCamera == requestCode && pendingPermissionAction != null) {
            if (hasCameraPermission()) {
                pendingPermissionAction.onGranted();
            } else {
                pendingPermissionAction.onDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Cleared after every answer, including location ones, so a stale action never runs later.
        pendingPermissionAction = null;
    }

    /**
     * Picks the header icon for the add action stored in pref_header_menu_item_activated: 1
     * marker, 2 camera, 3 line, 4 area, 5 GPS log; other values leave the icon as it is.
     */
    private void updateHeaderIcon() {
		if (headerMenuIcon != null) {
            switch (setting.getInt("pref_header_menu_item_activated", 1)) {
                case 1:
                    headerMenuIcon.setImageResource(R.drawable.ic_location_on_white_24dp);
                    break;
                case 2:
                    headerMenuIcon.setImageResource(R.drawable.ic_photo_camera_24dp);
                    break;
                case 5:
                    headerMenuIcon.setImageResource(R.drawable.ic_timer_white_24dp);
                    break;
            case 3:
					headerMenuIcon.setImageResource(R.drawable.marker_line);
				break;

            case 4:
					headerMenuIcon.setImageResource(R.drawable.marker_shape);
				break;
			}
		}
	}

	/**
	 * Restores the default request: balanced power, 10 s interval, 1 s fastest, then re-registers
	 * so the running updates use it. Called when editing ends and when a GPS log is paused,
	 * undoing the faster interval set by updateGpsLoggingIcon.
	 */
	private void updateLocationRequest() {
        if (locationRequest != null) {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Set the update interval to 10 seconds
            locationRequest.setInterval(10000);
            // Set the fastest update interval to 1 second
            locationRequest.setFastestInterval(1000);
            requestLocationUpdatesAgain();
        }
	}

    @Override
    public void onNavigationDrawerOpened() {
        // Opening the drawer closes the popup menu and the move overlay.
        super.onNavigationDrawerOpened();
        //When open drawler menu
        if (popupMenuDialog != null) {
            closePopupMenu();
        }
        placemarkMove.hide();
    }

    /**
     * When true the add popup is kept open: it is reopened after the drawer closes, after editing
     * ends and on resume; the back key does not close it.
     */
    private boolean createMenuPermanently;

    @Override
    public void onNavigationDrawerClosed() {
        super.onNavigationDrawerClosed();
        // Reopens the permanent popup that the drawer closed.
        if (createMenuPermanently) {
            onAddNewShapeClick(null);
        }
    }

    /**
     * Reapplies settings that may have changed elsewhere, runs one stored command, refreshes map,
     * list, zoom control and timers, then calls super last.
     */
    @Override
    protected void onResume() {

		// The helper may have been released; recreate before the steps below use it.
		if (kmlHelper == null) {
			kmlHelper = new KMLHelper(this);
		}

        //Alert Location service
        if (locationManager != null) {

            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // A provider is on but no position yet: show the waiting warning.
            if ((isGPSEnabled || isNetworkEnabled) && currentLatLng == null) {

                noLocationView = findViewById(R.id.no_location_view);
                if (noLocationView != null) {
                    noLocationView.setVisibility(View.VISIBLE);
                }
            }
        }

        // Lets the editor panel update its layout after returning.
        if (waypointEditorLayout != null) {
            waypointEditorLayout.requestLayoutUpdate();
        }

        createMenuPermanently = setting.getBoolean("pref_main_create_menu_permanently", false);

        // Opens the permanent popup if none exists, or closes a popup that is no longer wanted.
        if (createMenuPermanently) {
            if (popupMenuDialog == null) {
                onAddNewShapeClick(null);
            }
        } else {
            if (popupMenuDialog != null) { //Close
                closePopupMenu();
            }
        }

        placemarkOrderBy = UserData.getSettingOrderBy(setting);
        updateOrderIcon();

        // Same format-to-projection mapping as onCreate, so a format changed in settings applies
        // on return.
        currentCoordFormat = UserData.getSettingCoordFormat(setting);
        if (UserData.COORD_FORMAT.EPSG31256 == currentCoordFormat) {
            mapProjection = new EPSG31256();
        } else if (UserData.COORD_FORMAT.EPSG32635 == currentCoordFormat) {
            mapProjection = new EPSG32635();
        } else if (UserData.COORD_FORMAT.EPSG3301 == currentCoordFormat) {
            mapProjection = new EPSG3301();
        } else if (UserData.COORD_FORMAT.EPSG3857 == currentCoordFormat) {
            mapProjection = new EPSG3857();
        } else if (UserData.COORD_FORMAT.EPSG4326 == currentCoordFormat) {
            mapProjection = new EPSG4326();
        } else if (UserData.COORD_FORMAT.UTM_WGS84 == currentCoordFormat) {
            mapProjection = new UTM_WGS84();
        } else if (UserData.COORD_FORMAT.DMS_WGS84 == currentCoordFormat) {
            mapProjection = new DMS_WGS84();
        } else if (UserData.COORD_FORMAT.DMINUTE_WGS84 == currentCoordFormat) {
            mapProjection = new DMINUTE_WGS84();
        } else if (UserData.COORD_FORMAT.WGS84 == currentCoordFormat) {
            mapProjection = null;
        }

		automaticZoom = UserData.getSettingBoolean(setting, "pref_automatic_zoom", true);

		if (setting != null) {
			autoSave = setting.getBoolean("pref_auto_save", false);
            savePicturesAsKmz = setting.getBoolean("pref_save_pictures_as_kmz", true);

            //Check pending command
            int widgetCommand = setting.getInt("COMMAND", 0);

            // A command stored under COMMAND runs once: 1 new file dialog, 2 file selector, 3 map
            // type chooser, 4 CommandTask; the key is removed afterwards so the next resume does
            // not repeat it.
            if (widgetCommand != 0) {
                switch (widgetCommand) {
                    case 1:
                        //new kml
                        showNewFileDialog("");
                        break;
                    case 2:
                        //open file
                        showKmlFileSelector();
                        break;
                    case 3:
                        //change map type
                        onDrawlerMenuMapTypeClick();
                        break;
                    case 4:
                        new CommandTask(this).execute();
                        break;
                    case 0:
                    default:
                        break;
                }

                //Delete COMMAND
                SharedPreferences.Editor editor = setting.edit();
                editor.remove("COMMAND");
                editor.apply();
            }
        }

        updateKmlStatusIcon();

        // With offline maps, reads each downloaded file's bounding box; files that fail to open
        // are skipped and get no bounds.
        MAP_TYPE mapType = UserData.getSettingMapType(setting);
        if (mapType == MAP_TYPE.MAPSFORGE) {
            offlineMapBounds.clear();

            //Load downloaded maps
            OfflineMapHelper offlineHelper = new OfflineMapHelper(this);
            for (MapFile mf: offlineHelper.getMapDownloaded()) {
                File file = MapUtils.getMapFile(this, setting, mf.getFilename());
                if (file.exists()) {
                    try {
                        MapDataStore mapDataStore = new org.mapsforge.map.reader.MapFile(file);
                        offlineMapBounds.put(mf, mapDataStore.boundingBox());
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Reset on each resume.
        mapNeedsRefresh = false;
        if (mapFragment != null) {
            mapFragment.setAutomaticClustering(UserData.getSettingBoolean(setting, "pref_automatic_clustering", true));
            // The map type is reapplied when it changed, and on every resume for offline maps.
            if (UserData.currentMapType != mapType || mapType == MAP_TYPE.MAPSFORGE) {
                UserData.currentMapType = mapType;
                mapFragment.setMapType(UserData.currentMapType);
            }
        }

        if (mainAddButton != null) {
            if (UserData.getSettingBoolean(setting, "pref_main_show_add_button", true)) {
                mainAddButton.setVisibility(View.VISIBLE);
            } else {
                mainAddButton.setVisibility(View.GONE);
            }
        }

        // Shows the main help overlay while its setting is on and the layout has no actionbar
        // view; help errors are ignored.
        if (UserData.getSettingBoolean(setting, "pref_show_help_main_screen", true)
                && findViewById(R.id.actionbar) == null) {

            try {
                helpMainScreenFragment = HelpMainScreenFragment.install(this, new HelpMainDismissListener(this));
                helpMainScreenFragment.show(getSupportFragmentManager());
            } catch (Exception e) {
            }
        } else {
            // Otherwise the support message flag is switched off.
            if (UserData.getSettingBoolean(setting, "pref_show_support_message", true)) {
                UserData.setSettingBoolean(setting, "pref_show_support_message", false);
            }
        }

        // Any changed display setting reloads all cached values and pushes them to editor, map and
        // list; a change of the shape limit alone takes the else branch.
        if (setting != null && (showPinsOnPaths != setting.getBoolean("pref_show_pins_on_paths", false)
                    || showPolygonLabel != setting.getBoolean("pref_show_label_of_polygon", false)
                    || defaultPinColor != setting.getInt("pref_default_pin_color", ContextCompat.getColor(this, R.color.colorAccent))
                    || defaultPinIcon != setting.getString("pref_default_pin_icon", getString(R.string.pin_default))
                    || fillPolygon != setting.getBoolean("pref_fill_color_polygon", true)
                    || !polygonLineWidth.equals(setting.getString("pref_polygon_line_width", "2"))
                ) ) {

            showPinsOnPaths = setting.getBoolean("pref_show_pins_on_paths", false);
            maximumShapes = setting.getInt("pref_maximum_shapes_on_map", 100);
            showPolygonLabel = setting.getBoolean("pref_show_label_of_polygon", false);
            defaultPinColor = setting.getInt("pref_default_pin_color", ContextCompat.getColor(this, R.color.colorAccent));
            defaultPinIcon = setting.getString("pref_default_pin_icon", getString(R.string.pin_default));
            fillPolygon = setting.getBoolean("pref_fill_color_polygon", true);
            polygonLineWidth = setting.getString("pref_polygon_line_width", "2");

            if (waypointEditorLayout != null) {
                waypointEditorLayout.updateColor(defaultPinColor);
            }
            if (mapFragment != null) {
                mapFragment.setDefaultColor(defaultPinColor);
                mapFragment.setDefaultIcon(defaultPinIcon);
                mapFragment.setShowPinOnPath(showPinsOnPaths);
                mapFragment.setShowLabelPolygon(showPolygonLabel);
                mapFragment.setMaximumShapes(maximumShapes);
                mapFragment.requestUpdateMaping();
            }
            if (placemarkListAdapter != null) {
                System.out.println("placemarkListAdapter set defaults");
                placemarkListAdapter.setDefaultColor(defaultPinColor);
                placemarkListAdapter.setDefaultIcon(defaultPinIcon);
                placemarkListAdapter.notifyDataSetChanged();
            }
        } else if (setting != null && maximumShapes != setting.getInt("pref_maximum_shapes_on_map", 100)) {
            maximumShapes = setting.getInt("pref_maximum_shapes_on_map", 100);
            if (mapFragment != null) {
                mapFragment.setMaximumShapes(maximumShapes);
                Double[] centerPoint = mapFragment.getCenterPoint();
                mapFragment.moveCamera(centerPoint[0], centerPoint[1]);
            }
        }

        LinearLayout zoomContainerView = (LinearLayout) findViewById(R.id.zoom_container_view);

        // Zoom control is shown per settings; position "1" aligns it right, any other value left.
        // addRule with 0 removes the opposite rule so both are never set.
        if (setting.getBoolean("pref_show_zoom_control", false)) {
            zoomContainerView.setVisibility(View.VISIBLE);

            String position = setting.getString("pref_zoom_control_position", "1"); //RIGHT

            if (lastZoomControlPosition == null || !lastZoomControlPosition.equals(position)) {
                lastZoomControlPosition = position;
                RelativeLayout.LayoutParams zoomContainerParams = (RelativeLayout.LayoutParams) zoomContainerView.getLayoutParams();

                if (position.equals("1")) {
                    zoomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    zoomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                } else {
                    zoomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    zoomContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                }

                zoomContainerView.setLayoutParams(zoomContainerParams);
            }

            //Update Zoom Control orientation
            String orientation = setting.getString("pref_zoom_control_orientation", "1");

            // Orientation "1" stacks the buttons vertically with the big size as width; otherwise
            // horizontal with sizes swapped.
            if (lastZoomControlOrientation == null || !lastZoomControlOrientation.equals(orientation)) {
                lastZoomControlOrientation = orientation;

                View zoomControl = findViewById(R.id.zoomControl);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) zoomControl.getLayoutParams();

                int bigPixels = (int) getResources().getDimension(R.dimen.small_button_size);
                int smallPixels = (int) getResources().getDimension(R.dimen.small_button_size_linear);

                if (orientation.equals("1")) {
                    zoomContainerView.setOrientation(LinearLayout.VERTICAL);
                    layoutParams.width = bigPixels;
                    layoutParams.height = smallPixels;
                } else {
                    zoomContainerView.setOrientation(LinearLayout.HORIZONTAL);
                    layoutParams.width = smallPixels;
                    layoutParams.height = bigPixels;
                }
                zoomControl.setLayoutParams(layoutParams);
                zoomControl.setBackgroundResource(R.color.material_gray_border_background_transparent);
            }
        } else {
            zoomContainerView.setVisibility(View.GONE);
        }

        // Starts refresh timers for network files opened while away.
        scheduleFileRefreshTimers();

        // Base class resume runs after the settings above are applied.
        super.onResume();
    }

    /**
     * Saves all changed files through SaveUnsavedTask, which gets the callback; when nothing
     * changed only the status icon is refreshed and the callback is not run, so callers that must
     * continue either way check hasFileOpenChanged first or use runAfterSave. Synchronized so two
     * calls do not start parallel save tasks.
     */
    private synchronized void checkUnsavedChanges(SaveCallback callback) {
        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        //Check if there is changed in file open
        if (kmlHelper.hasFileOpenChanged()) {
            new SaveUnsavedTask(this, this, callback).execute();
        } else {
            updateKmlStatusIcon();
        }
    }

    /**
     * Closes the helper; close errors are ignored, and the field is nulled so later code recreates
     * it.
     */
    @Override
    protected void onDestroy() {
		if (kmlHelper != null) {
            try {
                kmlHelper.close();
            } catch (Exception e) {
            }
            kmlHelper = null;
		}
		super.onDestroy();
	}

    @Override
    protected void onStart() {
        // Connecting leads to onConnected, which registers location updates.
        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        // Compass sensor service runs between onStart and onStop.
        Utils.startCompasSensorService(this);

        if (gpsLogging != null && locationManager != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            removeGpsStatusListener();
        }

        super.onStart();
    }

    /**
     * Disconnects location unless a GPS log is recording, removes satellite status listening and
     * stops the compass service.
     */
    @Override
	protected void onStop() {

        // Disconnecting the client invalidates it.
        // Keep it connected while GPS logging is recording.
        if (googleApiClient != null
                && (gpsLogging == null || gpsLogging.getStatus() != 1)) {

            if (googleApiClient.isConnected()) {
                // Updates are removed only when Play services are available; removal errors are
                // ignored before disconnecting.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                    try {
                        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
                    } catch (Exception e) {
                    }
                }
            }
            googleApiClient.disconnect();
        }

        if (locationManager != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            removeGpsStatusListener();
        }

        Utils.stopCompasSensorService(this);

		super.onStop();
	}

    /**
     * Changes only the request object's priority; it applies when updates are next registered, for
     * example by requestLocationUpdatesAgain or onConnected. Does nothing without location
     * permission.
     */
    protected void setUpdateLocationBalancedPower() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Same as the balanced variant but for high accuracy, used while following the position.
     */
    protected void setUpdateLocationHighAccuracy() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds the right sliding menu, its placemark list with adapter and listeners, and the status
     * icons.
     */
    protected void initWaypointListRight() {

        // Menu slides in from the right; margin touch mode means it opens only by swiping from the
        // screen edge.
        rightMenu = new SlidingMenu(this);
        rightMenu.setMode(SlidingMenu.RIGHT);
        rightMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        rightMenu.setShadowWidthRes(R.dimen.shadow_width);
        rightMenu.setShadowDrawable(R.drawable.shadow);
        rightMenu
                .setBehindOffsetRes(R.dimen.slidingmenu_offset);
        rightMenu.setFadeDegree(0.35f);
        rightMenu.setFadeEnabled(true);
        rightMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        rightMenu.setMenu(R.layout.sliding_menu_right);

        kmlChangedIcon = (ImageView) rightMenu.findViewById(R.id.imageview_kml_status);
        orderByIcon = (ImageView) rightMenu.findViewById(R.id.imageView_order_by);

        // MAIN menu panel
        final View mainMenuPanel = rightMenu.findViewById(R.id.navdrawer);

        // Sort order read before the adapter is built so the list starts in the saved order.
        placemarkOrderBy = UserData.getSettingOrderBy(setting);
        updateOrderIcon();

        Cursor cursor = null;
        // One-slot array shared by the child-click and menu-closed listeners, so both see the same
        // cursor slot.
        final Cursor[] groupCursors = new Cursor[1];
        waypointListView = (ExpandableListView) rightMenu.findViewById(R.id.list_menu_item_list);
        waypointListView.setGroupIndicator(null);

        fileOpenNamesView = (TextView) rightMenu.findViewById(R.id.label_file_opened_names);

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }
        cursor = kmlHelper.getFeatureListCursor();
        // Without a feature cursor the list cannot be built, so the activity finishes.
        if (cursor == null) {
            finish();
        }

        //Right List Animation Listener
        Animation.AnimationListener slideAnimationListener = new SlideAnimationListener(this);

        //Right List Animation
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadeInAnimation.setAnimationListener(slideAnimationListener);
        fadeOutAnimation.setAnimationListener(slideAnimationListener);

        // Adapter reads the helper, the main panel view and the cursor; the list also registers
        // for context menus here.
        placemarkListAdapter = new PlacemarkListAdapter(cursor, kmlHelper, this, mainMenuPanel, true);
        placemarkListAdapter.setOrderBy(placemarkOrderBy);
        waypointListView.setAdapter(placemarkListAdapter);
        waypointListView.setOnCreateContextMenuListener(this);

        updateFileOpenNames();
        // Restores which groups were expanded.
        expandSavedGroups();

        fileOpenNamesView.setOnLongClickListener(new FileNameLongClickListener(this));

        waypointListView.setOnGroupClickListener(new GroupClickListener(this));

        // cursor is parent no need to close here
        waypointListView.setOnChildClickListener(new ChildClickListener(this, groupCursors));

        rightMenu.setOnOpenListener(new MenuOpenListener(this));

        rightMenu.setOnOpenedListener(new MenuOpenedListener(this));

        rightMenu.setOnClosedListener(new MenuClosedListener(this, groupCursors));

        updateKmlStatusIcon();
	}

    /**
     * Turns following on once: shows the follow image and raises location priority; repeated calls
     * do nothing.
     */
    protected void startFollowCurrentPosition() {
        if (!crosshairFollowCurrentPos) {
            crosshairFollowCurrentPos = true;
            if (mapCurrentPosImg != null) {
                mapCurrentPosImg.setImageResource(R.drawable.map_sharp_location_ok);
            }
            setUpdateLocationHighAccuracy();
        }
    }

    /**
     * Turns following off and returns to balanced power; does nothing if not following.
     */
    public void stopFollowCurrentPosition() {
        if (crosshairFollowCurrentPos) {
            crosshairFollowCurrentPos = false;
            setUpdateLocationBalancedPower();
            if (mapCurrentPosImg != null) {
                mapCurrentPosImg.setImageResource(R.drawable.map_sharp_location_follow);
            }
        }
    }

    /**
     * Back button press event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Checks run in priority order and the first match consumes the key: edit session, GPS
        // log, popup menu (unless permanent), layer, icon and metadata dialogs, editor panel, file
        // selector, move overlay, help screens, right menu, unsaved-changes prompt; only then
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && shapeEditor != null) { //Cancel the drawing shape
            onHeaderNewPinCloseClick(null);
            return true;
        }

        // A GPS log also goes through the close confirmation rather than being dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK && gpsLogging != null) {
            onHeaderNewPinCloseClick(null);
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && popupMenuDialog != null && !createMenuPermanently) { //Close popup menu
            try {
                closePopupMenu();
            } catch (Exception e) {
                //
            }

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && kmlLayerDialog != null) {
            try {
                kmlLayerDialog.close();
                kmlLayerDialog = null;
            } catch (Exception e) {
            }

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && customIconDialog != null) {
            customIconDialog.close();
            customIconDialog = null;

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && metadataDialog != null) {
            metadataDialog.close();
            metadataDialog = null;
            return true;
        }

        // An open editor panel is saved and collapsed first; a collapsed one is cleared
        // completely.
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomSlidingDrawer.isPaneVisible()) {

            if (bottomSlidingDrawer.isAnchored() || bottomSlidingDrawer.isExpanded()) {
                waypointEditorLayout.savePlaceMark(); // Save data when back button is pressed

                setPlacemarkSelected(0);// Clear list highlight
                bottomSlidingDrawer.collapsePane();
            } else {
                clearSelection();

            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK
                && kmlFileSelectorDialog != null) { // Close dialog
            try {
                kmlFileSelectorDialog.close(getSupportFragmentManager());
                kmlFileSelectorDialog = null;
            } catch (Exception e) {
            }

            return true;
        }

        if (placemarkMove.isShowing()) {
            placemarkMove.hide();
            return true;
        }

        // Help screens handle their own closing; the key is swallowed while they show.
        if (helpRightListScreenFragment != null
                && helpRightListScreenFragment.isShowing()) {
            return true;
        }

        if (helpMainScreenFragment != null
                && helpMainScreenFragment.isShowing()) {
            return true;
        }

        if (helpSelectKMLScreenFragment != null
                && helpSelectKMLScreenFragment.isShowing()) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && rightMenu != null && rightMenu.isMenuShowing()) { //Close Right Menu
            rightMenu.showContent(true);
            return true;
        }

        // With unsaved changes the user is asked first; PendingActionCallback continues after the
        // answer.
        if (keyCode == KeyEvent.KEYCODE_BACK && kmlHelper.hasFileOpenChanged()) { //Ask to save changes first
            runAfterSave(new PendingActionCallback(this));
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Highlights a placemark in the list; 0 clears the highlight.
     */
    protected void setPlacemarkSelected(long placemarkId) {
        if (placemarkListAdapter != null) {
            System.out.println("setPlacemarkSelected");
            placemarkListAdapter.setPlacemarkIdSelected(placemarkId);
            placemarkListAdapter.notifyDataSetChanged(false);
        }
	}

    /**
     * Reloads the list from a fresh cursor, restores expansion, reschedules timers and asks the
     * map to redraw. The map update is requested even when the list parts are missing.
     */
    public void updateWaypointDataList() {

        //Collect all memory
        freeMemory();

        if (placemarkListAdapter != null && waypointListView != null && kmlHelper != null) {

            Cursor cursor = kmlHelper.getFeatureListCursor();

            System.out.println("updateWaypointDataList");
            placemarkListAdapter.setOrderBy(placemarkOrderBy);
            placemarkListAdapter.changeCursor(cursor);
            updateFileOpenNames();
            placemarkListAdapter.notifyDataSetChanged();

            expandSavedGroups();
            scheduleFileRefreshTimers();
        }

        //Allow map to refresh
        if (mapFragment != null) {
            mapFragment.requestUpdateMaping();
        }
	}

    /**
     * Expands each group whose fea_tree_expanded column is 1; needs placemarkListAdapter to exist.
     */
    private void expandSavedGroups() {
        int numberOfGroups = placemarkListAdapter.getGroupCount();
        Cursor cursor = null;

        for (int i = 0; i < numberOfGroups; i++) {
            System.out.println("requestExpandGroup");
            cursor = placemarkListAdapter.getGroup(i);
            if (cursor.getInt(cursor.getColumnIndex("fea_tree_expanded")) == 1) {
                waypointListView.expandGroup(i);
            }
        }
    }

    /**
     * List reload without a map redraw or timer rescheduling, for changes that do not alter the
     * map such as a copy into another file.
     */
    public void requestUpdateDataListWithoutMap() {

        // Use to force Update data on list
        Cursor cursor = kmlHelper.getFeatureListCursor();

        System.out.println("requestUpdateDataListWithoutMap");
        placemarkListAdapter.setOrderBy(placemarkOrderBy);
        placemarkListAdapter.changeCursor(cursor);
        placemarkListAdapter.notifyDataSetChanged();

        updateFileOpenNames();

        expandSavedGroups();
    }

    /**
     * Reloads the list and redraws only the one changed marker instead of the whole map.
     */
    public void requestUpdateOfPlacemark(long placemarkId) {
        // Use to force Update data on list
        if (kmlHelper != null && placemarkListAdapter != null && waypointListView != null) {

            System.out.println("requestUpdateOfPlacemark");
            Cursor cursor = kmlHelper.getFeatureListCursor();
            placemarkListAdapter.setOrderBy(placemarkOrderBy);
            placemarkListAdapter.changeCursor(cursor);
            placemarkListAdapter.notifyDataSetChanged();

            updateFileOpenNames();

            expandSavedGroups();
        }

        if (mapFragment != null) {
            mapFragment.updateMarker(placemarkId);
        }
	}

    /**
     * Empties the label, then shows the open file names only when the list has groups.
     */
    private void updateFileOpenNames() {
        if (fileOpenNamesView != null && placemarkListAdapter != null) {
            fileOpenNamesView.setText("");
            int numberOfGroup = placemarkListAdapter.getGroupCount();
            if (kmlHelper != null && numberOfGroup > 0) {
                String openFiles = kmlHelper.getFileOpenNames();
                fileOpenNamesView.setText(openFiles);
            }
        }
    }

    /**
     * On Long click Context Menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for a group row, a placemark row or the file names label.
        super.onCreateContextMenu(menu, view, menuInfo);

        //Custom Dialog Header
        @SuppressLint("InflateParams")
        View customHeader = View.inflate(this, R.layout.dialog_title, null);
        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);
        menu.setHeaderView(customHeader);

        MenuInflater inflater1 = getMenuInflater();

        // With no open files the list branches close the menu.
        int fileOpenCount = kmlHelper.getNumberOfFileOpen();

        if (menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) {
            ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

            // Packed position type: group or child row.
            int json = ExpandableListView.getPackedPositionType(mi.packedPosition);
            int groupPosition = ExpandableListView
                    .getPackedPositionGroup(mi.packedPosition);

            Cursor cursor = placemarkListAdapter.getGroup(groupPosition);
            System.out.println("placemarkListAdapter onCreateContextMenu");

            if (cursor != null && fileOpenCount > 0) {
                // Group rows carrying a file id get the file menu; items are made visible one by
                // one below.
                if (json == ExpandableListView.PACKED_POSITION_TYPE_GROUP && cursor.getColumnIndex("fea_file_id") >= 0) {

                    long featureParentId = cursor.getLong(cursor.getColumnIndex("fea_parent"));

                    alertTitle.setText(kmlHelper.getFileOpenTitle(cursor.getLong(cursor.getColumnIndex("fea_file_id"))));
                    inflater1.inflate(R.menu.context_menu_main, menu);

                    MenuItem item = menu.findItem(R.id.menu_refresh);
                    if (item != null) {
                        item.setVisible(true);
                    }

                    // Show if kml was not saved after modification
                    if (kmlHelper.isFileOpenChanged(cursor.getLong(cursor.getColumnIndex("fea_file_id")))) {
                        item = menu.findItem(R.id.save_file);
                        if (item != null) {
                            item.setVisible(true);
                        }
                    }

                    item = menu.findItem(R.id.menu_add_feature);
                    if (item != null) { // Add Feature
                        item.setVisible(true);
                    }

                    // Save-all appears only with more than one open file, and save-changed only
                    // when something is unsaved.
                    if (fileOpenCount > 1) {
                        item = menu.findItem(R.id.menu_save_all);
                        if (item != null) {
                            item.setVisible(true);
                        }

                        if (kmlHelper.hasFileOpenChanged()) {
                                item = menu.findItem(R.id.menu_save_all_changed);
                            if (item != null) {
                                item.setVisible(true);
                            }
                        }
                    }

                    item = menu.findItem(R.id.menu_rename_feature_or_docment);
                    if (item != null) { // Rename document or folder
                        // fea_parent <= 0 marks the document root, > 0 a folder: the rename title
                        // follows, file rename and delete are offered only for the root, feature
                        // delete only for folders.
                        if (featureParentId <= 0) {
                            item.setTitle(getString(R.string.menu_rename_document));
                        } else {
                            item.setTitle(getString(R.string.menu_rename_folder));
                        }
                        item.setVisible(true);
                    }

                    item = menu.findItem(R.id.menu_rename_file);
                    if (item != null) { // Rename file open
                        if (featureParentId > 0) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }

                    item = menu.findItem(R.id.menu_delete_file);
                    if (item != null) { // Delete file
                        if (featureParentId > 0) {
                            item.setVisible(false);
                        } else {
                            item.setVisible(true);
                        }
                    }

                    item = menu.findItem(R.id.menu_delete_feature_or_document);
                    if (item != null) { // Delete folder
                        if (featureParentId > 0) {
                            item.setVisible(true);
                        } else {
                            item.setVisible(false);
                        }
                    }

                } else if (json == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                    // Child rows are placemarks; empty cursors close the menu.
                    int childPosition = ExpandableListView.getPackedPositionChild(mi.packedPosition);
                    Cursor cursorChild = placemarkListAdapter.getChild(groupPosition, childPosition);

                    if (cursorChild != null && cursorChild.getCount() > 0) {
                        alertTitle.setText(CursorUtils.getPlacemarkTitle(cursorChild));
                        inflater1.inflate(R.menu.context_menu_item, menu);

                        final MenuItem item = menu.findItem(R.id.menu_shape_edit);

                        if (item != null) { // Edit Shape
                            int geometryType = cursorChild.getInt(cursorChild.getColumnIndex("pla_waypoint_type"));
                            // Shape editing is offered for geometry types 2, 3 and 4, the types
                            // openShapeEditor can load.
                            if (geometryType == 3 || geometryType == 2 || geometryType == 4) {
                                item.setVisible(true);
                            } else {
                                item.setVisible(false);
                            }
                        }

                    } else {
                        menu.close();
                    }
                } else {
                    menu.close();
                }
            } else {
                menu.close();
            }

        } else { // Header list of file names
            // The label menu is offered only with exactly one open file, using group 0 for the
            // file id.
            if (view != null && view.getId() == R.id.label_file_opened_names && fileOpenCount ==1 ) {

                Cursor cursor = placemarkListAdapter.getGroup(0);
                if (cursor.getColumnIndex("fea_file_id") >= 0) {
                    alertTitle.setText(kmlHelper.getFileOpenTitle(cursor.getLong(cursor.getColumnIndex("fea_file_id"))));
                    inflater1.inflate(R.menu.context_menu_main, menu);

                        MenuItem item = menu.findItem(R.id.menu_refresh);
                    if (item != null) {
                        item.setVisible(true);
                    }

                    // Show if kml was not saved after modification
                    if (kmlHelper.isFileOpenChanged(cursor.getLong(cursor.getColumnIndex("fea_file_id")))) {
                        item = menu.findItem(R.id.save_file);
                        if (item != null) {
                            item.setVisible(true);
                        }
                    }
                }
            } else {
                menu.close();
            }
        }
    }

    /**
     * On Long click Context Menu
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if (placemarkListAdapter == null) {
            return true;
        }

        final int id = item.getItemId();
        // Helper may have been released while the menu was open.
        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        if (item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo) {

            ExpandableListView.ExpandableListContextMenuInfo itemInfo = (ExpandableListView.ExpandableListContextMenuInfo) item
                    .getMenuInfo();

            int positionType = ExpandableListView.getPackedPositionType(itemInfo.packedPosition);
            int groupPosition = ExpandableListView.getPackedPositionGroup(itemInfo.packedPosition);

            Cursor groupCursor = placemarkListAdapter.getGroup(groupPosition);
            if (groupCursor == null) {
                return true;
            }

            // Check if a child
            if (positionType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

                int childPosition = ExpandableListView.getPackedPositionChild(itemInfo.packedPosition);
                Cursor childCursor = placemarkListAdapter.getChild(groupPosition, childPosition);
                if (childCursor == null) {
                    return true;
                }

                // Placemark id from the child row; actions below use it.
                Long placemarkId = childCursor.getLong(childCursor.getColumnIndex("_id"));

                switch (id) {
                    case R.id.menu_color:
                        if (placemarkId > 0) {
                            // File and group ids 0 mean the colour applies to this placemark
                            // alone.
                            showColorPicker(0, 0, placemarkId);
                        }
                        break;
                    case R.id.menu_marker:
                        if (placemarkId > 0) {
                            showIconPicker(0, 0, placemarkId);
                        }
                        break;
                    case R.id.menu_copy_to:
                        try {
                            // Copy dialog with isMove false; onCopyCompleted then refreshes the
                            // list. Errors, such as the fragment already being added, are ignored.
                            copyPlacemarkDialog = CopyPlaceMarkToKMLFileDialog.install(CoreMapActivity.this, kmlHelper, kmlHelper.getFileOpenTitle(groupCursor.getLong(groupCursor
                                    .getColumnIndex("fea_file_id"))), placemarkId, false, this);
                            if (copyPlacemarkDialog != null) {
                                copyPlacemarkDialog.show();
                            }
                        } catch (Exception e) {
                            // ignore if the fragment is already added
                        }

                        break;
                    case R.id.menu_remove:
                        confirmDeletePlacemark(placemarkId);
                        break;
                    // Centre on the placemark, close the right menu so the map is visible, then
                    // start editing.
                    case R.id.menu_shape_edit:
                        if (mapFragment != null) {
                            mapFragment.moveCamera(childCursor.getDouble(childCursor.getColumnIndex("pla_latitude")),
                                    childCursor.getDouble(childCursor.getColumnIndex("pla_longitude")));
                        }
                        if (rightMenu.isMenuShowing()) {
                            rightMenu.showContent();
                        }
                        openShapeEditor(placemarkId);
                        break;
                    case R.id.menu_move_to:
                        try {
                            // Same dialog with isMove true; onCopyCompleted removes the source
                            // placemark after copying.
                            copyPlacemarkDialog = CopyPlaceMarkToKMLFileDialog.install(CoreMapActivity.this, kmlHelper, kmlHelper
                                    .getFileOpenTitle(groupCursor.getLong(groupCursor.getColumnIndex("fea_file_id"))), placemarkId, true, this);
                            if (copyPlacemarkDialog != null) {
                                copyPlacemarkDialog.show();
                            }
                        } catch (Exception e) {
                            // ignore if the fragment is already added
                        }
                        break;
                    case R.id.menu_share:
                        // Sharing closes this cursor in sharePlacemarkIntent.
                        Cursor data = kmlHelper.getPlacemarkDetail(placemarkId);
                        if (data != null) {
                            sharePlacemark(data);
                        }
                        break;
                    default:
                        return super.onContextItemSelected(item);
                }
                return true;
            }

            // ----- Handle group --- action

            if (groupCursor.getColumnIndex("fea_file_id") >= 0) {
                // Create a new file opened object
                final FileOpen fileOpen = new FileOpen(kmlHelper.getFileOpenCursor(groupCursor.getLong(groupCursor
                        .getColumnIndex("fea_file_id"))));

                // Row id and name of the group feature, used by delete and rename.
                final long groupId = groupCursor.getLong(groupCursor.getColumnIndex("_id"));
                final String placemarkName = groupCursor.getString(groupCursor.getColumnIndex("fea_name"));

                switch (id) {

                    case R.id.menu_add_feature: // add feature folder
                        addFeature(fileOpen.getId(), groupId);
                        return true;

                    case R.id.menu_delete_feature_or_document:
                        // Asks before deleting the folder; DeleteFeatureListener runs the
                        // deletion.
                        try {
                            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                            View customHeader = inflater.inflate(R.layout.dialog_title, null);

                            TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                            alertTitle.setText(R.string.menu_delete_feature_or_document);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCustomTitle(customHeader);
                            builder.setMessage(getString(R.string.menu_delete_feature_or_document) + " '"
                                    + placemarkName + "'?");
                            builder.setCancelable(false);
                            builder.setPositiveButton(android.R.string.yes,
                                    new DeleteFeatureListener(this, groupId, fileOpen));
                            builder.setNegativeButton(android.R.string.no,
                                    new DeleteFeatureCancelListener(this));

                            builder.show();
                        } catch (Exception e) {
                        }
                        return true;

                    case R.id.menu_rename_feature_or_docment:
                        renameFeature(groupId, groupCursor.getInt(groupCursor.getColumnIndex("fea_parent")), placemarkName);
                        return true;

                    default:
                        // Other ids are file-level actions.
                        return handleFileOpenMenuItem(fileOpen, groupId, item);
                }
            }

        } else if (kmlHelper.getNumberOfFileOpen() == 1) { // Handle Header list of File names
            // Label menu: act on the only open file with no group.
            return handleFileOpenMenuItem(kmlHelper.getFirstFileOpen(), 0, item);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * File-level actions shared by group rows and the label; returns false for ids it does not
     * handle.
     */
    private boolean handleFileOpenMenuItem(FileOpen fileOpen, long groupId, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_add_new_file: // Add new file open on local
                showNewFileDialog("");
                return true;

            case R.id.menu_rename_file:
                if (fileOpen != null) {
                    renameKMLFile(fileOpen, "");
                }
                return true;

            case R.id.menu_color:
                if (fileOpen != null && fileOpen.getId() > 0) {
                    showColorPicker(fileOpen.getId(), groupId, 0);
                }
                return true;

            case R.id.menu_marker:
                if (fileOpen != null && fileOpen.getId() > 0) {
                    showIconPicker(fileOpen.getId(), groupId, 0);
                }
                return true;

            // Refresh from network: an unsaved file first asks whether to save or discard, both
            // answers ending in the refresh callback; an unchanged file refreshes at once.
            case R.id.menu_refresh: {
                SaveCallback refreshCallback = new RefreshFileOpenCallback(this, fileOpen);
                try {
                    if (kmlHelper.isFileOpenChanged(fileOpen.getId())) {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                        View customHeader = inflater.inflate(R.layout.dialog_title, null);

                        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                        alertTitle.setText(R.string.menu_save_and_reload_from_network_document);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(customHeader);
                        builder.setMessage(getString(R.string.set_message_reload_kml_file_from_net0) + " '"
                                + fileOpen.getFileName() + "'?");
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.yes, new SaveAndRefreshListener(this, fileOpen, refreshCallback));
                        builder.setNegativeButton(android.R.string.no, new RefreshDiscardListener(this, fileOpen, refreshCallback));
                        builder.show();
                    } else {
                        updateKmlStatusIcon();
                        refreshCallback.onSaved();
                    }
                } catch (Exception e) {
                }
                return true;
            }

            case R.id.menu_save_all:
                // Asks about unsaved files, then ReloadAllCallback runs.
                runAfterSave(new ReloadAllCallback(this));
                return true;

            case R.id.menu_delete_file:

                // Asks before deleting; DeleteFileListener does the work.
                if (fileOpen != null) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                        View customHeader = inflater.inflate(R.layout.dialog_title, null);

                        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                        alertTitle.setText(R.string.set_delete_file_on_server);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(customHeader);

                        builder.setMessage(getString(R.string.set_delete_file_on_server) + " '"
                                + fileOpen.getFileName() + "'?");
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.yes,
                                new DeleteFileListener(this, fileOpen));
                        builder.setNegativeButton(android.R.string.no,
                                new DeleteFileCancelListener(this));
                        builder.show();
                    } catch (Exception e) {
                    }
                }
                return true;

            case R.id.menu_save_all_changed:
                checkUnsavedChanges(null);
                return true;

            case R.id.save_file:
                saveKML(fileOpen, false, null);
                return true;

            case R.id.save_file_as_new:
                saveKMLFileAsNew(fileOpen, null);
                return true;

            case R.id.menu_share_kml:
                // A changed file is saved as KMZ first and shared from the save callback; an
                // unchanged one is shared as is.
                if (fileOpen != null && kmlHelper.isFileOpenChanged(fileOpen.getId())) {
                    saveKML(fileOpen, true, new ShareAfterSaveCallback(this, fileOpen));
                } else {
                    shareKMLFile(fileOpen);
                }
                return true;
        }

        return false;
    }

    /**
     * Shares all open files in one SEND_MULTIPLE intent; files without a URI are left out, and
     * with no files a toast is shown.
     */
    private void shareAllKmlFiles() {
        if (kmlHelper != null) {
            List<FileOpen> fileOpenList = kmlHelper.getFileOpenList();
            if (fileOpenList.size() > 0) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("text/kml");

                ArrayList<Uri> fileUris = new ArrayList<Uri>();
                for (FileOpen fo : fileOpenList) {
                    if (fo.getUri() != null) {
                        fileUris.add(fo.getUri());
                    }
                }

                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);

                try {
                    startActivity(Intent.createChooser(shareIntent, getResources()
                            .getText(R.string.menu_share_file)));
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(this, R.string.set_no_file_open, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.set_no_file_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Drawer entries are identified by their drawable ids; unknown ones go to the base class.
     */
    @Override
    public void onNavigationDrawerItemSelected(int drawerPosition) {
        if (drawerPosition == R.drawable.nav_favorites) {
            showNewFileDialog("");
        } else if (drawerPosition == R.drawable.nav_routes) { // Open a file
            showKmlFileSelector();
        } else if (drawerPosition == R.drawable.manage_wms) { //WMS link or Layers
            // With WMS layers stored the layer manager opens, otherwise the dialog to add a
            // service link.
            if (kmlHelper.existWMSLayer()) {
                showWmsLayersDialog();
            } else {
                showWmsLinkDialog();
            }
        } else if (drawerPosition == R.drawable.network_link) {
            // Any previous layer dialog is closed so only one is installed.
            if (kmlLayerDialog != null) {
                kmlLayerDialog.close();
                kmlLayerDialog = null;
            }

            kmlLayerDialog = KmlLayerDialog.install(getSupportFragmentManager(), new KmlLayerListener(this));
            kmlLayerDialog.show();
        } else if (drawerPosition == R.drawable.share_file) { // Share file

            boolean hasChanged = kmlHelper.hasFileOpenChanged();
            // Save changed files before sharing
            if (hasChanged) {
                checkUnsavedChanges(new SaveBeforeShareCallback(this));
            } else {
                shareAllKmlFiles();
            }

        } else if (drawerPosition == R.drawable.menu_main_settings) {
            onDrawlerMenuSettingClick();
        } else if (drawerPosition == R.drawable.map_type) {
            onDrawlerMenuMapTypeClick();
        } else if (drawerPosition == R.drawable.menu_main_premium) {
            openPremiumLinks();
        } else {
            super.onNavigationDrawerItemSelected(drawerPosition);
        }
    }

    /**
     * Shares one file, honouring a remembered choice about pictures or asking with a checkbox
     * dialog.
     */
    public void shareKMLFile(FileOpen fo) {
        if (fo == null) {
            return;
        }

        // A remembered choice to include pictures needs KMZ: the file is switched to KMZ,
        // sharePending set to 1 and saved; runPendingShare sends it after the save.
        if (UserData.getSettingBoolean(setting, "pref_share_kml_pictures_saved", false)) {
            if (UserData.getSettingBoolean(setting, "pref_share_kml_pictures", false)) {
                if (fo.getType() != FileOpen.TYPE.KMZ) {
                    sharePending = 1;
                    fo.setType(FileOpen.TYPE.KMZ);

                    saveKML(fo, true, null);
                    return;
                }
            }

            sendKmlIntent(fo);
        } else {
            // No remembered choice: the dialog's checkbox and three buttons decide, the neutral
            // one also remembering the answer.
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View checkBoxLayout = inflater.inflate(R.layout.check_box_custom, null);
                View customHeader = inflater.inflate(R.layout.dialog_title, null);
                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);
                if (checkBoxLayout == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(customHeader);
                builder.setView(checkBoxLayout);

                alertTitle.setText(R.string.share_dialog_title);

                final CheckBoxPlus cb = (CheckBoxPlus) checkBoxLayout.findViewById(R.id.check_box);
                cb.setChecked(false);

                builder.setCancelable(true);

                builder.setNeutralButton(R.string.set_yes_allaways,
                        new ShareNeutralListener(this, cb, fo));

                builder.setPositiveButton(R.string.button_share, new SharePositiveListener(this, cb, fo));
                builder.setNegativeButton(R.string.button_cancel, new ShareCancelListener(this));
                builder.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends one file's URI with MIME text/kml through a chooser; without a URI a toast says no
     * file is open.
     */
    private void sendKmlIntent(FileOpen fo) {
        if (fo != null && fo.getUri() != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fo.getUri());
            shareIntent.setType("text/kml");

            try {
                startActivity(Intent.createChooser(shareIntent, getResources()
                        .getText(R.string.menu_share_file)));
            } catch (Exception e) {
            }
        } else {

            Toast.makeText(this, R.string.set_no_file_open, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Show open KML file dialog or manages network file
     */
    private void showKmlFileSelector() {
        KMLFileSelectorDialog currentDialog;
        try {
            currentDialog = kmlFileSelectorDialog;
        } catch (Exception e) {
            return;
        }

        // Only one selector at a time; the help overlay also appears while its setting is on and
        // no actionbar view exists.
        if (currentDialog == null) {
            try {
                kmlFileSelectorDialog = KMLFileSelectorDialog.install(this);
                kmlFileSelectorDialog.show(getSupportFragmentManager());
                if (UserData.getSettingBoolean(setting, "pref_show_help_select_kml_screen", true)
                        && findViewById(R.id.actionbar) == null) {
                    helpSelectKMLScreenFragment = HelpSelectKMLScreenFragment.install(this);
                    helpSelectKMLScreenFragment.show(getSupportFragmentManager());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Show input box for new KML file title dialog
     */
    @SuppressLint("InflateParams")
    private void showNewFileDialog(String fileTitle) {
        // Text input dialog for a new file name, prefilled with fileTitle; returns early if the
        // layouts cannot be inflated.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        View inputLayout = inflater.inflate(R.layout.edit_text_input, null);
        View customHeader = inflater.inflate(R.layout.dialog_title, null);
        if (inputLayout == null || customHeader == null) {
            return;
        }

        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(customHeader);
            builder.setView(inputLayout);

            alertTitle.setText(R.string.menu_new_kml_file);

            EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);
            editText.setText(fileTitle);

            builder.setCancelable(true);
            // TextInputPositiveListener reads the name from the field when OK is pressed.
            builder.setPositiveButton(R.string.button_ok, new TextInputPositiveListener(this, editText));
            builder.setNegativeButton(R.string.button_cancel, new TextInputCancelListener(this));
            builder.setOnCancelListener(new TextInputDismissListener(this, editText));
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Show input box for new title dialog
     */
    public void renameKMLFile(final FileOpen fileOpen, String fileTitle) {

        // Rename dialog for an opened file; an empty fileTitle prefills the current file name.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View inputLayout = inflater.inflate(R.layout.edit_text_input, null);

        View customHeader = inflater.inflate(R.layout.dialog_title, null);
        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

        if (inputLayout == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCustomTitle(customHeader);
            alertTitle.setText(R.string.set_rename_file);

            builder.setView(inputLayout);

            EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);

            if (fileTitle.equals("")) {
                editText.setText(fileOpen.getFileName());
            } else {

                editText.setText(fileTitle);
            }

            builder.setCancelable(true);

            builder.setPositiveButton(R.string.set_rename, new RenameFileListener(this, editText, fileOpen));
            builder.setNegativeButton(R.string.button_cancel, new RenameFileCancelListener(this));

            builder.setOnCancelListener(new RenameFileDismissListener(this, editText));
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Show input box for new title dialog
     */
    protected void renameFeature(long groupId, int parent, String featureName) {
        // Rename dialog for a document or folder; parent > 0 marks a folder and selects title and
        // hint.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View inputLayout = inflater.inflate(R.layout.edit_text_input, null);

        View customHeader = inflater.inflate(R.layout.dialog_title, null);
        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

        if (inputLayout == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(customHeader);
            builder.setView(inputLayout);

            EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);

            // A null name is shown as an empty field.
            if (featureName == null) {
                featureName = "";
            }

            if (parent > 0) {
                alertTitle.setText(R.string.menu_rename_folder);
                editText.setHint(R.string.placemark_title);
            } else {
                alertTitle.setText(R.string.menu_rename_document);
                editText.setHint(R.string.document_title);
            }
            editText.setText(featureName);

            builder.setCancelable(true);

            builder.setPositiveButton(R.string.set_rename, new RenameFeatureListener(this, editText, groupId));
            builder.setNegativeButton(R.string.button_cancel, new RenameFeatureCancelListener(this));

            builder.setOnCancelListener(new RenameFeatureDismissListener(this, editText));

            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Name input for a new folder inside groupId of file fileOpenId; AddFeatureListener creates
     * it.
     */
    public void addFeature(long fileOpenId, long groupId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View inputLayout = inflater.inflate(R.layout.edit_text_input, null);

        View customHeader = inflater.inflate(R.layout.dialog_title, null);
        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

        if (inputLayout == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCustomTitle(customHeader);
            builder.setView(inputLayout);

            EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);

            alertTitle.setText(R.string.menu_add_feature);
            editText.setHint(R.string.placemark_title);
            editText.setText("");

            builder.setCancelable(true);

            builder.setPositiveButton(R.string.button_add, new AddFeatureListener(this, editText, fileOpenId, groupId));
            builder.setNegativeButton(R.string.button_cancel, new AddFeatureCancelListener(this));

            builder.setOnCancelListener(new AddFeatureDismissListener(this, editText));

            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Removes a placemark in the background; the selection is cleared first so the editor does not
     * stay on a deleted placemark. A null id does nothing.
     */
    public void removePlacemark(Long placemarkId) {
        if (placemarkId == null) {
            return;
        }
        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        clearSelection();
        new RemovePlacemarkTask(this, this, placemarkId).execute();
    }

    /**
     * Writes changed values for one placemark in the background; null id or values do nothing.
     */
    public void updatePlacemark(Long placemarkId, ContentValues values) {
        if (placemarkId == null || values == null) {
            return;
        }
        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        new UpdatePlacemarkTask(this, this, placemarkId, values).execute();
	}

    /**
     * Clears one file's data and its refresh timer; all markers are cleared from the map and
     * updates stopped, so the caller redraws afterwards.
     */
    public void clearKMLInDB(FileOpen fo) {
        if (mapFragment != null) {
            mapFragment.stopUpdateMap();
            mapFragment.clearMarkers(); // Clean map
        }

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        // Deletes all markers, lines and polygons from db
        kmlHelper.clearData(fo);

        // Each file has at most one timer in the list, so the loop stops at the first match.
        for (FileOpenRefreshTimer timer : refreshTimers) {
            if (timer.isFileOpen(fo)) {
                timer.cancel();
                if (placemarkListAdapter != null) {
                    placemarkListAdapter.removeRefreshTimeRemain(fo.getId());
                    if (rightMenu.isMenuShowing()) {
                        placemarkListAdapter.notifyDataSetInvalidated();
                    }
                }
                break;
            }
        }
    }

    /**
     * Deletes a folder or document from the store with map updates stopped.
     */
    public void deleteFeature(long groupId) {
        if (mapFragment != null) {
            mapFragment.stopUpdateMap();
        }

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        kmlHelper.deleteFeature(groupId);
    }

    /**
     * Confirmation before deleting a placemark; the title in the question comes from its stored
     * details.
     */
    private void confirmDeletePlacemark(final Long placemarkId) {

        if (placemarkId != null) {
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View customHeader = inflater.inflate(R.layout.dialog_title, null);

                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                alertTitle.setText(R.string.questionRemovePlacemark);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(customHeader);

                builder.setMessage(getString(R.string.menu_remove) + " '"
                        + CursorUtils.getPlacemarkTitle(kmlHelper.getPlacemarkDetail(placemarkId)) + "'?");
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes,
                        new DeletePlacemarkListener(this, placemarkId));
                builder.setNegativeButton(android.R.string.no,
                        new DeletePlacemarkCancelListener(this));
                builder.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the callback after the user decides about unsaved changes; both dialog buttons receive
     * it. When nothing is unsaved the callback runs at once. Dialog errors are ignored.
     */
    private void runAfterSave(final SaveCallback callback) {
        try {
            if (kmlHelper.hasFileOpenChanged()) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View customHeader = inflater.inflate(R.layout.dialog_title, null);

                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                alertTitle.setText(R.string.menu_save_and_reload_from_network_document);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(customHeader);

                builder.setMessage(R.string.set_message_reload_all_kml_files);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes,
                        new RunAfterSaveListener(this, callback));
                builder.setNegativeButton(android.R.string.no,
                        new RunAfterSaveCancelListener(this, callback));
                builder.show();
            } else {
                updateKmlStatusIcon();
                if (callback != null) {
                    callback.onSaved();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clean database
     */
    public void clearKMLInDB() {
        // Empties the store, the map and the list's refresh countdowns; all timers are cancelled
        // and the list emptied.
        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        if (mapFragment != null) {
            mapFragment.stopUpdateMap();
            mapFragment.clearMarkers(); // Clean map
        }

        // delete All markers, lines and polygons from db
        kmlHelper.clearData();

        for (FileOpenRefreshTimer timer : refreshTimers) {
            timer.cancel();
        }
        refreshTimers.clear();

        if (placemarkListAdapter != null) {
            placemarkListAdapter.clearRefreshTimeRemain();
            if (rightMenu.isMenuShowing()) {
                placemarkListAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * WMS layer manager: expandable groups of layers, with the first group expanded.
     */
    private void showWmsLayersDialog() {
        try {
            if (kmlHelper == null) {
                kmlHelper = new KMLHelper(this);
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            View dialogHeader = inflater.inflate(R.layout.wms_list_layout, null);

            if (dialogHeader == null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCustomTitle(null);
            // Main content
            ExpandableListView layerExListView = (ExpandableListView) dialogHeader
                    .findViewById(R.id.expandable_list_wms_layers);
            layerExListView.setGroupIndicator(null);

            Cursor cursor = kmlHelper.getWMSLayerGroup();
            // Adapter over the layer groups; child clicks, group checkboxes and context menus each
            // get their own listener.
            final WMSLayersAdapter adapter = new WMSLayersAdapter(this, cursor, kmlHelper, true);

            layerExListView.setAdapter(adapter);
            if (adapter.getGroupCount() > 0) {
                layerExListView.expandGroup(0);
            }

            layerExListView
                    .setOnChildClickListener(new WmsChildClickListener(this, adapter));

            adapter.setWmsGroupCheckboxClickListener(new WmsCheckboxListener(this, adapter));
            builder.setView(dialogHeader);

            layerExListView
                    .setOnCreateContextMenuListener(new WmsContextMenuListener(this, adapter));

            // Buttons
            builder.setCancelable(true);

            // Apply and cancel live inside the custom view, so they are wired after show returns
            // the dialog they dismiss.
            AlertDialog dialog = builder.show();
            dialogHeader.findViewById(R.id.wms_cancel_button).setOnClickListener(new DismissDialogListener(this, dialog));

            dialogHeader.findViewById(R.id.wms_apply_button).setOnClickListener(new ApplyWmsListener(this, dialog));
        } catch (Exception e) {
        }
    }

    /**
     * Show dialog input link to WMS service
     */
    private void showWmsLinkDialog() {
        // Dialog for adding a WMS service URL, listing the projections the layers support.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View inputLayout = inflater.inflate(R.layout.wms_input, null);

            View customHeader = inflater.inflate(R.layout.dialog_title, null);
            TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);
            if (inputLayout == null) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCustomTitle(customHeader);
            alertTitle.setText(R.string.menu_manage_network_services);

            builder.setView(inputLayout);

            EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);

            TextViewPlus supportText = (TextViewPlus) inputLayout.findViewById(R.id.wms_desc_other);
            supportText
                    .setText(
                            String.format(
                                    getString(R.string.wms_support_projection),
                                    PROJ.EPSG4326.getName()
                                            + ", " + PROJ.EPSG3857.getName() + ", "
                                            + PROJ.EPSG900913.getName()
                                            + ", " + PROJ.EPSG3301.getName()
                                            + ", " + PROJ.EPSG31256.getName()
                                            + ", " + PROJ.EPSG32635.getName()
                            )
                                    + "\n"
                                    + getString(R.string.wms_support_desc));

            editText.setText("");

            builder.setCancelable(true);
            builder.setPositiveButton(R.string.menu_add, new AddWmsLayerListener(this, editText));
            builder.setNegativeButton(R.string.button_cancel,
                    new AddWmsCancelListener(this));

            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Opens one file onto the map, or offers to reopen it if already open.
     */
    public void loadKML2MapFromFile(FileOpen fileOpen, boolean requestZoomLocation) {

        // Following stops so the camera can move to the opened file.
        stopFollowCurrentPosition();

        // A running open wins; this request is dropped.
        if (openFileOperator != null && openFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        // A file not yet open: clear the selection and stop any multi-file open in progress.
        if (!kmlHelper.fileOpened(fileOpen)) {
            //Clear selection on Map when a new file was opened
            clearSelection();
            if (bottomSlidingDrawer != null && bottomSlidingDrawer.isPaneVisible()) {
                bottomSlidingDrawer.hidePane();
            }

            if (openMultiFileOperator != null && openMultiFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
                openMultiFileOperator.cancel(true);
            }

            // When opened files are not kept and some are unsaved, the user decides first and
            // ReplaceOpenFileCallback continues.
            if (!setting.getBoolean("pref_keep_opened_kml", true) && kmlHelper.hasFileOpenChanged()) {
                runAfterSave(new ReplaceOpenFileCallback(this, fileOpen, requestZoomLocation));
            } else {
                // Files not kept: the store and list are emptied before the new file loads.
                if (!setting.getBoolean("pref_keep_opened_kml", true)) {
                    clearKMLInDB();
                    updateWaypointDataList();
                }
                openFileOperator = new OpenFileOperator(this, kmlHelper, storedPath, fileOpen, new OpenFileCallback(this, requestZoomLocation));
                openFileOperator.execute();
            }
        } else if (fileOpen != null) {
            // An already open file prompts whether to load it again.
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                View customHeader = inflater.inflate(R.layout.dialog_title, null);

                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                // Show message alert reload
                alertTitle.setText(R.string.set_reopen_file_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCustomTitle(customHeader);
                builder.setMessage(getString(R.string.set_reopen_file_message) + " '"
                        + fileOpen.getFileName() + "'?");
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.yes,
                        new ReopenFileListener(this, fileOpen));
                builder.setNegativeButton(android.R.string.no,
                        new ReopenCancelListener(this));
                builder.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reloads an opened file from disk: a running open is cancelled rather than waited for, the
     * file's data is cleared, and RefreshFileCallback handles the result.
     */
    public void refreshKML2MapFromFile(FileOpen fo) {
        stopFollowCurrentPosition();
        if (openFileOperator != null && openFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            openFileOperator.cancel(true);
            openFileOperator = null;
        }

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        // Deletes all markers, lines and polygons from db
        kmlHelper.clearData(fo);
        clearSelection();

        if (openMultiFileOperator != null && openMultiFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            openMultiFileOperator.cancel(true);
        }

        openFileOperator = new OpenFileOperator(this, kmlHelper, storedPath, fo, new RefreshFileCallback(this));
        openFileOperator.execute();
    }

    /**
     * Opens several files at once; a running multi-file open wins, and an empty or null list does
     * nothing.
     */
    public void loadKML2MapFromFile(List<FileOpen> fileOpenList) {
        if (openMultiFileOperator != null && openMultiFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        if (fileOpenList == null || fileOpenList.size() == 0) {
            return;
        }

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        clearSelection();

        // A single-file open in progress is cancelled in favour of this one.
        if (openFileOperator != null && openFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            openFileOperator.cancel(true);
        }

        if (!setting.getBoolean("pref_keep_opened_kml", true) && kmlHelper.hasFileOpenChanged()) {
            runAfterSave(new ReplaceOpenFilesCallback(this, fileOpenList));
        } else {
            if (!setting.getBoolean("pref_keep_opened_kml", true)) {
                clearKMLInDB();
                updateWaypointDataList();
            }

            openMultiFileOperator = new OpenMultiFileOperator(this, kmlHelper, storedPath, fileOpenList, new OpenMultiFileCallback(this));
            openMultiFileOperator.execute();
        }
    }

    /**
     * Downloads a KML link; only one download runs at a time.
     */
    public void loadKMLLink(String featureUrl, boolean requestZoomLocation) {
        if (downloadDataFileOperator != null && downloadDataFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        downloadDataFileOperator = new DownloadDataFileOperator(this, featureUrl, new KmlLinkCallback(this, requestZoomLocation));
        downloadDataFileOperator.execute();
    }

    /**
     * Reloads an opened network file; the map is cleared first and redrawn by the callback.
     */
    public void refreshFileOpenFromNet(final FileOpen fo) {
        if (refreshFileOperator != null && refreshFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        if (mapFragment != null) {
            mapFragment.stopUpdateMap();
            mapFragment.clearMarkers(); // Clean map
        }

        refreshFileOperator = new DownloadFileOpenOperator(this, fo, new RefreshNetworkFileCallback(this, fo));
        refreshFileOperator.execute();
    }

    /**
     * Downloads the network links of a document; only one download runs at a time.
     */
    public void loadKMLNetworkLinks(final List<KmlNetworkLink> networkLinks, final boolean requestZoomLocation) {
        if (networkLinkOperator != null && networkLinkOperator.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        networkLinkOperator = new DownloadKmlNetworkLinkOperator(this, networkLinks, new NetworkLinksCallback(this, requestZoomLocation));
        networkLinkOperator.execute();
    }

    /**
     * Checks whether a file of this name exists in the storage folder.
     */
    public boolean existsKML(String filename) {
        return new File(storedPath + "/" + filename).exists();
    }
    /**
     * Saves one file in the background; a null file or a save already running drops the request.
     * Synchronized so two callers cannot both pass the running check.
     */
    public synchronized void saveKML(final FileOpen fileOpen, boolean asKmz, SaveCallback callback) {
        if (fileOpen == null
                || saveFileOperator != null
                && saveFileOperator.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // asKmz switches the file's type for this and later saves.
        if (asKmz) {
            fileOpen.setType(FileOpen.TYPE.KMZ);
        }

        saveFileOperator = new SaveFileOperator(this, kmlHelper, fileOpen, savePicturesAsKmz, new SaveFileCallback(this, callback));
        // Save file running in Thread
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            saveFileOperator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            saveFileOperator.execute();
        }
    }

    /**
     * Save-as dialog; a null or empty title prefills the current file name, and SaveAsNewListener
     * writes the copy.
     */
    public void saveKMLFileAsNew(FileOpen fileOpen, String title) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View inputLayout = inflater.inflate(R.layout.edit_text_input, null);

        View customHeader = inflater.inflate(R.layout.dialog_title, null);
        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);
        if (inputLayout == null) {
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(customHeader);
            alertTitle.setText(R.string.set_save_as_new_kml);

            // Title
            builder.setView(inputLayout);

            EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);

            if (title == null || title.equals("")) {
                editText.setText(fileOpen.getFileName());
            } else {
                editText.setText(title);
            }

            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_add, new SaveAsNewListener(this, editText, fileOpen));
            builder.setNegativeButton(R.string.button_cancel, new SaveAsNewCancelListener(this));

            builder.setOnCancelListener(new SaveAsNewDismissListener(this, editText));
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Warning image when any open file has unsaved changes, OK image otherwise.
     */
    private void updateKmlStatusIcon() {
        if (kmlChangedIcon != null && kmlHelper != null) {
            if (kmlHelper.hasFileOpenChanged()) {
                kmlChangedIcon.setImageResource(R.drawable.map_warning);
            } else {
                kmlChangedIcon.setImageResource(R.drawable.map_ok);
            }
        }
    }

    /**
     * Save KML file
     */
    public void onSaveButtonClick(View view) {
        // Save button: saves all changed files; a null view does nothing.
        if (view != null) {
            //Check all file opened
            checkUnsavedChanges(null);
        }
    }

    /**
     * Open KML file
     */
    public void onOpenKMLFile(View view) {
        // Opens the built-in file selector.
        if (view != null) { //Open local file
            showKmlFileSelector();
        }
    }

    /**
     * Add KMLbyLink
     */
    public void onAddKMLByLink(View view) {
        // Dialog for loading a KML file from a URL; AddKmlLinkListener starts the download.
        if (view != null) {
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View inputLayout = inflater.inflate(R.layout.kml_by_network_layout, null);
                View customHeader = inflater.inflate(R.layout.dialog_title, null);
                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);
                if (inputLayout == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setCustomTitle(customHeader);
                alertTitle.setText(R.string.menu_add_kml_by_link);

                builder.setView(inputLayout);

                EditTextPlus editText = (EditTextPlus) inputLayout.findViewById(R.id.edit_text);

                editText.setText("");

                builder.setCancelable(true);
                builder.setPositiveButton(R.string.button_load, new AddKmlLinkListener(this, editText));
                builder.setNegativeButton(R.string.button_cancel,
                        new AddKmlLinkCancelListener(this));

                builder.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Open KML file by other apps
     */
    public void onOpenKMLByIntent(View view) {

        // Asks other apps for a file; the result comes back with request code 100.
        if (view != null) {
            try {
                // Before KitKat a GET_CONTENT chooser is used; later OPEN_DOCUMENT, whose URI
                // permission onActivityResult makes persistent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, getString(R.string.menu_open_kml)),
                            100);
                } else {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, 100);
                }

                // The built-in selector closes once the external picker starts.
                if(kmlFileSelectorDialog != null){
                    kmlFileSelectorDialog.close(getSupportFragmentManager());
                    kmlFileSelectorDialog = null;
                }
            } catch (Exception e) {
                // Failure to start a picker shows a toast.
                try {
                    Toast.makeText(this, R.string.label_connection_not_connected,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                }
            }

        }
    }

    /**
     * Show the feature whose id is the view tag on the map.
     */
    public void onGroupShowInOnMapClick(View view) {
        // The view tag holds the feature id; the list is reloaded after the change.
        if (view != null) {
            Long featureId = (Long) view.getTag();
            if (featureId != null) {
                kmlHelper.showFeatureOnMap(featureId);
                updateWaypointDataList();
            }
        }
    }

    /**
     * Show the placemark whose id is the view tag on the map.
     */
    public void onPlacemarkShowInOnMapClick(View view) {

        // The view tag holds the placemark id.
        if (view != null) {
            Long placemarkId = (Long) view.getTag();
            if (placemarkId != null) {
                kmlHelper.showPlacenarkOnMap(placemarkId);
                updateWaypointDataList();
            }
        }
    }

    @Override
    public void onKMLFileSeleted(List<Uri> fileUri) {
        // One URI opens alone; any other count takes the multi-file path, which returns at once
        // for an empty list.
        if (fileUri.size() == 1) {
            loadKML2MapFromFile(new FileOpen(this, fileUri.get(0)), false);
        } else {
            final List<FileOpen> fileOpens = new ArrayList<FileOpen>();

            for (Uri filePath : fileUri) {
                fileOpens.add(new FileOpen(this, filePath));
            }

            loadKML2MapFromFile(fileOpens);
        }
        if (kmlFileSelectorDialog != null) {
            kmlFileSelectorDialog.close(getSupportFragmentManager());
            kmlFileSelectorDialog = null;
        }
    }

    @Override
    public void onKMLFileCancel() {
        if (kmlFileSelectorDialog != null) {
            kmlFileSelectorDialog.close(getSupportFragmentManager());
            kmlFileSelectorDialog = null;
        }
    }

    /**
     * Shares a placemark, honouring a remembered picture choice or asking with a checkbox dialog.
     */
    private void sharePlacemark(Cursor data) {
        if (UserData.getSettingBoolean(setting, "pref_share_placemark_pictures_saved", false)) {
            sharePlacemarkIntent(data, UserData.getSettingBoolean(setting, "pref_share_placemark_pictures", false));
        } else {
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View checkBoxLayout = inflater.inflate(R.layout.check_box_custom, null);
                View customHeader = inflater.inflate(R.layout.dialog_title, null);
                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                if (checkBoxLayout == null) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setCustomTitle(customHeader);

                alertTitle.setText(R.string.share_dialog_title);
                builder.setView(checkBoxLayout);

                final CheckBoxPlus cb = (CheckBoxPlus) checkBoxLayout.findViewById(R.id.check_box);
                cb.setChecked(false);

                builder.setCancelable(true);

                builder.setNeutralButton(R.string.set_yes_allaways,
                        new SharePlacemarkNeutralListener(this, cb, data));

                builder.setPositiveButton(R.string.button_share, new SharePlacemarkPositiveListener(this, data, cb));
                builder.setNegativeButton(R.string.button_cancel, new SharePlacemarkCancelListener(this, data));
                builder.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds and sends the share intent for one placemark; the cursor is closed in every case, so
     * callers must not use it afterwards.
     */
    private void sharePlacemarkIntent(Cursor data, boolean shareImages) {
        try {
            Intent shareIntent;

            try {
                Uri kmlFileUri = null;

                StringBuilder builder = new StringBuilder();
                // Type 1 is a point, shared as coordinate text; types 2, 3, 4 and 5 are shared as
                // a generated KML file.
                Integer geometryType = data.getInt(data.getColumnIndex("pla_waypoint_type"));

                if (geometryType == 1) {
                    Double lat = data.getDouble(data.getColumnIndex("pla_latitude"));
                    Double lng = data.getDouble(data.getColumnIndex("pla_longitude"));

                    // Only include the selected coordinate format
                    if (mapProjection != null) {

                        // UTM is computed by CoordinateConversion to include zone and hemisphere;
                        // other projections print X and Y.
                        if(mapProjection instanceof UTM_WGS84){
                            UTMPoint utmPoint = new CoordinateConversion().latLon2UTM(lat, lng);
                            builder.append(getString(R.string.coord_easting));
                            builder.append(": ");
                            builder.append(utmPoint.east);
                            builder.append("; ");

                            builder.append(getString(R.string.coord_northing));
                            builder.append(": ");
                            builder.append(utmPoint.north);
                            builder.append("; ");

                            builder.append(getString(R.string.coord_zone));
                            builder.append(": ");
                            builder.append(utmPoint.zone);
                            builder.append("\n");

                            builder.append(getString(R.string.coord_hemisphere));
                            builder.append(": ");
                            builder.append(utmPoint.hemisphere);
                            builder.append("\n");
                        } else {
                            // fromWgs84 takes longitude first, then latitude.
                            MapPos mapPos = mapProjection.fromWgs84(lng, lat);
                            builder.append("X: ");
                            builder.append(mapPos.x);
                            builder.append("; ");

                            builder.append("Y: ");
                            builder.append(mapPos.y);
                            builder.append('\n');
                        }

                    } else {

                        // No projection: plain latitude and longitude.
                        builder.append(getString(R.string.coord_latitude));
                        builder.append(": ");
                        builder.append(lat);
                        builder.append("; ");

                        builder.append(getString(R.string.coord_longitude));
                        builder.append(": ");
                        builder.append(lng);
                        builder.append('\n');
                    }

                } else if (geometryType == 2
                        || geometryType == 5
                        || geometryType == 3
                        || geometryType == 4) {

                    // Writes the shape to its own KML file in storage and shares its file URI.
                    File placemarkFile = PlacemarkUtils.createKmlFromPlacemark(kmlHelper.getWritableDatabase(), data, storedPath);
                    kmlFileUri = Uri.fromFile(placemarkFile);
                }

                // Optional fields are appended only when not null.
                if (!data.isNull(data.getColumnIndex("pla_address"))) {
                    // address
                    builder.append(getString(R.string.set_address));
                    builder.append(": ");
                    builder.append(data.getString(data.getColumnIndex("pla_address")));
                    builder.append('\n');
                }

                if (!data.isNull(data.getColumnIndex("pla_phoneNumber"))) {
                    builder.append(getString(R.string.set_phone_number));
                    builder.append(": ");
                    builder.append(data.getString(data.getColumnIndex("pla_phoneNumber")));
                    builder.append('\n');
                }

                if (!data.isNull(data.getColumnIndex("pla_link"))) {
                    builder.append(getString(R.string.set_link));
                    builder.append(": ");
                    builder.append(data.getString(data.getColumnIndex("pla_link")));
                    builder.append('\n');
                }

                if (!data.isNull(data.getColumnIndex("pla_description"))) {
                    builder.append(getString(R.string.set_description));
                    builder.append(": ");
                    builder.append(data.getString(data.getColumnIndex("pla_description")));
                    builder.append('\n');
                }

                ArrayList<Uri> fileUris = new ArrayList<Uri>();

                // Get multiple pictures
                if (shareImages && !data.isNull(data.getColumnIndex("pla_pictures"))) {
                    String picturesUri = data.getString(data.getColumnIndex("pla_pictures"));
                    String picturesArr[] = picturesUri.split("\\|\\|");

                    for (String picture : picturesArr) {
                        try {
                            if (!picture.equals("")) {
                                fileUris.add(Uri.parse(picture));
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // add pictures
                shareIntent = new Intent();
                if (fileUris.size() > 0) {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    if (kmlFileUri != null) { // KML file goes first
                        fileUris.add(0, kmlFileUri);
                    }
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                    shareIntent.setType("image/*");

                } else {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    if (kmlFileUri != null) {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, kmlFileUri);
                    }
                    shareIntent.setType("text/plain");
                }

                // Description / subject

                if (!data.isNull(data.getColumnIndex("pla_name"))) {
                    // PlacemarkFile Title
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, data.getString(data.getColumnIndex("pla_name")));
                }

                // The built text always goes in as the body, even when empty.
                shareIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());

            } catch (Exception e) {
                // A failure while building stops the share; the finally block still closes the
                // cursor.
                return;
            }

            try {
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.menu_share_file)));
            } catch (Exception e) {
            }
        } finally {
            data.close();
        }
    }

    /**
     * Move is a copy followed by removing the source placemark; a plain copy only reloads the
     * list.
     */
    @Override
    public void onCopyCompleted(Long copyPlacemarkId, boolean isMove) {
        if (isMove) {
            removePlacemark(copyPlacemarkId);
        } else { //Only copy placemark to other File open
            requestUpdateDataListWithoutMap();
            updateKmlStatusIcon();
        }

        if (copyPlacemarkDialog != null) {
            copyPlacemarkDialog.close();
            copyPlacemarkDialog = null;
        }
    }

    @Override
    public void onCopyCancel() {

        if (copyPlacemarkDialog != null) {
            copyPlacemarkDialog.close();
            copyPlacemarkDialog = null;
        }
    }

    /**
     * Cycles the list order DISTANCE_ASC, DISTANCE_DESC, ALPHABE_ASC, ALPHABE_DESC, ORIGIN and
     * back, saves it and resorts the list.
     */
    public void onChangeOrderClick(View view){
        if (view != null) {
            ImageView imageView = (ImageView) view;
            switch (placemarkOrderBy) {
                case DISTANCE_ASC:
                    placemarkOrderBy = ORDER_BY.DISTANCE_DESC;
                    imageView.setImageResource(R.drawable.ic_sort_distance_desc);
                    break;
                case DISTANCE_DESC:
                    placemarkOrderBy = ORDER_BY.ALPHABE_ASC;
                    imageView.setImageResource(R.drawable.ic_sort_aplhabet_asc);
                    break;
                case ALPHABE_ASC:
                    placemarkOrderBy = ORDER_BY.ALPHABE_DESC;
                    imageView.setImageResource(R.drawable.ic_sort_alphabet_desc);
                    break;
                case ALPHABE_DESC:
                    placemarkOrderBy = ORDER_BY.ORIGIN;
                    imageView.setImageResource(R.drawable.ic_sort_origin);
                    break;
                case ORIGIN:
                    placemarkOrderBy = ORDER_BY.DISTANCE_ASC;
                    imageView.setImageResource(R.drawable.ic_sort_distance_asc);
                    break;
                default:
                    break;
            }
            UserData.setSettingOrderBy(setting, placemarkOrderBy);

            placemarkListAdapter.setOrderBy(placemarkOrderBy);
            placemarkListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the list header icon from the current order.
     */
    private void updateOrderIcon() {
        if (orderByIcon != null) {
            switch (placemarkOrderBy) {
                case DISTANCE_ASC:
                    orderByIcon.setImageResource(R.drawable.ic_sort_distance_asc);
                    break;
                case DISTANCE_DESC:
                    orderByIcon.setImageResource(R.drawable.ic_sort_distance_desc);
                    break;
                case ALPHABE_ASC:
                    orderByIcon.setImageResource(R.drawable.ic_sort_aplhabet_asc);
                    break;
                case ALPHABE_DESC:
                    orderByIcon.setImageResource(R.drawable.ic_sort_alphabet_desc);
                    break;
                case ORIGIN:
                    orderByIcon.setImageResource(R.drawable.ic_sort_origin);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A pin icon next to a point was clicked, show the ColorPicker
     */
    public void onPinIconClick(View view) {
        // The pin's tag holds the placemark id; -1 file and group ids mean the colour targets that
        // placemark.
        if (view != null) {
            Long placemarkId = (Long) view.getTag();
            if (placemarkId != null) {
                showColorPicker(-1, -1, placemarkId);
            }
        }
    }

    /**
     * Android 12 and later refuse GpsStatus listeners (addGpsStatusListener throws there), so
     * there is nothing to remove either.
     */
    private void removeGpsStatusListener() {
        try {
            locationManager.removeGpsStatusListener(gpsStatusListener);
        } catch (UnsupportedOperationException e) {
        }
    }

    /**
     * The placemark editor's colour swatch: the picker opens for the edited placemark.
     */
    public void showColorPickerDialog(int color) {
        // Colour picker for the placemark open in the editor; nothing happens without one.
        Long placemarkId = waypointEditorLayout.getPlacemarkId();
        if (placemarkId != null) {
            showColorPicker(-1, -1, placemarkId);
        }
    }

    /**
     * Colour picker for a placemark or for a whole file or group; the three ids go to
     * ColorChangedListener2.
     */
    private void showColorPicker(final long fileOpenId, final long groupId, final long placemarkId) {

        try {
            if (bottomSlidingDrawer != null && bottomSlidingDrawer.isPaneVisible()) {
                bottomSlidingDrawer.hidePane();
            }
            // Starts from the default pin colour, replaced by the placemark's own colour when a
            // placemark id is given.
            int defaultColor = setting.getInt("pref_default_pin_color", ContextCompat.getColor(this, R.color.colorAccent));
            if (placemarkId > 0) {
                if (kmlHelper == null) {
                    kmlHelper = new KMLHelper(this);
                }

                defaultColor = kmlHelper.getPlacemarkColor(placemarkId, defaultColor);
            }

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                    CoreMapActivity.this, defaultColor);

            colorPickerDialog.setCancelable(true);

            colorPickerDialog.setOnColorChangedListener(new ColorChangedListener2(this, placemarkId, fileOpenId, groupId));
            colorPickerDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Icon grid picker for a placemark, file or group, tinted with the current colour.
     */
    private void showIconPicker(long fileOpenId, long groupId, long placemarkId) {
        try {
            if (bottomSlidingDrawer != null && bottomSlidingDrawer.isPaneVisible()) {
                bottomSlidingDrawer.hidePane();
            }

            int selectedIconColor = ContextCompat.getColor(this, R.color.marker_selected_color);
            int defaultColor = setting.getInt("pref_default_pin_color", ContextCompat.getColor(this, R.color.colorAccent));

            if (placemarkId > 0) {
                if (kmlHelper == null) {
                    kmlHelper = new KMLHelper(this);
                }
                defaultColor = kmlHelper.getPlacemarkColor(placemarkId, defaultColor);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.menu_select_marker);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.waypoint_icon_grid, null);
            builder.setView(layout);

            GridView grid = (GridView) layout.findViewById(R.id.grid);
            View resetColorView = layout.findViewById(R.id.reset_color);

            // The reset-colour control appears only when custom icons are enabled.
            if (setting.getBoolean("pref_customize_icons", false)) {
                resetColorView.setVisibility(View.VISIBLE);
            } else {
                resetColorView.setVisibility(View.GONE);
            }

            // The shared adapter is recoloured each time: selected colour plus the placemark or
            // default colour.
            waypointIconAdapter.updateColor(selectedIconColor, defaultColor);
            waypointIconAdapter.notifyDataSetChanged();
            grid.setAdapter(waypointIconAdapter);

            builder.setCancelable(true);
            // Item and cancel listeners need the dialog to close it, so they are set after show.
            final AlertDialog dialog = builder.show();

            grid.setOnItemClickListener(new IconItemClickListener(this, placemarkId, fileOpenId, groupId, dialog));

            layout.findViewById(R.id.cancel_button).setOnClickListener(new IconDialogCloseListener(this, dialog));
        } catch (Exception e) {
        }
    }

    /**
     * Set the top margin of the current location button
     */
    public static void setCurrentPosMargin(CoreMapActivity aActivity, int dimenId) {
        // Moves the current-position button to the top margin of the given dimension.
        if (aActivity.mapCurrentPosImg != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aActivity.mapCurrentPosImg.getLayoutParams();
            layoutParams.topMargin = aActivity.getResources().getDimensionPixelSize(dimenId);
            aActivity.mapCurrentPosImg.setLayoutParams(layoutParams);
        }
    }

    /**
     * Handles each new location: hides the warning, stores it, feeds the log and list, detects
     * movement, follows the position and plays the proximity sound.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Hide the warning message
        if (noLocationView != null && noLocationView.getVisibility() != View.GONE) {
            noLocationView.setVisibility(View.GONE);
        }

        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Shared with other screens through UserData.
        UserData.setCurrentLocation(location);

        // A recording log takes the point if its accuracy passes MIN_GPS_ACCURACY or the log's
        // minimum distance, and following is turned on.
        if (gpsLogging != null && gpsLogging.getStatus() == 1) { // recording
            if (location.getAccuracy() <= MIN_GPS_ACCURACY || location.getAccuracy() <= gpsLogging.getMinDistance()) {
                gpsLogging.addPoint(new LatLng(location.getLatitude(), location.getLongitude()));

                startFollowCurrentPosition();
            }
        }

        if (placemarkListAdapter != null) {
            placemarkListAdapter.setCurrentLocation(location);
        }

        if (lastLocation != null) {
            // Movement above 1 m updates search bias and becomes the new reference.
            if (lastLocation.distanceTo(location) > 1) { //Check if user is moving
                iAmMoving(); // I'm moving
                lastLocation = location;
            }

            // Follows only while the editor panel is neither expanded nor anchored, so the map
            // does not shift under an open editor.
            if (crosshairFollowCurrentPos) {
                if (mapFragment != null && !bottomSlidingDrawer.isExpanded() && !bottomSlidingDrawer.isAnchored()) {
                    mapFragment.moveCamera(currentLatLng);
                }
            }
        } else {
            // First location: store it and run onLocationDetected.
            lastLocation = location; // From null value
            onLocationDetected();
        }

        //Check value in setting
        if (setting != null
                && setting.getBoolean("pref_sound_when_closer_pin", false)
                && Calendar.getInstance().getTimeInMillis() - lastSoundTime > 30000 //every 30s
                && currentLatLng != null) {
            if (kmlHelper == null) {
                kmlHelper = new KMLHelper(this);
            }

            if (kmlHelper.hasPlacemarkNearBy(currentLatLng.latitude, currentLatLng.longitude, 50.0)) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(this, notification);
                    r.play();
                } catch (Exception e) {
                }

                lastSoundTime = Calendar.getInstance().getTimeInMillis();
            }
        }
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     */
    protected void showGPSSettingsAlert() {

        // Dialog offering location settings when no provider is on; its listeners open settings or
        // cancel.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            View customHeader = View.inflate(this, R.layout.dialog_title, null);

            TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

            alertDialog.setCustomTitle(customHeader);
            alertTitle.setText(R.string.label_gps_settings);

            // Setting Dialog Message
            alertDialog.setMessage(R.string.label_gps_enable);

            // On pressing Settings button
            alertDialog.setPositiveButton(R.string.thirty_minute,
                    new OpenLocationSettingsListener(this));

            // on pressing cancel button
            alertDialog.setNegativeButton(R.string.button_cancel,
                    new GpsAlertCancelListener(this));
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * After connecting, pushes the last known location at once and registers for updates, when
     * permission allows.
     */
    @Override
    public void onConnected(Bundle dataBundle) {

        if (requestUpdateLocation) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                onLocationChanged(location);
            }

            // Registration happens only with Play services available; LocationRequestCallback
            // receives the registration result.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
                            .setResultCallback(new LocationRequestCallback(this));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the resolution flag across recreation.
        outState.putBoolean(STATE_RESOLVING_ERROR, resolvingError);
        super.onSaveInstanceState(outState);
    }

    /**
     * Dispatches results: Play services resolution, three image picks, map capture and the
     * external file picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful resolution, reconnects unless already connecting or connected.
        if (requestCode == REQUEST_RESOLVE_ERROR) { // handle activity result for Google play services
            resolvingError = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == pickWaypointImageRequest) {//Add picture to waypoint
            // A gallery pick returns a data URI; a camera writing to EXTRA_OUTPUT returns none, so
            // the prepared camera URI is used.
            Uri selectedImageUri = null;
            if (data != null && data.getData() != null) {
                selectedImageUri = data.getData();
            } else {
                selectedImageUri = cameraImageUri;
            }

            if (selectedImageUri != null) {
                // The image is copied into the images folder and attached only while the editor is
                // visible.
                File imageFile = Utils.copyImageFile(this, selectedImageUri, Default.STORE_PATH + "images/");
                if (imageFile != null && imageFile.exists()) {
                    if (waypointEditorLayout != null && waypointEditorLayout.getVisibility() != View.GONE) {
                        waypointEditorLayout.addPicture(Uri.fromFile(imageFile));
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == placemarkImageRequest) {//Add picture to GPS logging
            Uri selectedImageUri = null;
            if (data != null && data.getData() != null) {
                selectedImageUri = data.getData();
            } else {
                selectedImageUri = cameraImageUri;
            }

            // Same source rules, attached to the GPS log being recorded.
            if (selectedImageUri != null && gpsLogging != null) {
                File imageFile = Utils.copyImageFile(this, selectedImageUri, Default.STORE_PATH + "images/");
                if (imageFile != null && imageFile.exists()) {
                    gpsLogging.addPicture(Uri.fromFile(imageFile));
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == customIconRequest) {//Add custom icon
            Uri selectedImageUri = null;
            if (data != null && data.getData() != null) {
                selectedImageUri = data.getData();
            } else {
                selectedImageUri = cameraImageUri;
            }

            if (selectedImageUri != null) {
                // Custom icons are copied into the folder from pref_custom_icons_stored, then icon
                // lists refresh.
                Utils.copyImageFile(
                        this
                        , selectedImageUri
                        , setting.getString("pref_custom_icons_stored", Default.STORE_PATH + "icons/")
                );

                if (waypointEditorLayout != null && waypointEditorLayout.getVisibility() != View.GONE) {
                    waypointEditorLayout.refreshIconsList();
                }
                if (waypointIconAdapter != null) {
                    waypointIconAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == mapCaptureRequest && mapFragment != null) {

            // Map capture: the picture goes to the edited placemark, to a placemark at the map
            // centre, or to a new point there.
            Double[] centerPoint = mapFragment.getCenterPoint();

            // Create and append picture URI here
            File imageFile = Utils.copyImageFile(this, cameraImageUri, Default.STORE_PATH + "images/");
            if (imageFile != null && imageFile.exists()) {
                // An expanded or anchored editor gets the picture and is expanded.
                if (bottomSlidingDrawer != null && bottomSlidingDrawer.isPaneVisible()
                        && (bottomSlidingDrawer.isExpanded() || bottomSlidingDrawer.isAnchored())) {
                    // Add to the placemark being edited
                    if (waypointEditorLayout != null && waypointEditorLayout.getVisibility() != View.GONE) {
                        waypointEditorLayout.addPicture(Uri.fromFile(imageFile));
                        bottomSlidingDrawer.expandPane();
                    }
                } else {
                    if (kmlHelper == null) {
                        kmlHelper = new KMLHelper(this);
                    }
                    // A placemark found at the centre is opened, given the picture and saved.
                    Cursor placemark = kmlHelper.findPlacemark(centerPoint[0], centerPoint[1]);
                    // Open existing placemark
                    if (placemark != null && placemark.getCount() > 0) {
                        showPlacemarkEditor(placemark);

                        if (waypointEditorLayout != null && waypointEditorLayout.getVisibility() != View.GONE) {
                            waypointEditorLayout.addPicture(Uri.fromFile(imageFile));
                            waypointEditorLayout.savePlaceMark();
                        }
                    } else {

                        // Otherwise a new point is made at the centre named by
                        // getWaypointName(true), with the picture and default colour.
                        String pictures = Uri.fromFile(imageFile).toString();
                        double lat = centerPoint[0];
                        double lng = centerPoint[1];

                        final ContentValues initValues = new ContentValues();
                        initValues.put("pla_latitude", lat);
                        initValues.put("pla_longitude", lng);
                        initValues.put("pla_waypoint_type", 1);
                        initValues.put("pla_name", getWaypointName(true));

                        initValues.put("pla_pictures", pictures);

                        initValues.put("pla_stype_icon_color", defaultPinColor);

                        initValues.put("pla_stype_icon_href", getString(R.string.pin_image));

                        insertPlacemark(initValues);
                    }
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // This is called if the user has successfully chosen a file to open (Intent)
            if (data != null && data.getData() != null) {
                try {

                    Uri kmlUri = data.getData();

                    // Keeps read and write access to the picked document across restarts; only the
                    // flags granted in the result are requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        int takeFlags =
                                data.getFlags()
                                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(kmlUri, takeFlags);
                    }

                    loadKML2MapFromFile(new FileOpen(this, kmlUri), false);
                } catch (Exception e) {
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Tries Play services resolution once; without a resolution shows the error dialog.
     * resolvingError stops repeats until the result or dialog dismissal resets it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */

        try {
            if (resolvingError) {
                // Already attempting to resolve an error.
                return;
            } else if (result.hasResolution()) {
                try { //
                    resolvingError = true;
                    // The result returns to onActivityResult with REQUEST_RESOLVE_ERROR.
                    result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    googleApiClient.connect();
                }

            } else {
                int errorCode = result.getErrorCode();
                try {
                    ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("dialog_error", errorCode);
                    dialogFragment.setArguments(args);
                    dialogFragment.show(getSupportFragmentManager(), "errordialog");
                } catch (Exception e) {
                    // Ignore already added
                }

                // Stays true while the error dialog shows; onDialogDismissed resets it.
                resolvingError = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConnectionSuspended(int arg0) {
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Fragments need a public empty constructor so the system can recreate them.
         */
        public ErrorDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = getArguments().getInt("dialog_error");
            // Play services builds the error dialog; a resolution it starts returns with
            // REQUEST_RESOLVE_ERROR.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            ((CoreMapActivity) getActivity()).onDialogDismissed();
        }
    }

    /* Called from ErrorDialogFragment when the dialog is dismissed. */
    public void onDialogDismissed() {
        // Lets later connection failures be handled again.
        resolvingError = false;
    }

    /**
     * Handles a new intent: shared text is geocoded and marked with a temporary marker, then
     * handleIntent opens any file or link in it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Stored so getIntent below and handleIntent see the new intent.
        setIntent(intent);

        // Close sliding panel
        if (bottomSlidingDrawer != null && bottomSlidingDrawer.isPaneVisible()) {
            // A null cursor closes the editor panel.
            showPlacemarkEditor((Cursor) null);
        }

        // Get intent, action and MIME type
        Intent getIntent = getIntent();

        if (getIntent != null) {

            String action = getIntent.getAction();

            if (action != null && Intent.ACTION_SEND.equals(action)) {
                // Handle action send text search
                // and add a temp marker to the map

                String sharedText = getIntent.getStringExtra(Intent.EXTRA_TEXT);
                Address address = null;
                String queryAddress = null;

                if (sharedText != null) {
                    // All words except the last become the query; "Main Street 5 Springfield
                    // extra" gives "Main Street 5 Springfield " and a single-word text gives an
                    // empty query.
                    String sResult[] = sharedText.split(" ");
                    String query = "";

                    try {
                        System.out.println("action send received ");
                        for (int i = 0; i < sResult.length - 1; i++) { //split by space
                            query = query + sResult[i] + " ";
                        }
                        query.replace("\n", "");

                        System.out.println("S:" + query);
                        queryAddress = query.toString();

                        Geocoder geocoder = new Geocoder(this, locale);

                        // Up to 5 candidates are fetched and the first taken; an empty list throws
                        // in get and the catch leaves no address.
                        List<Address> addressList = geocoder.getFromLocationName(query,
                                5);

                        if (addressList != null) {
                            address = addressList.get(0);
                            System.out.println("Address: " + address);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        address = null;
                    }
                }

                if (address != null) {
                    try {
                        double pointLatitude = address.getLatitude();
                        double pointLongitude = address.getLongitude();
                        // Moves without animation, zooming when automaticZoom is on, and replaces
                        // any previous temporary marker.
                        mapFragment.moveCameraNoAnimate(pointLatitude, pointLongitude, automaticZoom);

                        if (tempMarker != null) {
                            tempMarker.remove();
                            tempMarker = null;
                        }

                        tempMarker = mapFragment.addTempMarker(pointLatitude, pointLongitude, queryAddress);

                        kmlHelper.findPlacemark(pointLatitude, pointLongitude);
                    } catch (Exception e) {
                    }
                }

            } else {
                System.out.println("Action type:" + action);
            }
        } else {
            System.out.println("No intent received");
        }

        // Runs for every new intent, including shared text.
        handleIntent(getIntent());
        super.onNewIntent(intent);
    }

    /**
     * Opens a file or link from a SEND, VIEW or OPEN_DOCUMENT intent; all errors are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (action != null && (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)
                        || Intent.ACTION_OPEN_DOCUMENT.equals(action))) {

                    // A stream extra wins over the data URI; it is removed after reading so the
                    // same intent is not opened twice.
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    intent.removeExtra(Intent.EXTRA_STREAM);
                    if (uri == null) {
                        uri = intent.getData();
                    }

                    if (uri == null) {
                        return;
                    }

                    String scheme = uri.getScheme();
                    if (scheme != null) {
                        stopFollowCurrentPosition();

                        // Web and FTP links are downloaded and opened with zoom.
                        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("ftp")) {
                            loadKMLLink(scheme + ":" + uri.getEncodedSchemeSpecificPart(), true);
                            return;
                        } else if (scheme.equals("file")) {
                            File kmlFile = new File(uri.getPath());
                            if (kmlFile.exists()) {
                                if (!setting.getBoolean("pref_keep_opened_kml", true)) {
                                    clearKMLInDB();
                                }

                                loadKML2MapFromFile(new FileOpen(kmlFile), false);
                            }
                            return;
                        } else if (scheme.equals("content")) {
                            FileOpen kmlFile = null;
                            String fileName = null;

                            try {
                                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    if (displayNameIndex >= 0) {
                                        fileName = cursor.getString(displayNameIndex);
                                    }
                                }
                            } catch (Exception e) {
                                fileName = null;
                            }

                            if (fileName == null) {
                                fileName = "kml_" + String.valueOf(Calendar.getInstance().getTimeInMillis())
                                        + ".kml";
                            } else {
                                // Keep only the last path segment so the copy stays inside storedPath
                                fileName = new File(fileName).getName();
                            }

                            File toFile = new File(storedPath + "/" + fileName);
                            // Name clashes get a counter before the extension: "track.kml" becomes
                            // "track_1.kml", then "track_2.kml"; a name without a dot gets
                            // "track_1".
                            if (toFile.exists()) {

                                String extension = "";

                                if (fileName.contains(".")) {
                                    extension = fileName.substring(fileName.lastIndexOf('.'));
                                    fileName = fileName.substring(0, fileName.lastIndexOf('.'));
                                }

                                int index = 0; // Auto rename filename when duplicate
                                while (toFile.exists()) {
                                    index++;
                                    toFile = new File(String.format("%s/%s_%s%s", storedPath, fileName, index, extension));
                                }
                            }

                            try {
                                // Copies in 1024-byte chunks; the FileOpen is made only when a
                                // stream could be opened.
                                InputStream in = getContentResolver().openInputStream(uri);
                                if (in != null) {
                                    OutputStream out = new FileOutputStream(toFile);

                                    // Transfer bytes from in to out
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    in.close();
                                    out.flush();
                                    out.close();

                                    kmlFile = new FileOpen(toFile);
                                }
                            } catch (Exception e) {
                            }

                            if (kmlFile != null) {
                                if (!setting.getBoolean("pref_keep_opened_kml", true)) {
                                    clearKMLInDB();
                                }

                                loadKML2MapFromFile(kmlFile, false);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Screen size and panel peek height are recomputed after rotation or resize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Recalculate
        detectScreenSize();
        panelPeekHeight = ((double) SCREENHEIGHT) * 0.3F;
    }

    /**
     * With the Google Maps app installed, configures the map fragment with the cached settings and
     * starts following; otherwise shows a message dialog.
     */
    protected void setUpMap() {
        boolean isGoogleMapsInstalled = isGoogleMapsInstalled();

        if (isGoogleMapsInstalled) {
            mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

            mapFragment.setMapType(UserData.currentMapType);
            mapFragment.setMapActionCallback(mapActionCallback);
            mapFragment.setDefaultColor(defaultPinColor);
            mapFragment.setDefaultIcon(defaultPinIcon);
            mapFragment.setShowPinOnPath(showPinsOnPaths);
            mapFragment.setShowLabelPolygon(showPolygonLabel);
            mapFragment.setMaximumShapes(maximumShapes);
            mapFragment.setOnMoveByTouchListener(new MoveByTouchListener(this));

            mapFragment.setWmsLoadingView(loadingView);

            // Following starts with the map so the first location centres it.
            startFollowCurrentPosition();
        } else {
            try {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        this);
                dialogBuilder.setMessage(R.string.nomapsapps);
                dialogBuilder.setCancelable(true);
                AlertDialog dialogSettings = dialogBuilder
                        .create();

                dialogSettings.show();

                dialogSettings
                        .setOnCancelListener(new MapDialogCancelListener(this));

                dialogSettings.setOnDismissListener(new MapDialogDismissListener(this));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Looks up the Google Maps app package; the lookup throws when it is absent, giving false.
     */
    public boolean isGoogleMapsInstalled() {
        try {
            getPackageManager()
                    .getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a default placemark name: label, space, and one more than the count of placemarks in
     * the active file. With label "Waypoint" and 7 placemarks it gives "Waypoint 8"; without an
     * active file the number is 1, and an empty label returns an empty name.
     */
    private String getWaypointName(boolean isImageAppend) {
        String defWaypointName = "";

        // Camera captures use the image label; others use the default name setting, trimmed.
        if (isImageAppend) {
            defWaypointName = getString(R.string.set_image);
        } else {
            defWaypointName = UserData.getSettingString(setting, "pref_default_waypoint_name", getString(R.string.set_default_waypoint_name)).trim();
        }
        int placemarkNr = 0;

        if (!defWaypointName.equals("")) {

            if (kmlHelper == null) {
                kmlHelper = new KMLHelper(this);
            }

            long fileOpenId = kmlHelper.getFileHasActiveFeature();
            if (fileOpenId > 0) {
                placemarkNr = kmlHelper.getNumOfPlacemark(fileOpenId);
            }
            placemarkNr++;

            defWaypointName += " " + String.valueOf(placemarkNr);
        }

        return defWaypointName;
    }

	/*
	 * Zoom in
	 */
    public void onZoominClick(View v) {
        // Zoom buttons do nothing before the map exists.
        if (mapFragment != null) {
            mapFragment.zoomIn();
        }
	}

	/*
	 * Zoom out
	 */
    public void onZoomoutClick(View v) {
        if (mapFragment != null) {
            mapFragment.zoomOut();
        }
	}

    /**
     * Short toast that no camera is available.
     */
    private void showCameraUnavailable() {
        try {
            Toast.makeText(getApplicationContext(), R.string.error_no_camera,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Prepares a camera output file and starts a picker: the gallery with camera apps as extra
     * choices, or the camera alone when no gallery app exists.
     */
    private void launchImagePicker() {
        Intent chooseIntent = null;

        try {
            // Camera output goes to a "mapin" folder on external storage, named by the current
            // time in ms with .jpg.
            String pathName = Environment.getExternalStorageDirectory() + File.separator + "mapin" + File.separator;
            File file = new File(pathName);
            file.mkdirs();

            String fileName = String.valueOf(Calendar.getInstance()
                    .getTimeInMillis()) + ".jpg";

            cameraImageUri = Uri.fromFile(new File(file, fileName));

            PackageManager packageManager = getPackageManager();

            // Get Gallery Picker
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");

            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);

            // Use the camera only if there is no gallery
            if (listGallery.size() <= 0) {

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                try {
                    startActivityForResult(Intent.createChooser(cameraIntent, "Select Picture"), pickWaypointImageRequest);
                } catch (Exception e) {
                    showCameraUnavailable();
                }
                return;
            }

            List<Intent> listTakePicture = new ArrayList<Intent>();

            // Get listTakePicture
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Each camera app gets its own intent aimed at its component, with the same output
            // URI.
            for (ResolveInfo res : packageManager.queryIntentActivities(cameraIntent, 0)) {
                if (res.activityInfo != null) {
                    final String packageName = res.activityInfo.packageName;
                    Intent intent = new Intent(cameraIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    listTakePicture.add(intent);
                }
            }

            Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Picture");

            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    listTakePicture.toArray(new Parcelable[listTakePicture.size()])
            );

            chooseIntent = chooserIntent;
        } catch (Exception e) {
            return;
        }


        try {
            // The result arrives as pickWaypointImageRequest.
            startActivityForResult(chooseIntent, pickWaypointImageRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Picks an image for the edited placemark, asking for the camera permission first when needed.
     */
    public void onPickAnImageClick(View view) {
        if (view != null) {
            if (hasCameraPermission()) {
                launchImagePicker();
            } else {
                pendingPermissionAction = new PermissionPickImageCallback(this);
                requestCameraPermission();
            }
        }
    }

    /**
     * File selector for custom icons limited to png, jpg and svg; an earlier selector is closed
     * first.
     */
    public void onPickAnCustomIconClick(View view) {
        try {
            if (customIconDialog != null) {
                customIconDialog.close();
                customIconDialog = null;
            }

            customIconDialog = FileSelectorDialog.install(getSupportFragmentManager(), new CustomIconSelectedListener2(this));
            customIconDialog.setFileTypes(new String[]{"png", "jpg", "svg"});
            customIconDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Inserts a placemark in the background; the temporary marker and move overlay go away first.
     * Nothing happens without the editor panel.
     */
    private void insertPlacemark(final ContentValues values) {
        if (waypointEditorLayout != null) {

            if (tempMarker != null) {
                tempMarker.remove();
                tempMarker = null;
            }

            if (kmlHelper == null) {
                kmlHelper = new KMLHelper(this);
            }

            placemarkMove.hide();
            new InsertPlacemarkTask(this, this, values).execute();
        }
    }

    /**
     * New point placemark with default colour and icon.
     */
    private void addWaypoint(String waypointName, double waypointLatitude, double waypointLongitude) {

        final ContentValues initValues = new ContentValues();

        initValues.put("pla_latitude", waypointLatitude);
        initValues.put("pla_longitude", waypointLongitude);
        initValues.put("pla_waypoint_type", 1);
        initValues.put("pla_name", waypointName);

        // default marker color
        initValues.put("pla_stype_icon_color", defaultPinColor);
        // default marker icon
        initValues.put("pla_stype_icon_href", defaultPinIcon);

        insertPlacemark(initValues);
    }

    /**
     * New point from a marker; its snippet may carry a GooglePlace in JSON, which supplies name,
     * address, phone and link, otherwise the marker title is used and the other fields stay null.
     */
    private void addPlacemarkFromMarker(final Marker marker) {
        if (marker != null) {

            final ContentValues initValues = new ContentValues();
            GooglePlace place = null;

            Gson gson = new Gson();
            try {
                place = gson.fromJson(marker.getSnippet(), GooglePlace.class);
            } catch (Exception e) {

            }

            initValues.put("pla_latitude", marker.getPosition().latitude);
            initValues.put("pla_longitude", marker.getPosition().longitude);
            initValues.put("pla_waypoint_type", 1);
            initValues.put("pla_name", place != null ? place.getName() : marker.getTitle());

            // default marker color
            initValues.put("pla_stype_icon_color", defaultPinColor);
            // default marker icon
            initValues.put("pla_stype_icon_href", defaultPinIcon);

            initValues.put("pla_address", place != null ? place.getAddress() : null);
            initValues.put("pla_phoneNumber", place != null ? place.getPhone() : null);
            initValues.put("pla_link", place != null ? place.getUrl() : null);

            insertPlacemark(initValues);
        }
    }

    /**
     * Show detail of Placemark
     */
    private void showPlacemarkEditor(Cursor data) {
        // Opens the editor for a placemark cursor, or closes it for a null or unpositioned cursor.
        System.out.println("Edit startedf");

        if (tempMarker != null) {
            tempMarker.remove();
            tempMarker = null;
        }

        placemarkMove.hide();
        // No row: clear highlight, hide the shape button and panel and stop the compass.
        if (data == null || data.isBeforeFirst() || data.isAfterLast() || data.getCount() <= 0) { // No placemark
            setPlacemarkSelected(0);
            setPlacemarkOverlayVisible(false, null);
            // Hide edit placemark panel

            if (bottomSlidingDrawer != null) {
                bottomSlidingDrawer.hidePane();
            }

            if (waypointEditorLayout != null) {
                waypointEditorLayout.stopCompasSensorReceiver();
            }
        } else {
            Long placemarkId = data.getLong(data.getColumnIndex("_id"));
            // Non-point placemarks get the shape edit button; points do not.
            if (!data.isNull(data.getColumnIndex("pla_waypoint_type")) && data.getInt(data.getColumnIndex("pla_waypoint_type")) == 1) {
                setPlacemarkOverlayVisible(false, null);
            } else {
                setPlacemarkOverlayVisible(true, placemarkId);
            }

            // Bring placemark to center of map
            if (mapFragment != null && !data.isNull(data.getColumnIndex("pla_latitude")) && !data.isNull(data.getColumnIndex("pla_longitude"))) {
                // Centres the map on the placemark when it has coordinates, zooming if set.
                mapFragment.moveCamera(data.getDouble(data.getColumnIndex("pla_latitude")), data.getDouble(data.getColumnIndex("pla_longitude")), automaticZoom);
            }

            setPlacemarkSelected(placemarkId);

            if (waypointEditorLayout != null) {
                // Show edit panel
                waypointEditorLayout.initValues(mapProjection, data);
                waypointEditorLayout.showAsPanel();
            }

            if (bottomSlidingDrawer != null) {
                bottomSlidingDrawer.collapsePane();
            }
        }
	}

    /**
     * Opens the metadata dialog with the editor's extended data once; later clicks are ignored
     * until it closes.
     */
    public void onPlacemarkMetadataClick(final View view) {

        if (metadataDialog == null) {
            try {
                metadataDialog = MetadataDialog.install(getSupportFragmentManager(), kmlHelper, waypointEditorLayout.getExtendedData(), metadataDialogListener);
                metadataDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * First location: centres the map at zoom 17 unless WMS layers are shown or the position is
     * outside the offline map.
     */
    protected void onLocationDetected() {

        if (hasWindowFocus && isScreenOn2() && mapFragment != null) {

            refreshKMLList = false;

            if (currentLatLng != null) {

                // With WMS layers the view stays where it is and following stops.
                if (mapFragment.hasWMSLayers()) {
                    stopFollowCurrentPosition();
                } else {
                    if (UserData.currentMapType == MAP_TYPE.MAPSFORGE) {
                        // Outside the offline map the camera goes to its bounds instead, and
                        // following stops.
                        if (mapFragment.moveOutOfMapBound(currentLatLng)) {
                            mapFragment.moveCamera2OfflineMapBound();
                            stopFollowCurrentPosition();
                            return;
                        }
                    }
                    mapFragment.moveCamera(currentLatLng, 17F);
                }
            }
        }
    }

    //Called when the device is moving and changes more than 1 meter
    protected void iAmMoving() {

        // Moves the search bias to the new position while the app is visible.
        if (hasWindowFocus && isScreenOn2()) {
            placesAdapter.setLatLng(currentLatLng.latitude, currentLatLng.longitude);
            refreshKMLList = false;
        }
    }

    /**
     * @return true if the screen is on
     */
    @SuppressWarnings("deprecation")
    private boolean isScreenOn2() {
        // Uses the older isScreenOn call of PowerManager.
        return ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Remembered for the first-location and movement checks.
        hasWindowFocus = hasFocus;
    }

    /*
     * Press current location control: follow the current position and zoom
     * to it if the map is zoomed out.
     */
    public void onCurrentLocationClick(View view) {
        if (view != null) {
            startFollowCurrentPosition();

            if (mapFragment != null && currentLatLng != null) {
                // Zooms in to 17 when farther out; otherwise keeps the zoom and only recentres.
                if (mapFragment.getZoomLevel() < 17) {
                    mapFragment.moveCamera(currentLatLng, 17F);
                } else {
                    mapFragment.moveCamera(currentLatLng);
                }
            }
        }
    }

    /*
     * Press Add new shape control: show the popup menu
     */
    public void onAddNewShapeClick(View view) {

        // Closes any previous popup so only one is installed.
        clearFocusHeaderSearch();

        closePopupMenu();

        popupMenuDialog = PopupMenuDialog.install(getSupportFragmentManager(), createMenuPermanently, new PopupMenuListener(this), setting);

        popupMenuDialog.show();
    }

    /**
     * Edit Current Placemark and Shape
     */
    public void onHeaderEditClick(View view) {
        // Opens the shape editor for the placemark id in the view tag.
        System.out.println("onHeaderEditClick");

        Long placemarkId = null;
        try {
            if (view.getTag() != null) {
                placemarkId = (Long) view.getTag();
            }
        } catch (Exception e) {
        }

        if (placemarkId != null) {
            openShapeEditor(placemarkId);
        }
	}

    /**
     * Loads an existing shape into a new editor, ending any previous edit or GPS log first.
     */
    private void openShapeEditor(Long placemarkId) {
        if (placemarkId != null) {

            if (shapeEditor != null) {
                shapeEditor.remove();
                shapeEditor = null;
            }

            if (gpsLogging != null) {
                gpsLogging.remove();
                gpsLogging = null;

                if (locationManager != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    removeGpsStatusListener();
                }
            }

            clearFocusHeaderSearch();

            stopFollowCurrentPosition();
            if (!createMenuPermanently) {
                closePopupMenu();
            }

            // Types 2, 3 and 4 can be edited; others do nothing.
            int geometryType = kmlHelper.getPlacemarGeometryType(placemarkId);
            if (geometryType == 3
                    || geometryType == 2
                    || geometryType == 4) {

                shapeEditor = new ShapeEditor(
                        this,
                        mapFragment.getGoogleMap(),
                        markerMove,
                        geometryType,
                        shapeEditorListener
                );

                // The helper fills the editor's points; if it cannot, the editor is discarded.
                if (kmlHelper.getPlacemarPoints(placemarkId, geometryType, shapeEditor)) {
                    setEditingMode(true); //Show edit toolbar
                } else {
                    shapeEditor = null;
                }
            }
        }
    }

    /**
     * Counts all satellites and those used in positioning, e.g. 9 and 6 gives "Satellites: 9,
     * Fixed: 6"; Locale.US keeps Western digits. Hidden without a status.
     */
    private void updateSatelliteInfo() {
        if (gpsStatus != null) {
            satelliteInfoView.setVisibility(View.VISIBLE);
            int maxSatellites = 0;
            int fixedSatellites = 0;

            Iterable<GpsSatellite> gpsSatellites = gpsStatus.getSatellites();
            for (GpsSatellite gpsSatellite : gpsSatellites) {
                if (gpsSatellite.usedInFix()) {
                    fixedSatellites++;
                }
                maxSatellites++;
            }

            satelliteInfoView.setText(
                    String.format(Locale.US, "Satellites: %d, Fixed: %d"
                            , maxSatellites
                            , fixedSatellites));
        } else {
            satelliteInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a point at the map centre, or asks first when an unsaved shape or log exists.
     */
    public void popupItemAddNewPoint() {
        // clearSelection drops tempMarker; the search marker is kept for the check below
        Marker searchMarker = tempMarker;
        //When user already edit placemark
        if (bottomSlidingDrawer.isAnchored() || bottomSlidingDrawer.isExpanded()) {
            // With the editor open, the tap only collapses it.
            bottomSlidingDrawer.collapsePane();
            return;
        } else {
            clearSelection();
        }

        // Exists temp shapeEditor, save it
        if (isSharpEditingMode()) {
            // Message shows save changes for an existing shape, save new shape for a new one, or
            // save GPS log.
            confirmDialog(
                    R.string.questionAddNewPoint
                    , shapeEditor != null ? shapeEditor.getPlacemarkId() != null ? R.string.save_changes : R.string.save_new_shape
                    : R.string.save_gps_logging
                    , new ConfirmNewPointListener(this));
            return;
        }

        setEditingMode(false);
        if (mapFragment != null) {
            Double[] centerPoint = mapFragment.getCenterPoint();

            // Check if exists marker on Middle of the Map
            if (searchMarker != null && SphericalUtil.computeDistanceBetween(
                    searchMarker.getPosition(),
                    new LatLng(centerPoint[0], centerPoint[1])) < 0.5) {
                addPlacemarkFromMarker(searchMarker);
            } else {
                addWaypoint(getWaypointName(false), centerPoint[0], centerPoint[1]);
            }
        }
    }

    /**
     * Map capture: prepares the output file, asks first if an unsaved shape or log exists, then
     * starts the camera.
     */
    public void onHeaderCameraClick() {

        String pathName = Environment.getExternalStorageDirectory() + File.separator + "mapin" + File.separator;
        File file = new File(pathName);
        file.mkdirs();

        String fileName = String.valueOf(Calendar.getInstance()
                .getTimeInMillis()) + ".jpg";
        final File imageFile = new File(file, fileName);
        // Stored before the confirmation so onActivityResult can read the picture back.
        cameraImageUri = Uri.fromFile(imageFile);

        if (isSharpEditingMode()) {
            confirmDialog(
                    R.string.questionAddNewPoint
                    , shapeEditor != null ? shapeEditor.getPlacemarkId() != null ? R.string.save_changes : R.string.save_new_shape
                    : R.string.save_gps_logging
                    , new ConfirmCameraListener(this, imageFile)
            );
            return;
        }

        setEditingMode(false);

        // Result arrives as mapCaptureRequest.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        try {
            startActivityForResult(cameraIntent, mapCaptureRequest);

        } catch (Exception e) {
            try {
                Toast.makeText(this, R.string.error_no_camera, Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Starts a new line editor (geometry 2), asking first when an unsaved edit exists.
     */
    public void popupItemAddNewLine() {

        if (isSharpEditingMode()) {
            confirmDialog(
                    R.string.questionAddNewPoint
                    , shapeEditor != null ? shapeEditor.getPlacemarkId() != null ? R.string.save_changes : R.string.save_new_shape
                    : R.string.save_gps_logging
                    , new ConfirmNewLineListener(this));
            return;
        }
        setEditingMode(false);

        shapeEditor = new ShapeEditor(
                this,
                mapFragment.getGoogleMap(),
                markerMove,
                2, // line
                shapeEditorListener);

        setEditingMode(true);
    }

    /**
     * Starts a new area editor (geometry 3), asking first when an unsaved edit exists.
     */
    public void popupItemAddNewArea() {
        if (isSharpEditingMode()) {
            confirmDialog(R.string.questionAddNewPoint
                    , shapeEditor != null ?
                            shapeEditor.getPlacemarkId() != null ? R.string.save_changes : R.string.save_new_shape
                    : R.string.save_gps_logging
                    , new ConfirmNewAreaListener(this)
            );
            return;
        }

        setEditingMode(false);
        shapeEditor = new ShapeEditor(this,
                mapFragment.getGoogleMap(),
                markerMove,
                3, // polygon
                shapeEditorListener
        );

        setEditingMode(true);
    }

    /**
     * Starts a GPS log, asking first when an unsaved edit exists, and applies its settings.
     */
    public void popupItemAddNewGPSLogging() {

        if (isSharpEditingMode()) {
            confirmDialog(
                    R.string.questionAddNewPoint
                    , shapeEditor != null ? shapeEditor.getPlacemarkId() != null ?
                    R.string.save_changes : R.string.save_new_shape
                    : R.string.save_gps_logging
                    , new ConfirmAddGpsLoggingListener(this)
            );
            return;
        }

        setEditingMode(false);
        gpsLogging = new GPSLogging(
                getApplicationContext(),
                mapFragment.getGoogleMap(),
                gpsLoggingListener
        );

        // Satellite status is followed only while a log exists and fine location is granted.
        if (locationManager != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Satellite status is only followed while a GPS log exists. Android 12 and later refuse
            // GpsStatus listeners; the log then records without satellite counts.
            try {
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch (UnsupportedOperationException e) {
            }
        }
        updateSatelliteInfo();

        try {
            // Starts recording at once by default and adds the current position when known.
            if (setting.getBoolean("pref_gps_logging_start_immediately", true)) {
                gpsLogging.setStatus(1); // recording
                if (currentLatLng != null) {
                    gpsLogging.addPoint(currentLatLng);
                    if (mapFragment != null) {
                        mapFragment.moveCamera(currentLatLng);
                    }
                }
            } else {
                gpsLogging.setStatus(0); // paused
            }
            // Type "0" records a line (2), other values an area (3); the interval in seconds
            // becomes ms, "2.5" giving 2500. A parse error skips the remaining settings.
            gpsLogging.setGeometryType(Integer.parseInt(setting.getString("pref_gps_logging_type", "0")) == 0 ? 2 : 3);
            gpsLogging.setMinDistance(Double.parseDouble(setting.getString("pref_gps_logging_distance", "1")));
            gpsLogging.setTimeInterval((long) (Double.parseDouble(setting.getString("pref_gps_logging_interval", "1")) * 1000));
        } catch (Exception e) {

        }
        setEditingMode(true);
    }

    public void onHeaderNewPinCloseClick(View view) {

        // Closing asks first when unsaved work exists; otherwise editing ends at once.
        if (isSharpEditingMode()) {
            confirmDialog(
                    R.string.questionAddNewPoint
                    , shapeEditor != null ? shapeEditor.getPlacemarkId() != null ?
                    R.string.save_changes : R.string.save_new_shape
                    : R.string.save_gps_logging
                    , new ConfirmHeaderCloseListener(this)
            );
            return;
        } else {
            setEditingMode(false);
        }
    }

    /**
     * True when the shape editor holds valid unsaved points or a valid GPS log exists; these cases
     * get a confirmation before being replaced.
     */
    public boolean isSharpEditingMode() {
        return (shapeEditor != null && shapeEditor.isValid() && shapeEditor.hasCached()) || (gpsLogging != null && gpsLogging.isValid());
    }

    /**
     * Yes/cancel dialog; both buttons receive the same action, which their listeners run.
     */
    public void confirmDialog(int titleId, int questionId, ConfirmAction confirmAction) {

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customHeader = inflater.inflate(R.layout.dialog_title, null);

        TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);
        alertTitle.setText(titleId);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(customHeader);
        builder.setMessage(questionId);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.button_cancel, new ConfirmCancelListener(this, confirmAction));
        builder.setPositiveButton(R.string.button_yes, new ConfirmOkListener(this, confirmAction));

        builder.show();
    }

    /*
     * Delete last point
     */
    public void onHeaderNewPinUndoClick(View view) {
        // Removes the last point added.
        if (view != null && shapeEditor != null) {
            shapeEditor.undo();
        }
	}

    /*
     * Adjust tolerance
     */
    public void onHeaderNewPinToolClick(View view) {
        // Tolerance dialog, shown only while a valid shape or log exists.
        System.out.println("onHeaderNewPinToolClick");

        if (view == null
                || (shapeEditor == null || !shapeEditor.isValid())
                && (gpsLogging == null || !gpsLogging.isValid())) {
            return;
        }

        // Custom layout of alertDialog
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inputLayout = inflater.inflate(R.layout.tolalerant_control, null);
        if (inputLayout == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputLayout);

        // Set up the input
        final EditText editText = (EditText) inputLayout
                .findViewById(R.id.input_tolerance);
        // Tolerance shown without decimals: 2.6 becomes "3".
        editText.setText(String.format("%.0f", setting.getFloat("pref_poly_simplify_tolerance", 1F)));

        final Dialog mAdjustDialog = builder.create();

        // Keeps the keyboard hidden when the dialog opens.
        mAdjustDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        inputLayout.findViewById(R.id.apply_button).setOnClickListener(new ToleranceApplyListener(this, editText, mAdjustDialog));

        inputLayout.findViewById(R.id.cancel_button).setOnClickListener(new DialogDismissListener(this, mAdjustDialog));

        mAdjustDialog.show();
    }

    /**
     * Toggles recording; resuming adds the current position and centres it, then the icon and
     * location rate update.
     */
    public void onGPSLoggingControlClick(View view) {
        if (view != null && gpsLogging != null) {
            if (gpsLogging.getStatus() == 1) { // recording
                gpsLogging.setStatus(0);
            } else {
                gpsLogging.setStatus(1);
                if (currentLatLng != null) {
                    gpsLogging.addPoint(currentLatLng);
                    if (mapFragment != null) {
                        mapFragment.moveCamera(currentLatLng);
                    }
                }
            }

            updateGpsLoggingIcon((ImageView) view);
        }
    }

    /**
     * Saves the shape or log in the background when valid; otherwise tells the user points are
     * needed.
     */
    public void onHeaderNewPinSaveClick(View view) {
        if (view == null || shapeEditor == null && gpsLogging == null) {
            return;
        }

        if (kmlHelper == null) {
            kmlHelper = new KMLHelper(this);
        }

        if ((shapeEditor != null && shapeEditor.isValid()) || (gpsLogging != null && gpsLogging.isValid())) {
            new SaveSharpTask(this, this).execute();
        } else {
            complain(getString(R.string.dialog_required), getString(R.string.addPoints));
        }
    }

    /*
     * Delete a point of the shape
     */
    public void onHeaderNewPinDeletePointClick(View view) {
        // Deletes the selected point, or asks before deleting when none is selected but points
        // exist.
        if (view != null) {

            if (shapeEditor != null) {

                if (shapeEditor.hasSelectedPoint()) {
                    shapeEditor.removeSelectedPoint();
                } else {
                    if (shapeEditor.hasPoints()) {

                        confirmDialog(R.string.set_delete_waypoint, R.string.questionRemovePoint,
                                new ConfirmDeletePointListener(this));
                    } else {
                        Toast.makeText(this, R.string.set_select_point, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.set_select_current_pos, Toast.LENGTH_SHORT)
                        .show();
            }
        }
	}

    /**
     * Switches editing on or off: header tools, add button, overlays, location rate and the shape
     * or log in progress.
     */
    private void setEditingMode(boolean isEditing) {
        setPlacemarkOverlayVisible(false, null);
        if (mapFragment != null) {
            mapFragment.setPolyClickEnable(!isEditing);
        }

        if (isEditing) {
            if (mainAddButton != null) {
                mainAddButton.setClickable(false);
            }

            placemarkMove.hide();
            closePopupMenu(); // Close popup menu
            clearSelection();

            // Child 0 of headerSwitcher is the normal header, child 1 the editing tools.
            if (headerSwitcher.getDisplayedChild() == 0) {
                headerSwitcher.showNext(); // Switch to header editing mode
            }

            if (bottomSlidingDrawer.isPaneVisible()) {
                bottomSlidingDrawer.hidePane();
            }

            // Icon defaults to the GPS log timer and changes for shapes below.
            int imageRes = R.drawable.ic_timer_white_24dp;
            // GPS log: log controls replace the save button.
            if (gpsLogging != null) { // gps logging is active
                // Hide save new pin button
                View saveNewpinButton = findViewById(R.id.saveNewpinButton);
                saveNewpinButton.setVisibility(View.GONE);

                View gpsLoggingControls = findViewById(R.id.gpsLoggingControls);
                gpsLoggingControls.setVisibility(View.VISIBLE);

                ImageView gpsLoggingControlButton = (ImageView) findViewById(R.id.gpsLoggingControlButton);
                updateGpsLoggingIcon(gpsLoggingControlButton);
            } else {
                satelliteInfoView.setVisibility(View.GONE);

                View saveNewpinButton = findViewById(R.id.saveNewpinButton);
                saveNewpinButton.setVisibility(View.VISIBLE);

                // Hide gpsLogging control panel
                View gpsLoggingControls = findViewById(R.id.gpsLoggingControls);
                gpsLoggingControls.setVisibility(View.GONE);

                if (shapeEditor != null) {
                    if (shapeEditor.getGeometryType() == 3) { // Polygon
                        imageRes = R.drawable.marker_shape;
                    } else { // Line
                        imageRes = R.drawable.marker_line;
                    }

                    // Fits the camera to a shape with more than one point.
                    List<LatLng> listPoint = shapeEditor.getPoints();
                    if (listPoint.size() > 1 && mapFragment != null) {
                        LatLngBounds.Builder builder = LatLngBounds.builder();
                        for (LatLng point : listPoint) {
                            builder.include(point);
                        }
                        mapFragment.moveCamera(builder.build());
                    }
                }
            }

            ImageView markerShape = (ImageView) findViewById(R.id.addNewPin);
            markerShape.setImageResource(imageRes);

        } else {
            if (mainAddButton != null) {
                mainAddButton.setClickable(true);
            }

            // Leaving editing removes the drawing and the log from the map and stops satellite
            // status.
            if (shapeEditor != null) {
                shapeEditor.remove(); // Remove all drawing shape elements from the map
                shapeEditor = null;
            }

            if (gpsLogging != null) {
                gpsLogging.remove(); // Remove all drawing shape elements from the map
                gpsLogging = null;

                if (locationManager != null && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    removeGpsStatusListener();
                }
            }
            // Restores the default location rate after a log's faster one.
            updateLocationRequest();

            if (headerSwitcher.getDisplayedChild() == 1) {
                headerSwitcher.showPrevious();
            }

            // Reopens the permanent popup after editing.
            if (createMenuPermanently && popupMenuDialog == null) {
                onAddNewShapeClick(null);
            }
        }
    }

    /*
    * Show or Hide ImageButton: placemarkShapeEditorButton
    * @placemarkId: check with Tag value
    *
     */
    private void setPlacemarkOverlayVisible(boolean visible, Long placemarkId) {

        // First tap shows the shape button tagged with the placemark id; a second tap on the same
        // placemark while it shows opens the editor.
        if (visible && placemarkId != null && placemarkId > 0) {

            View markerGetDetailsButton = findViewById(R.id.placemarkShapeEditorButton);
            if (markerGetDetailsButton != null) {
                Long unionId = (Long) markerGetDetailsButton.getTag();
                if (markerGetDetailsButton.getVisibility() == View.VISIBLE && shapeEditor == null && unionId != null && placemarkId.equals(unionId)) {
                    openShapeEditor(placemarkId);
                } else {
                    markerGetDetailsButton.setVisibility(View.VISIBLE);
                    markerGetDetailsButton.setTag(placemarkId);
                }
            }
        } else {
            View markerGetDetailsView = findViewById(R.id.placemarkShapeEditorButton);
            if (markerGetDetailsView != null) {
                markerGetDetailsView.setVisibility(View.GONE);
                markerGetDetailsView.setTag(null);
            }
        }
    }


    /**
     * Sets the log button image and location rate: recording uses the log's interval with half as
     * fastest, 2000 ms giving 1000 ms; paused restores defaults.
     */
    private void updateGpsLoggingIcon(ImageView gpsLoggingControlButton) {
        if (gpsLogging != null && gpsLoggingControlButton != null) {
            if (gpsLogging.getStatus() == 1) { // recording
                gpsLoggingControlButton.setImageResource(R.drawable.ic_play_white_24dp);
                if (locationRequest != null) {
                    locationRequest.setInterval(gpsLogging.getTimeInterval());
                    locationRequest.setFastestInterval(gpsLogging.getTimeInterval() / 2);
                    requestLocationUpdatesAgain();
                }
            } else {
                gpsLoggingControlButton.setImageResource(R.drawable.ic_pause_white_24dp);
                updateLocationRequest();
            }
        }
    }

    /**
     * Registered updates keep the request they were made with, so a changed request is asked for
     * again while connected.
     */
    private void requestLocationUpdatesAgain() {
        // Registers again with the current request; a missing permission is ignored.
        if (requestUpdateLocation && locationRequest != null && googleApiClient != null && googleApiClient.isConnected()) {
            try {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            } catch (SecurityException e) {
            }
        }
    }

    /**
     * Close popup menu
     */
    private void closePopupMenu() {
        // Closes and clears the popup; close errors are ignored.
        if (popupMenuDialog != null) {
            try {
                popupMenuDialog.close();
                popupMenuDialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Add button: runs the action chosen in settings at the map centre.
     */
    public void onMainAddClick(View view) {
        if (view == null || mapFragment == null) {
            return;
        }

        LatLng mapCenter = mapFragment.getCenterLatLng();

        switch (setting.getInt("pref_header_menu_item_activated", 1)) {
            case 1:// Marker

                // check if marker is in center of screen
                if (tempMarker != null && SphericalUtil.computeDistanceBetween(
                        tempMarker.getPosition(), mapCenter) <= 0.5) {
                    addPlacemarkFromMarker(tempMarker);

                } else {// Add wpt in current camera center
                    addWaypoint(getWaypointName(false), mapCenter.latitude, mapCenter.longitude);
                }
                break;
            case 2: // Camera

                // Camera needs permission; when missing, the capture runs from
                // PermissionCameraCallback after approval.
                if (hasCameraPermission()) {
                    onHeaderCameraClick();
                } else {
                    pendingPermissionAction = new PermissionCameraCallback(this);
                    requestCameraPermission();
                }

                break;
            case 3: // LINE

                // First tap starts the editor; if that asks for confirmation the editor stays null
                // and no point is added.
                if (shapeEditor == null) {
                    popupItemAddNewLine();
                }
                if (shapeEditor != null) {
                    shapeEditor.addPoint(mapCenter);
                }
                break;
            case 4: // Area

                if (shapeEditor == null) {
                    popupItemAddNewArea();
                }
                if (shapeEditor != null) {
                    shapeEditor.addPoint(mapCenter);
                }
                break;
            case 5: // Gps Logging
                // Each tap starts the GPS log flow.
                popupItemAddNewGPSLogging();
                break;
        }

    }

    public void openPremiumLinks() {
        // Opens the premium links screen with request code 102.
        Intent intent = new Intent(this, PremiumLinksActivity.class);
        startActivityForResult(intent, 102);
    }

    /**
     * Start a refresh timer for each network file open that has a refresh interval
     */
    private void scheduleFileRefreshTimers() {

        // Adds one refresh timer per network file with a positive interval that has none yet.
        for (FileOpen fo: kmlHelper.getFileOpenList()) {
            if (fo.getRefreshInterval() <= 0 || fo.getHref() == null) {
                continue;
            }

            boolean timerContinious = false;
            long now = Calendar.getInstance().getTimeInMillis();
            for (FileOpenRefreshTimer rt: refreshTimers) {
                // Overdue timers seen during the search finish now.
                if (rt.isOverTime(now)) {
                    rt.onFinish();
                }

                if (rt.isFileOpen(fo)) {
                    timerContinious = true;
                    break;
                }
            }

            if (!timerContinious) {
                // The interval is in seconds: 300 gives a 300000 ms timer.
                FileOpenRefreshTimer timer = new FileRefreshTimer(this, fo, ((long) fo.getRefreshInterval()) * 1000);
                refreshTimers.add(timer);
                timer.start();
            }
        }
    }

    /**
     * Clear countdown timer refresh file open on online
     */
    public static void clearRefreshTimer(CoreMapActivity aActivity, Long fileOpenId) {

        //find the timer to cancel
        for (FileOpenRefreshTimer timer: aActivity.refreshTimers) {
            // The removal is followed by break, so the for-each loop does not continue over the
            // changed list.
            if (timer.isFileOpen(fileOpenId)) {
                timer.cancel();
                aActivity.refreshTimers.remove(timer);
                break;
            }
        }
        if (aActivity.placemarkListAdapter != null) {
            aActivity.placemarkListAdapter.removeRefreshTimeRemain(fileOpenId);
            if (aActivity.rightMenu.isMenuShowing()) {
                aActivity.placemarkListAdapter.notifyDataSetInvalidated();
            }
        }

        //Update database
        aActivity.kmlHelper.updateFileOpenRefreshTime(fileOpenId, 0);
    }

    public void onGroupRemoveRefreshIntervalClick(View view) {
        // The view tag holds the file id; the interval is removed after confirmation.
        Long fileOpenId = (Long) view.getTag();
        if (fileOpenId != null) {
            confirmDialog(R.string.set_remove_refresh_interval, R.string.set_remove_refresh_interval_desc, new ConfirmRemoveIntervalListener(this, fileOpenId));
        }
    }

    public static void showExamplePlacemarks(CoreMapActivity activity) {
        // With no groups or an empty first group, the list shows three example places and a label
        // instead.
        if(activity.placemarkListAdapter.getGroupCount() == 0 || activity.placemarkListAdapter.getChildrenCount(0) == 0) {
            List<String[]> cities = new ArrayList<>();
            cities.add(new String[] { "Empire State Building", "New York"});
            cities.add(new String[] { "Sydney Opera House", "Bennelong Point, Sydney"});
            cities.add(new String[] { "St. Stephen's Cathedral", "Stephansplatz 3, Wien"});

            PlacemarkExampleListAdapter exampleListAdapter = new PlacemarkExampleListAdapter(activity, cities);
            activity.waypointListView.setAdapter(exampleListAdapter);
            activity.waypointListView.expandGroup(0);
            activity.fileOpenNamesView.setText(activity.getString(R.string.set_example_for_file_open));
        }
    }

    // Accessors for the map screen's listeners and tasks in package unnamed.

    public static ShapeEditor getShapeEditor(CoreMapActivity a) {
        // Static accessors give the listeners and tasks access to private state.
        return a.shapeEditor;
    }

    public static GPSLogging getGpsLogging(CoreMapActivity a) {
        return a.gpsLogging;
    }

    public static PlacemarkMove getPlacemarkMove(CoreMapActivity a) {
        return a.placemarkMove;
    }

    public static PlacesAutoCompletedAdapter getPlacesAdapter(CoreMapActivity a) {
        return a.placesAdapter;
    }

    public static Map<MapFile, BoundingBox> getOfflineMapBounds(CoreMapActivity a) {
        return a.offlineMapBounds;
    }

    public static TextViewPlus getHeaderTextView(CoreMapActivity a) {
        return a.headerTextView;
    }

    public static GetLatLngFromAddressCallback getLatLngFromAddressCallback(CoreMapActivity a) {
        return a.latLngFromAddressCallback;
    }

    public static GetGooglePlaceDetailCallback getPlaceDetailCallback(CoreMapActivity a) {
        return a.placeDetailCallback;
    }

    public static void setCurrentSearchText(CoreMapActivity a, String text) {
        a.currentSearchText = text;
    }

    public static void setSharePending(CoreMapActivity a, int sharePending) {
        a.sharePending = sharePending;
    }

    public static void clearKmlLayerDialog(CoreMapActivity a) {
        a.kmlLayerDialog = null;
    }

    /**
     * Removes the previous temporary marker from the map before storing the new one.
     */
    public static void setTempMarker(CoreMapActivity a, Marker marker) {
        if (a.tempMarker != null) {
            a.tempMarker.remove();
        }
        a.tempMarker = marker;
    }

    public static void closeMetadataDialog(CoreMapActivity a) {
        if (a.metadataDialog != null) {
            a.metadataDialog.close();
            a.metadataDialog = null;
        }
    }

    /**
     * Stores satellite status and redraws the count.
     */
    public static void showGpsStatus(CoreMapActivity a, GpsStatus gpsStatus) {
        a.gpsStatus = gpsStatus;
        a.updateSatelliteInfo();
    }

    /**
     * Adds a default-named waypoint at the given position.
     */
    public static void addWaypoint(CoreMapActivity a, double latitude, double longitude) {
        a.addWaypoint(a.getWaypointName(false), latitude, longitude);
    }

    public static void clearSelection(CoreMapActivity a) {
        a.clearSelection();
    }

    public static void showPlacemarkEditor(CoreMapActivity a, Cursor data) {
        a.showPlacemarkEditor(data);
    }

    public static void sharePlacemark(CoreMapActivity a, Cursor data) {
        a.sharePlacemark(data);
    }

    public static void confirmDeletePlacemark(CoreMapActivity a, Long placemarkId) {
        a.confirmDeletePlacemark(placemarkId);
    }

    public static void updateKmlStatusIcon(CoreMapActivity a) {
        a.updateKmlStatusIcon();
    }

    public static void checkUnsavedChanges(CoreMapActivity a, SaveCallback callback) {
        a.checkUnsavedChanges(callback);
    }

    public static void showNewFileDialog(CoreMapActivity a, String fileTitle) {
        a.showNewFileDialog(fileTitle);
    }

    public static void sendKmlIntent(CoreMapActivity a, FileOpen fo) {
        a.sendKmlIntent(fo);
    }

    public static void shareAllKmlFiles(CoreMapActivity a) {
        a.shareAllKmlFiles();
    }

    public static void closePopupMenu(CoreMapActivity a) {
        a.closePopupMenu();
    }

    /**
     * For the popup's own close, which has already closed it.
     */
    public static void clearPopupMenuDialog(CoreMapActivity a) {
        a.popupMenuDialog = null;
    }

    public static void updateHeaderIcon(CoreMapActivity a) {
        a.updateHeaderIcon();
    }

    public static void setEditingMode(CoreMapActivity a, boolean isEditing) {
        a.setEditingMode(isEditing);
    }

    public static boolean isAutoSave(CoreMapActivity a) {
        return a.autoSave;
    }

    /**
     * The action runs from onRequestPermissionsResult once the user answers.
     */
    public static void requestCameraPermission(CoreMapActivity a, PermissionAction action) {
        // Stores the action first so the permission answer can run it.
        a.pendingPermissionAction = action;
        a.requestCameraPermission();
    }

    public static void launchImagePicker(CoreMapActivity a) {
        a.launchImagePicker();
    }

    public static void sharePlacemarkIntent(CoreMapActivity a, Cursor data, boolean shareImages) {
        a.sharePlacemarkIntent(data, shareImages);
    }

    public static void showWmsLayersDialog(CoreMapActivity a) {
        a.showWmsLayersDialog();
    }

    public static WaypointIconSharpAdapter getWaypointIconAdapter(CoreMapActivity a) {
        return a.waypointIconAdapter;
    }

    public static void closeCustomIconDialog(CoreMapActivity a) {
        if (a.customIconDialog != null) {
            a.customIconDialog.close();
            a.customIconDialog = null;
        }
    }

    public static List<FileOpenRefreshTimer> getRefreshTimers(CoreMapActivity a) {
        return a.refreshTimers;
    }

    public static AlertDialog getOfflineMapDialog(CoreMapActivity a) {
        return a.offlineMapDialog;
    }

    public void showAr(View view) {
        Intent intent = new Intent(this, ARActivity.class);
        startActivity(intent);
    }

    public static void setWmsLayerEnabled(CoreMapActivity activity
            , WMSLayersAdapter adapter, long layerId, long groupId, boolean isEnabled) {

        if (adapter != null) {
            // updateWMSLayer takes the group first; a groupId of 0 switches the whole group layerId.
            activity.kmlHelper.updateWMSLayer(groupId, layerId, isEnabled);

            // Reloads layer groups, redraws the list and rebuilds WMS layers on the map.
            adapter.setGroupCursor(activity.kmlHelper.getWMSLayerGroup());
            adapter.notifyDataSetChanged();
            if (activity.mapFragment != null) {
                activity.mapFragment.setupWmsLayer();
            }
        }
    }

    public static void confirmRemoveWmsLayer(
            CoreMapActivity activity
            , WMSLayersAdapter adapter
            , String title
            , long layerId) {

        // Asks before removing a WMS layer; RemoveWmsLayerListener removes it.
        if (adapter != null) {
            try {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);

                View customHeader = inflater.inflate(R.layout.dialog_title, null);

                TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

                alertTitle.setText(R.string.set_delete_waypoint);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCustomTitle(customHeader);

                builder.setMessage(activity.getString(R.string.set_delete_waypoint) + " '" + title + "'?");
                builder.setCancelable(false);
                builder
                        .setPositiveButton(android.R.string.yes, new RemoveWmsLayerListener(activity, layerId, adapter));
                builder
                        .setNegativeButton(android.R.string.no, new RemoveWmsLayerCancelListener(activity));
                builder.show();
            } catch (Exception e) {
            }
        }
    }

    public static void showWmsDescription(CoreMapActivity activity, String serviceURL) {
        // Downloads the WMS service description; WmsDescriptionCallback handles it.
        new DownloadWMSDesciptionOperator(activity
                , activity.kmlHelper
                , serviceURL
                , new WmsDescriptionCallback(activity, serviceURL)).execute();
    }

    public static void runPendingShare(CoreMapActivity activity, FileOpen fileOpen) {
        // Sends the file only when a share was pending, then resets the flag.
        if (activity.sharePending == 1) {
            activity.sendKmlIntent(fileOpen);
        }

        activity.sharePending = 0;
    }

    /**
     * List of offline maps; the dialog is stored so the item listener can close it.
     */
    public static void showOfflineMapList(CoreMapActivity activity, List<MapFile> mapFiles) {
        // Show map list to choose

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View customHeader = View.inflate(activity, R.layout.dialog_title, null);
            TextView alertTitle = (TextView) customHeader.findViewById(R.id.alertTitle);

            builder.setCustomTitle(customHeader);
            alertTitle.setText(R.string.set_new_offline_map);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, new OfflineMapsCancelListener(activity));

            OfflineMapDownloadedAdapter mapDownloadedAdapter = new OfflineMapDownloadedAdapter(activity, mapFiles);
            ListView listView = new ListView(activity);
            listView.setAdapter(mapDownloadedAdapter);

            builder.setView(listView);
            activity.offlineMapDialog = builder.create();
            listView.setOnItemClickListener(new OfflineMapItemListener(activity, mapDownloadedAdapter));

            activity.offlineMapDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks whether to download a new offline map.
     */
    public static void showMapDownloadDialog(CoreMapActivity activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(R.string.offline_confirm_new_download);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.button_cancel, new OfflineDownloadCancelListener(activity));
            builder.setPositiveButton(R.string.button_yes, new OfflineDownloadOkListener(activity));

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Launch hardware camera
     */
    public static void launchCameraCapture(CoreMapActivity activity) {
        // Prepares a camera output file, starts the camera and returns the result as
        // mapCaptureRequest; failure shows a toast.
        String pathName = Environment.getExternalStorageDirectory() + File.separator + "mapin" + File.separator;
        File file = new File(pathName);
        file.mkdirs();

        String fileName = String.valueOf(Calendar.getInstance()
                .getTimeInMillis()) + ".jpg";
        File imageFile = new File(file, fileName);
        // onActivityResult reads the picture back from this URI.
        activity.cameraImageUri = Uri.fromFile(imageFile);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        try {
            activity.startActivityForResult(cameraIntent, activity.mapCaptureRequest);
        } catch (Exception e) {
            activity.showCameraUnavailable();
        }
    }

    /**
     * Camera not available warning
     */
    public static void showCameraUnavailable(CoreMapActivity activity) {
        // Toast that no camera is available.
        try {
            Toast.makeText(activity.getApplicationContext(), R.string.error_no_camera, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
