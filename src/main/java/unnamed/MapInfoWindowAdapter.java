/*
 * Returns null from both info window hooks, so the map falls back to its standard window showing
 * the marker's title and snippet.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Leaves the info window to the map's default frame and contents.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	public MapInfoWindowAdapter(GoogleMapFragment fragment) {
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
