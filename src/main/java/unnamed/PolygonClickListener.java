/*
 * Maps a tapped polygon back to the id it is stored under in the fragment's polygon table and
 * reports both to the fragment's map callback. Nothing is reported while poly clicks are disabled
 * or no callback is set.
 */
package unnamed;

import android.support.v4.util.LongSparseArray;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

public class PolygonClickListener implements GoogleMap.OnPolygonClickListener {
	private final GoogleMapFragment fragment;

	public PolygonClickListener(GoogleMapFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPolygonClick(Polygon polygon) {
		GoogleMapFragment.MapActionCallback callback = MapClickListener.callbackOf(fragment);
		if (!GoogleMapFragment.isPolyClickEnabled(fragment) || callback == null) {
			return;
		}
		// Linear scan over every id's list; the first list holding the polygon wins, and a polygon
		// in no list is ignored.
		LongSparseArray<List<Polygon>> polygons = GoogleMapFragment.getPolygons(fragment);
		for (int i = 0; i < polygons.size(); i++) {
			if (polygons.valueAt(i).contains(polygon)) {
				callback.onPolygonClick(polygon, polygons.keyAt(i));
				return;
			}
		}
	}
}
