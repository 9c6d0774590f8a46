/*
 * Turns a bounds builder into bounds and hands them to KmlZoomTask; build throws if no point was
 * added to the builder.
 */
package unnamed;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The same retry as KmlZoomTask, for the extent of the WMS layers.
 */
public class WmsZoomTask extends KmlZoomTask {
	public WmsZoomTask(GoogleMapFragment fragment, LatLng oldCenter, LatLngBounds.Builder builder) {
		super(fragment, oldCenter, builder.build());
	}
}
