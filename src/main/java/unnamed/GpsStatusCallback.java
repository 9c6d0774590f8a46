/*
 * Every GPS status event reads a fresh status from the system LocationManager and hands it to
 * CoreMapActivity.showGpsStatus.
 */
package unnamed;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import at.zenvebex.android.CoreMapActivity;

/**
 * Refreshes the satellite counts shown while a GPS track is recorded.
 */
public class GpsStatusCallback implements GpsStatus.Listener {

    private final CoreMapActivity activity;

    public GpsStatusCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService can return null, and the event is then skipped.
        if (locationManager == null) {
            return;
        }
        try {
            // The event code is not looked at, so every kind of event leads to the same refresh.
            CoreMapActivity.showGpsStatus(activity, locationManager.getGpsStatus(null));
        } catch (SecurityException e) {
            // Only registered with the fine location permission; a revoked one shows nothing new.
        }
    }
}
