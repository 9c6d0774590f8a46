package at.zenvebex.android.fragments;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

/**
 * Receives map events from GoogleMapFragment. The fragment keeps it only weakly, so the
 * implementer must stay reachable elsewhere.
 */
public interface GoogleMapFragment$MapActionCallback {
    /**
     * called when user long presses the map
     */
    public void onMapLongClick(double lat, double lng);

    public void onMapClick(Marker marker, double lat, double lng);

    public void onMapCameraChanged(double lat, double lng, LatLngBounds bounds);

    public void onPlacemarkClick(double lat, double lng, Long placemarkId);

    public void onInforWindowClick(double lat, double lng, Long placemarkId);

    public void onPolylineClick(Polyline polyline, Long placemarkId);

    public void onPolygonClick(Polygon polygon, Long placemarkId);
}
