/*
 * Handles every marker tap itself and always returns true, which suppresses the map's default of
 * centring the camera and opening the info window. Group markers are recognised by their snippet.
 * Other markers are looked up by value in the fragment's marker arrays to find their placemark id.
 */
package unnamed;

import android.support.v4.util.LongSparseArray;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A group marker zooms in on its group. A placemark's marker, or a polygon's label, is reported as
 * a placemark click; any other marker (search result, shape vertex) as a map click on it.
 */
public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
	private final GoogleMapFragment fragment;

	public MarkerClickListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		GoogleMap map = GoogleMapFragment.getMapOf(fragment);
		if ("MARKER_GROUPED".equals(marker.getSnippet())) {
			// Zooms two levels closer, capped at the fragment's maximum. For example, at zoom 17
			// with a maximum of 18, the camera goes to 18.
			float zoom = Math.min(map.getCameraPosition().zoom + 2, GoogleMapFragment.getMaxZoom(fragment));
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom), fragment.cameraCallback);
			return true;
		}
		GoogleMapFragment.MapActionCallback callback = MapClickListener.callbackOf(fragment);
		if (callback == null) {
			return true;
		}
		// Point markers are searched before polygon labels. indexOfValue compares by reference and
		// scans the whole array.
		Long id = placemarkIdOf(GoogleMapFragment.getMarkers(fragment), marker);
		if (id == null) {
			id = placemarkIdOf(GoogleMapFragment.getLabelMarkers(fragment), marker);
		}
		if (id != null) {
			callback.onPlacemarkClick(marker.getPosition().latitude, marker.getPosition().longitude, id);
		} else {
			callback.onMapClick(marker, marker.getPosition().latitude, marker.getPosition().longitude);
		}
		return true;
	}

	static Long placemarkIdOf(LongSparseArray<Marker> markers, Marker marker) {
		int index = markers.indexOfValue(marker);
		return index >= 0 ? markers.keyAt(index) : null;
	}
}
