/*
 * Camera animation callback that requests a placemark redraw on both outcomes, so an interrupted
 * move still leaves the placemarks redrawn for the final view.
 */
package unnamed;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;

/**
 * Redraws the map's placemarks once a camera animation has ended, or was interrupted.
 */
public class CameraCallback implements GoogleMap.CancelableCallback {
	private final GoogleMapFragment fragment;

	public CameraCallback(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFinish() {
		fragment.requestUpdateMaping();
	}

	@Override
	public void onCancel() {
		fragment.requestUpdateMaping();
	}
}
