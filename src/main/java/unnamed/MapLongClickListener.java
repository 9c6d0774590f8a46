/*
 * Forwards a long press on the map to the fragment's action callback as plain coordinates. Nothing
 * happens when the callback is unset or gone.
 */
package unnamed;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapLongClickListener implements GoogleMap.OnMapLongClickListener {
	private final GoogleMapFragment fragment;

	public MapLongClickListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Reuses MapClickListener's callback lookup, so both listeners handle a missing callback
		// the same way.
		GoogleMapFragment.MapActionCallback callback = MapClickListener.callbackOf(fragment);
		if (callback != null) {
			callback.onMapLongClick(point.latitude, point.longitude);
		}
	}
}
