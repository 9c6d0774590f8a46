/*
 * Forwards a tap on a marker's info window to the fragment's map action callback. It passes the
 * marker's position and the placemark id looked up among the fragment's markers.
 */
package unnamed;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The placemark id is null for a marker that shows no placemark.
 */
public class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
	private final GoogleMapFragment fragment;

	public InfoWindowClickListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		GoogleMapFragment.MapActionCallback callback = MapClickListener.callbackOf(fragment);
		// With no callback registered, nothing happens.
		if (callback != null) {
			callback.onInforWindowClick(marker.getPosition().latitude, marker.getPosition().longitude,
					MarkerClickListener.placemarkIdOf(GoogleMapFragment.getMarkers(fragment), marker));
		}
	}
}
