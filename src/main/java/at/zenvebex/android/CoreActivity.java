/*
 * Base activity for the map screens. onCreate loads the default preferences, turns off
 * premium-only feature flags, applies a one-time migration and forces the app locale. It then
 * reads the storage path, measures the screen and requests runtime permissions. Subclasses call
 * initDrawler once their layout exists, which wires the navigation drawer fragment and its toggle
 * button. The fragment then reports item picks and open/close events back through the
 * NavigationDrawerCallbacks methods here. Shared state lives in the setting preferences and in
 * static fields of Default and UserData.
 */
package at.zenvebex.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import at.zenvebex.android.data.Default;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.data.UserData.SEARCH_TYPE;
import at.zenvebex.android.fragments.GoogleMapFragment;
import at.zenvebex.android.fragments.MessageDialogFragment;
import at.zenvebex.android.ui.WaypointEditorLayout;
import at.zenvebex.android.utils.AnalyticsExceptionParser;
import at.zenvebex.android.utils.Utils;
import at.zenvebex.mapin.AboutActivity;
import at.zenvebex.mapin.DonateActivity;
import at.zenvebex.mapin.MAPinApplication;
import at.zenvebex.mapin.MainActivity;
import at.zenvebex.mapin.SettingMapTypeActivity;
import at.zenvebex.mapin.SettingsActivity;

import com.alnoto.aroeffis.view.ar.ARActivity;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Locale;

import unnamed.DrawerButtonClickListener;
import unnamed.MessageDialogCallback;

public abstract class CoreActivity extends FragmentActivity implements OnRequestPermissionsResultCallback, NavigationDrawerCallbacks {
	/**
	 * Kept so that a second back press within the exit window can cancel the hint toast that is
	 * still on screen.
	 */
	private Toast					exitToast;
	public GoogleMapFragment		mapFragment;
	private String					displayLanguage;
	public NavigationDrawerFragment	mNavigationDrawerFragment;
	public SlidingUpPanelLayout		bottomSlidingDrawer;
	public WaypointEditorLayout		waypointEditorLayout;
	private AlertDialog				permissionDialog;
	/**
	 * Display height in pixels, set by detectScreenSize during onCreate; it is zero until then.
	 */
	public int						SCREENHEIGHT;
	private View					drawerButton;
	public String					storedPath;
	public SharedPreferences		setting;
	/**
	 * Drawer toggle button animations. onNavigationDrawerOpened and onNavigationDrawerClosed play
	 * them, and initDrawler uses closeAnimation to reset the button.
	 */
	private Animation				openAnimation, closeAnimation;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
	 * the first back press on the root MainActivity always shows the toast.
	 */
	private long					lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setting = PreferenceManager.getDefaultSharedPreferences(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Icon size is the density-based size from Utils minus the border dimension in pixels,
		// stored statically in Default for other classes to read.
		Default.ICON_SIZE = Utils.getIconSize(this, metrics.densityDpi) - getResources().getDimensionPixelSize(R.dimen.borders);

		// Without the premium flag, the three premium features are switched off on every create,
		// so a true value for any of them does not survive a restart of this activity.
		if (!setting.getBoolean("pref_premium_features_unlocked", false)) {
			SharedPreferences.Editor edit = setting.edit();
			edit.putBoolean("pref_wms_layers", false);
			edit.putBoolean("pref_offline_maps", false);
			edit.putBoolean("pref_file_gpx", false);
			edit.apply();
		}
		// One-time switch to OpenStreetMap search for old installations
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Runs only for installs with versionCode 60 or lower. pref_switch_2_osm is set in the
			// same edit, so once applied the migration does not repeat. Any failure, such as in
			// the package lookup, is ignored and startup continues.
			if (pInfo.versionCode <= 60 && !setting.getBoolean("pref_switch_2_osm", false)) {
				SharedPreferences.Editor edit = setting.edit();
				edit.putBoolean("pref_switch_2_osm", true);
				edit.putBoolean("pref_wms_layers", false);
				edit.putString("pref_search_type", SEARCH_TYPE.OPENSTREETMAP.name());
				edit.apply();
			}
		} catch (Exception e) {
		}

