/*
 * Maps a tapped polyline back to the id it is stored under in the fragment's polyline table and
 * passes both to the fragment's map callback. Taps are ignored while poly clicks are disabled or
 * no callback is set.
 */
package unnamed;

import android.support.v4.util.LongSparseArray;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

public class PolylineClickListener implements GoogleMap.OnPolylineClickListener {
	private final GoogleMapFragment fragment;

	public PolylineClickListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPolylineClick(Polyline polyline) {
		GoogleMapFragment.MapActionCallback callback = MapClickListener.callbackOf(fragment);
		if (!GoogleMapFragment.isPolyClickEnabled(fragment) || callback == null) {
			return;
		}
		// Each id's list is scanned in turn; the first match wins, and a polyline in no list
		// reports nothing.
		LongSparseArray<List<Polyline>> polylines = GoogleMapFragment.getPolylines(fragment);
		for (int i = 0; i < polylines.size(); i++) {
			if (polylines.valueAt(i).contains(polyline)) {
				callback.onPolylineClick(polyline, polylines.keyAt(i));
				return;
			}
		}
	}
}
