/*
 * Forwards a plain tap on the map to the fragment's action callback as a click with no marker, so
 * the handler treats it as a tap on empty map.
 */
package unnamed;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapClickListener implements GoogleMap.OnMapClickListener {
	private final GoogleMapFragment fragment;

	public MapClickListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The fragment's callback, or null when none is set or it is gone.
	 */
	static GoogleMapFragment.MapActionCallback callbackOf(GoogleMapFragment fragment) {
		return GoogleMapFragment.getCallbackRef(fragment) != null ? GoogleMapFragment.getCallbackRef(fragment).get() : null;
	}

	@Override
	public void onMapClick(LatLng point) {
		GoogleMapFragment.MapActionCallback callback = callbackOf(fragment);
		if (callback != null) {
			// A null marker tells onMapClick that the tap hit no marker, so it takes the empty-map
			// path.
			callback.onMapClick(null, point.latitude, point.longitude);
		}
	}
}
