/*
 * Callback for the place detail lookup that turns a chosen search result into the search marker on
 * the map.
 */
package unnamed;

import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.entity.GooglePlace;
import at.zenvebex.android.operators.GetGooglePlaceDetailOperator;

/**
 * Shows a chosen search place on the map with the search marker. The marker's snippet holds the
 * place as JSON, which the add-point action reads back to fill in name, address, phone and link.
 */
public class PlaceDetailCallback implements GetGooglePlaceDetailOperator.GetGooglePlaceDetailCallback {

    private final CoreMapActivity activity;

    public PlaceDetailCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetGooglePlaceDetailCompleted(GooglePlace place) {
        // A missing place or one without valid coordinates shows a short toast and leaves the map
        // as it is.
        if (place == null || !place.isLatLngValid()) {
            Toast.makeText(activity, R.string.msg_address_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.mapFragment != null) {
            // Following the current position stops before the camera jumps to the place without
            // animation.
            activity.stopFollowCurrentPosition();
            activity.mapFragment.moveCameraNoAnimate(place.getLat(), place.getLng(), activity.automaticZoom);
            Marker marker = activity.mapFragment.addTempMarker(place.getLat(), place.getLng(), place.getName());
            if (marker != null) {
                // Gson writes all the place's fields into the snippet; a null marker gets no
                // snippet.
                marker.setSnippet(new Gson().toJson(place));
            }
            // The marker is stored on the activity as its temporary marker even when it is null.
            CoreMapActivity.setTempMarker(activity, marker);
        }
    }
}
