/*
 * Handles an address lookup result from the search box. On a hit it stops following the position
 * and moves the camera, without animation, to the activity's automatic zoom. It then stores the
 * new search marker on the activity.
 */
package unnamed;

import android.widget.Toast;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.operators.GetLatLngFromAddressOperator;

/**
 * Result of the search box's address lookup: moves the map to the address and marks it with the
 * search marker, or tells the user that nothing was found.
 */
public class LatLngFromAddressCallback implements GetLatLngFromAddressOperator.GetLatLngFromAddressCallback {

    private final CoreMapActivity activity;

    public LatLngFromAddressCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetLatLngFromAddressCompleted(String address, double latitude, double longitude) {
        // 361 is the operator's "no result" value.
        if (latitude == 361.0 || longitude == 361.0) {
            Toast.makeText(activity, R.string.msg_address_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a map fragment, a found address does nothing and no message is shown.
        if (activity.mapFragment != null) {
            // Following the position would pull the camera straight back.
            activity.stopFollowCurrentPosition();
            activity.mapFragment.moveCameraNoAnimate(latitude, longitude, activity.automaticZoom);
            // The marker returned by addTempMarker is kept by the activity.
            CoreMapActivity.setTempMarker(activity, activity.mapFragment.addTempMarker(latitude, longitude, address));
        }
    }
}