		// --- Language setting ---------------------
		displayLanguage = setting.getString("pref_language_display", null);
		// With no stored preference, the device language is used if it is es, pt, pl, en or lt;
		// anything else falls back to en, so a device set to de gets en. The chosen value is not
		// written back, which matters for the comparison in onResume.
		if (displayLanguage == null) {
			switch (Locale.getDefault().getLanguage()) {
				case "es":
					displayLanguage = "es";
					break;
				case "pt":
					displayLanguage = "pt";
					break;
				case "pl":
					displayLanguage = "pl";
					break;
				case "en":
					displayLanguage = "en";
					break;
				case "lt":
					displayLanguage = "lt";
					break;
				default:
					displayLanguage = "en";
					break;
			}
		}
		// Set language
		Locale locale = new Locale(displayLanguage); // Get language Locale
		// The locale is applied both as the JVM default and to the resource configuration, so that
		// strings loaded afterwards come from the chosen language.
		Locale.setDefault(locale); // Apply language
		Resources res = getResources();
		Configuration config = new Configuration(res.getConfiguration()); // Get Configuration
		config.locale = locale; // Update
		res.updateConfiguration(config, res.getDisplayMetrics());

		storedPath = setting.getString("pref_stored_paths", Default.STORE_PATH);
		Utils.checkFsWritable(storedPath);

