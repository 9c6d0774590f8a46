/*
 * The wait runs on a worker thread so the UI thread is not blocked. The checks run afterwards on
 * the UI thread, where the map may be touched.
 */
package unnamed;

import android.os.AsyncTask;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move to bounds fails while the map is not laid out yet. After a short wait this moves
 * again if the camera is still at the old center, then keeps the zoom within the map type's
 * maximum.
 */
public class KmlZoomTask extends AsyncTask<Void, Void, Void> {
	private final GoogleMapFragment fragment;
	private final LatLng oldCenter;
	private final LatLngBounds bounds;

	public KmlZoomTask(GoogleMapFragment fragment, LatLng oldCenter, LatLngBounds bounds) {
		this.fragment = fragment;
		this.oldCenter = oldCenter;
		this.bounds = bounds;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The wait is 500 milliseconds; an interrupt just ends it early.
			Thread.sleep(500);
		} catch (InterruptedException ignored) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		GoogleMap map = GoogleMapFragment.getMapOf(fragment);
		if (map == null) {
			return;
		}
		// LatLng equality is exact. Any camera change since the first move, including the user
		// panning, skips the retry.
		if (map.getCameraPosition().target.equals(oldCenter)) {
			fragment.moveCamera(bounds);
		}
		float maxZoom = GoogleMapFragment.getMaxZoom(fragment);
		if (map.getCameraPosition().zoom > maxZoom) {
			// Example: maxZoom 18 and zoom 19.5 give a move to zoom 18 at the same target. The
			// check reads the camera after any retry.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, maxZoom));
		}
	}
}
