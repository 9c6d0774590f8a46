/*
 * Runs the augmented reality screen: it inflates the layout, connects a DrawView to an
 * ARPresenter, and feeds the vertical seek bar's value to the presenter as a distance. It keeps a
 * Google Play Services fused location client connected from onStart to onStop and stores each fix
 * in currentLatLng and lastLocation. The presenter calls back through updateStations and
 * updateView, which pass data to the DrawView and redraw it. Connection failures are handled with
 * a resolvingError flag: it is set when a resolution or error dialog starts, cleared by
 * onActivityResult or by dismissing the dialog, and saved when the activity is recreated.
 */
package com.alnoto.aroeffis.view.ar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoto.aroeffis.R;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.presenter.ARPresenter;
import com.alnoto.aroeffis.presenter.IARPresenter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Serves as the presenter's view, the API client's connection listener and the location listener,
 * so all of these call back into this one instance.
 */
public class ARActivity extends FragmentActivity implements IARView,
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	/** View rendering the station labels on canvas */
	private DrawView drawView;

	/** Presenter to handle user interaction and inject the data to the view */
	private IARPresenter presenter;

	/**
	 * Built in onCreate and used only when onConnected requests location updates.
	 */
	private LocationRequest locationRequest;

	/**
	 * Null until the first fix reaches onLocationChanged.
	 */
	protected LatLng currentLatLng;

	protected Location lastLocation;

	private GoogleApiClient apiClient;

	/**
	 * Used only in onResume, to check whether any location provider is enabled.
	 */
	private LocationManager locationManager;

	/** Whether a connection error is currently being resolved */
	private boolean resolvingError = false;

	/**
	 * Static accessor that the seek bar listener uses to reach the presenter of the given
	 * activity.
	 */
	public static IARPresenter getPresenter(ARActivity arActivity) {
		return arActivity.presenter;
	}

	/**
	 * Called when the activity is started.
	 *
	 * @param savedInstanceState saved state of this activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aractivity);

		/* Sets up the view that renders the station labels */
		drawView = (DrawView) findViewById(R.id.draw);
		// The presenter must exist before setPresenter and before the setProgress call below,
		// because the seek bar listener forwards progress to it.
		presenter = new ARPresenter(this, this);
		drawView.setPresenter(presenter);

		/** Sets up the elevation seekbar */
		SeekBarWidget seekBarWidget = (SeekBarWidget) findViewById(R.id.seekBarWidget);
		final TextView seekBarValue = seekBarWidget.getSeekBarValue();
		final VerticalSeekBar verticalSeekBar = seekBarWidget.getVerticalSeekBar();
		verticalSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				getPresenter(ARActivity.this).distanceUpdated(progress);
				// The 0–800 range is shown centred on zero: progress 400 reads 0, 0 reads -400 and
				// 800 reads 400. The presenter still receives the raw progress.
				seekBarValue.setText((String.valueOf(progress - 400)));
			}

		});
		// The maximum is set before the progress so that 400 is not clamped by SeekBar's default
		// maximum of 100. setProgress then fires onProgressChanged once, which sends 400 to the
		// presenter and shows 0.
		verticalSeekBar.setMax(800);
		verticalSeekBar.setProgress(400);

		/** Sets up the Google APi for location updates */
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		// Updates normally come every 10 s, but are accepted as often as every 1 s when other
		// clients request faster fixes.
		locationRequest.setInterval( 10000 ); // 10 seconds
		locationRequest.setFastestInterval( 1000 ); // 1 second

		apiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// Restores the flag saved in onSaveInstanceState, so a resolution already under way is not
		// started again after recreation.
		resolvingError = savedInstanceState != null && savedInstanceState.getBoolean("resolving_error", false);
	}

	/**
	 * Called when the activity is resumed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// When neither GPS nor the network provider is enabled, asks the user to open location
		// settings. This runs on every resume, so coming back with both providers still off shows
		// the prompt again.
		if (locationManager != null) {
			boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gps_enabled && !network_enabled)
				showGPSSettingsAlert();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the presenter before the activity is torn down by super.onDestroy.
		presenter.stop();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Connecting here leads to onConnected, which starts the location updates; onStop reverses
		// this.
		if (apiClient != null) {
			apiClient.connect();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (apiClient != null) {
			// Updates are removed only when the client is connected and Play Services are
			// available. Exceptions from the removal are ignored so that disconnect still runs.
			if (apiClient.isConnected() && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
				try {
					LocationServices.FusedLocationApi.removeLocationUpdates(
							apiClient, this);

				} catch (Exception e) {
				}
			}
			apiClient.disconnect();
		}

		super.onStop();
	}

	@Override
	public void onLocationChanged(Location location) {
		/* Store the location and show a toast */
		currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		lastLocation = location;
		Toast.makeText(this, "Location changed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog uses a custom title view from arview_gps. Yes opens the system location settings
	 * and No only closes the dialog. Any exception while building or showing it is swallowed.
	 */
	protected void showGPSSettingsAlert() {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			View dialog = View.inflate(this, R.layout.arview_gps, null);
			TextView titleView = (TextView) dialog.findViewById(R.id.alertTitle);

			alertDialog.setCustomTitle(dialog);

			titleView.setText(R.string.arview_gps_title);

			alertDialog.setMessage(R.string.arview_gps_msg);

			alertDialog.setPositiveButton(R.string.generic_yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});

			alertDialog.setNegativeButton(R.string.generic_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dismiss
						}
					});

			alertDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Google API callback when connected.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// Returns without requesting updates when neither fine nor coarse location permission is
		// granted. No permission request is made here, so updates never start in that case.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Uses the cached location at once, so a position is available before the first periodic
		// update.
		Location l = LocationServices.FusedLocationApi.getLastLocation(apiClient);
		if (l != null) {
			onLocationChanged(l);
		}

		// Requests periodic updates with locationRequest. The result callback ignores the returned
		// status.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS &&
				(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this)
					.setResultCallback( new ResultCallback<Status>() {
						@Override
						public void onResult( Status status ) {
						}
					});
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		try {
			// While a resolution or error dialog is pending, further failures are ignored.
			if (resolvingError) {
				return;
			}
			else if (result.hasResolution()) {
				try {
					resolvingError = true;
					// Request code 1001 links this resolution to the check in onActivityResult.
					result.startResolutionForResult(this, 1001);
				} catch (IntentSender.SendIntentException e) {
					// There was an error with the resolution intent. Try again.
					apiClient.connect();
				}
			} else {
				// Show dialog using GooglePlayServicesUtil.getErrorDialog()
				int errorCode = result.getErrorCode();
				try {
					// The error code is passed in the fragment's arguments under dialog_error, and
					// onCreateDialog reads it back from there.
					ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
					Bundle args = new Bundle();
					args.putInt("dialog_error", errorCode);
					dialogFragment.setArguments(args);
					dialogFragment.show(getSupportFragmentManager(), "errordialog");
				} catch (Exception e) {
				}
				// The flag is set even if showing the dialog failed; only onDialogDismissed or
				// onActivityResult clear it.
				resolvingError = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called from ErrorDialogFragment.onDismiss so that later connection failures are handled
	 * again.
	 */
	public void onDialogDismissed() {
		resolvingError = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Always clears the flag. It reconnects only when the resolution succeeded and the client
		// is neither connecting nor connected.
		if (requestCode == 1001) {
			resolvingError = false;
			if (resultCode == RESULT_OK && apiClient != null && !apiClient.isConnecting() && !apiClient.isConnected()) {
				apiClient.connect();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the flag so that onCreate can restore it after recreation.
		outState.putBoolean("resolving_error", resolvingError);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void updateStations(List<Station> stationInRangeList) {
		// Only replaces the DrawView's list; the new stations appear at the next redraw triggered
		// by updateView.
		drawView.onStationsUpdated(stationInRangeList);
	}

	@Override
	public void updateView(float[] orientation, int maxDistance) {
		// Stores the orientation and distance, then invalidate schedules onDraw so the labels
		// follow the device's movement.
		drawView.onViewUpdated(orientation, maxDistance);
		drawView.invalidate();
	}

	/**
	 * A simple dialog to show errors.
	 */
	public static class ErrorDialogFragment extends DialogFragment {

		/**
		 * Default empty constructor.
		 */
		public ErrorDialogFragment() {
			super();
		}

		/**
		 * Callback used to show the error dialog.
		 *
		 * @param savedInstanceState saved state of the dialog
		 * @return the created dialog
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt("dialog_error");
			// Uses 1001 so that the result of this dialog's resolution arrives in
			// onActivityResult, the same as a direct resolution.
			return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), 1001);
		}

		/**
		 * Callback used to manage the dialog dismissal.
		 *
		 * @param dialog the dismissed dialog
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			// The null check covers a dismissal that happens after the fragment has detached from
			// the activity.
			super.onDismiss(dialog);
			// If the activity exists, notice that the dialog is dismissed
			if (getActivity() != null)
				((ARActivity)getActivity()).onDialogDismissed();
		}
	}
}
