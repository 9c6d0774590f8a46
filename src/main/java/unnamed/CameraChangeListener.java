/*
 * On each camera change it clamps the zoom to GoogleMapFragment.getMaxZoom and stores the bearing.
 * It also debounces a placemark redraw through the fragment's delay handler, then forwards the new
 * centre and visible bounds to the MapActionCallback obtained from MapClickListener.
 */
package unnamed;

import android.os.Handler;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Keeps the zoom within the map type's maximum, remembers the bearing, tells the callback, and
 * redraws the placemarks once the camera has rested for a moment.
 */
public class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
	private final GoogleMapFragment fragment;

	public CameraChangeListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		GoogleMap map = GoogleMapFragment.getMapOf(fragment);
		float maxZoom = GoogleMapFragment.getMaxZoom(fragment);
		// Example: with a maximum of 18 and a camera at 19, the camera moves to 18 at the same
		// target and this call stops; the bearing, the redraw and the callback are handled by the
		// call that follows.
		if (position.zoom > maxZoom) {
			// The move reports back here with the allowed zoom.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(position.target, maxZoom));
			return;
		}
		GoogleMapFragment.setBearing(fragment, position.bearing);
		Handler handler = GoogleMapFragment.getDelayHandler(fragment);
		// Clearing every pending message on this handler means only the last change within 500 ms
		// triggers requestUpdateMaping, so a continuous pan redraws once, half a second after it
		// stops.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				fragment.requestUpdateMaping();
			}
		}, 500);
		GoogleMapFragment.MapActionCallback callback = MapClickListener.callbackOf(fragment);
		// Without a registered callback the position is not reported, but clamping, bearing and
		// redraw still happen.
		if (callback != null) {
			callback.onMapCameraChanged(position.target.latitude, position.target.longitude,
					map.getProjection().getVisibleRegion().latLngBounds);
		}
	}
}