		openAnimation = AnimationUtils.loadAnimation(this, R.anim.drawler_button_open);
		closeAnimation = AnimationUtils.loadAnimation(this, R.anim.drawler_button_close);
		// detectScreenSize must run before anything reads SCREENHEIGHT. checkPermissions may show
		// the system prompt, and its answer arrives in onRequestPermissionsResult.
		detectScreenSize();
		checkPermissions();
	}

	/**
	 * Check and reset settings when user returns to activity
	 */
	@Override
	protected void onResume() {
		// Settings screens may have changed these values, so the path and the UserData search type
		// and server are refreshed on each resume.
		storedPath = setting.getString("pref_stored_paths", Default.STORE_PATH);
		UserData.currentSearchType = UserData.getSettingSearchType(setting);
		UserData.searchServer = setting.getString("pref_search_server", UserData.searchServer);

		// Check if language setting has changed
		String lang = setting.getString("pref_language_display", null);
		// Restarts the activity with its own intent only when a language was explicitly stored and
		// differs from the one applied in onCreate. Example: with no stored value, a de device
		// gives en. After the user stores pl, this resume compares pl with en, finishes, and the
		// new instance applies pl.
		if (lang != null && !lang.equals(displayLanguage)) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		// update menu
		try {
			// Lets the drawer rebuild its items if the WMS layers setting changed while the user
			// was away; failures are ignored.
			if (mNavigationDrawerFragment != null) mNavigationDrawerFragment.updateLeftMenuItem();
		} catch (Exception e) {
		}

		super.onResume();
	}

	@Override
	public void setTitle(final CharSequence title) {
		// The text goes into the layout's own title view instead of the window title; nothing
		// happens if the layout has no such view.
		TextView t = (TextView) findViewById(R.id.textViewTitle);
		if (t != null) t.setText(title);
	}

	/**
	 * @brief Clear search text field focus and hide keyboard.
	 */
	public void clearFocusHeaderSearch() {
		View v = findViewById(R.id.edittext_search);
		if (v != null) {
			// The keyboard is hidden through the field's window token before focus is cleared.
			hideSoftKeyboard(v.getApplicationWindowToken());
			v.clearFocus();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Start tracking (For Google Analytics)
			((MAPinApplication) getApplication()).getDefaultTracker();
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

			// If Analytics has installed its ExceptionReporter as the default handler, a custom
			// parser is plugged in to shape crash descriptions; any other handler is left as it
			// is.
			if (handler instanceof ExceptionReporter) {
				((ExceptionReporter) handler).setExceptionParser(new AnalyticsExceptionParser());

				Thread.setDefaultUncaughtExceptionHandler(handler);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Forces finalization and garbage collection each time the activity stops, then
			// reports the stop to Analytics.
			freeMemory();
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {
		}
	}

	protected void sendTrackerEvent(String category, String action, String label) {
		try {
			// Sends one Analytics event. Exceptions, including a failed cast of the application,
			// are swallowed so the caller continues.
			Tracker t = ((MAPinApplication) getApplication()).getDefaultTracker();
			t.send(new EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	protected void detectScreenSize() {
		Point size = new Point();
		WindowManager w = getWindowManager();

		// Display.getSize exists from API 13; older devices fall back to the deprecated getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(size);
			SCREENHEIGHT = size.y;
		} else {
			@SuppressWarnings("deprecation")
			int h = w.getDefaultDisplay().getHeight();
			SCREENHEIGHT = h;
		}
	}

	public void hideSoftKeyboard(IBinder token) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(token, 0);
	}

	/**
	 * Must run after the subclass has set a layout containing navigation_drawer, drawer_layout and
	 * button_drawler. The fragment or the button is skipped when it is missing.
	 */
	protected void initDrawler() {
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		}
		drawerButton = findViewById(R.id.button_drawler);
		if (drawerButton != null) {
			drawerButton.setOnClickListener(new DrawerButtonClickListener(this));
			// reset button status
			long duration = closeAnimation.getDuration();
			closeAnimation.setDuration(0);
			drawerButton.startAnimation(closeAnimation);
			closeAnimation.setDuration(duration);
		}
	}

	protected void onDrawlerMenuSettingClick() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	protected void onDrawlerMenuMapTypeClick() {
		System.out.println("onDrawlerMenuMapTypeClick");
		Intent intent = new Intent(this, SettingMapTypeActivity.class);
		// Started for a result under request code 101.
		startActivityForResult(intent, 101);
	}

	/**
	 * Handles the selection of a navigation drawer item.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int identifier) {
		// The identifier is the drawable id the drawer used as the item's icon, so each branch
		// matches one menu entry; ids with no branch do nothing.
		if (identifier == R.drawable.nav_back) {
			finish();
		} else if (identifier == R.drawable.nav_settings) {
			onDrawlerMenuSettingClick();
		} else if (identifier == R.drawable.nav_surround) {
			// Without camera permission, the request is made under code 122, and the AR screen is
			// opened from onRequestPermissionsResult only if it is granted.
			if (!Utils.deviceHasGrantedPermission(this, Manifest.permission.CAMERA)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
					122);
				return;
			}

			Intent intent = new Intent(this, ARActivity.class);
			startActivity(intent);
		} else if (identifier == R.drawable.nav_favorites) {
			// Outside MainActivity, the choice is stored as the COMMAND preference (favorites 1,
			// routes 2, layers 3, traffic 4) and this activity finishes. Inside MainActivity,
			// favorites, routes and traffic do nothing here.
			if (!getClass().getName().equals(MainActivity.class.getName())) {
				SharedPreferences.Editor edit = setting.edit();
				edit.putInt("COMMAND", 1);
				edit.apply();
				finish();
			}
		} else if (identifier == R.drawable.nav_routes) {
			if (!getClass().getName().equals(MainActivity.class.getName())) {
				SharedPreferences.Editor edit = setting.edit();
				edit.putInt("COMMAND", 2);
				edit.apply();
				finish();
			}
		} else if (identifier == R.drawable.nav_traffic) {
			if (!getClass().getName().equals(MainActivity.class.getName())) {
				SharedPreferences.Editor edit = setting.edit();
				edit.putInt("COMMAND", 4);
				edit.apply();
				finish();
			}
		} else if (identifier == R.drawable.nav_layers) {
			// Layers is the only one of these commands with a MainActivity action: it opens the
			// map type screen directly.
			if (!getClass().getName().equals(MainActivity.class.getName())) {
				SharedPreferences.Editor edit = setting.edit();
				edit.putInt("COMMAND", 3);
				edit.apply();
				finish();
			} else {
				onDrawlerMenuMapTypeClick();
			}
		} else if (identifier == R.drawable.nav_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (identifier == R.drawable.nav_donate) {
			startActivity(new Intent(this, DonateActivity.class));
		}
	}

	@Override
	public void onNavigationDrawerOpened() {
		if (drawerButton != null) drawerButton.startAnimation(openAnimation);
		// Opening the drawer collapses the bottom panel if it is expanded or anchored, and drops
		// search focus, so neither covers the drawer.
		if (bottomSlidingDrawer != null && (bottomSlidingDrawer.isExpanded() || bottomSlidingDrawer.isAnchored())) {
			bottomSlidingDrawer.collapsePane();
		}
		clearFocusHeaderSearch();
	}

	@Override
	public void onNavigationDrawerClosed() {
		if (drawerButton != null) drawerButton.startAnimation(closeAnimation);
	}

	@Override
	public void onNavigationStateChanged() {
		clearFocusHeaderSearch();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Close drawler menu if open
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.closeDrawer();
				return true;
			}
			// Exit sub activity
			else if (!isTaskRoot()) {
				finish();
				return true;
			}
			// Exit main activity
			else {
				// Back-command from left menu
				if (!getClass().getName().equals(MainActivity.class.getName())) {
					finish();
					try {
						Intent intent = new Intent(this, MainActivity.class);
						startActivity(intent);
					} catch (Exception e) {
					}
					return true;
				}
				// Exit app
				else {
					// Only the first event of a held key counts. A press more than 4000 ms after
					// lastBackPressTime shows the hint and records the time; a press within that
					// window cancels the hint and finishes. Example: the hint was shown at 10000
					// and back is pressed at 12500; 10000 < 8500 is false, so the app exits. A
					// press at 15000 gives 10000 < 11000, so the hint shows again.
					if (event.getRepeatCount() == 0) {
						if (lastBackPressTime < System.currentTimeMillis() - 4000) {
							exitToast = Toast.makeText(this, getString(R.string.press_again_to_exit), //
								Toast.LENGTH_LONG);

							exitToast.setGravity(Gravity.CENTER_HORIZONTAL
									| Gravity.CENTER_VERTICAL, 0, 0);

							exitToast.show();
							lastBackPressTime = System.currentTimeMillis();
							return false;
						} else {
							if (exitToast != null) {
								exitToast.cancel();
							}
						}
						finish();
						return true;
					}
					return false;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/** Show a complaint dialog to the user. */
	public void complain(String message) {
		// Delegates with a null title.
		complain(null, message);
	}

	/** Show a complaint dialog to the user. */
	public void complain(String title, String message) {
		// The dialog gets a callback bound to this activity and is shown through the support
		// fragment manager; any failure while showing is ignored.
		try {
			MessageDialogFragment f = MessageDialogFragment.newInstance(title, message, new MessageDialogCallback(this));
			f.show(getSupportFragmentManager(), "MessageDialogFragment");
		} catch (Exception e) {
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Request 121 is the combined location and storage request from checkPermissions. An empty
		// result array counts as denied, as does any single refusal, and shows the explanation
		// dialog; returning there skips the super call. Full approval dismisses that dialog if it
		// is on screen.
		if (121 == requestCode) {
			boolean granted = true;

			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}

			if (grantResults.length == 0 || !granted) {
				showDialogWhenPermissionDenied();
				return;
			} else if (permissionDialog != null && permissionDialog.isShowing()) {
				try {
					permissionDialog.dismiss();
				} catch (Exception e) {
				}
			}
		} else if (requestCode == 122) {
			// Request 122 comes from the AR menu item. Only a grant of the first entry opens the
			// AR screen; anything else shows a toast.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(this, ARActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.camera_permission_denied), Toast.LENGTH_LONG).show();
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void checkPermissions() {
		// Ask for runtime permissions on Marshmallow+ devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Runtime permissions exist from Android M. Because && binds tighter than ||, the
			// request is made when both location permissions are missing or both storage
			// permissions are missing; holding one of each pair is enough to skip it. All four are
			// then requested together under 121.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
							PackageManager.PERMISSION_GRANTED &&
							ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
									!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					}, 121);
			}
		}
	}

	protected void showDialogWhenPermissionDenied() {
		// Only one explanation dialog is kept at a time; a further denial while it is showing
		// leaves that dialog in place.
		if (permissionDialog != null && permissionDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.request_permission);
		permissionDialog = builder.show();
	}
}
