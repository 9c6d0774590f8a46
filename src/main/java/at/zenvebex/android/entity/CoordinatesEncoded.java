/*
 * Pairs a coordinates string with a list of map points; both start null, are set only through the
 * setters, and nothing keeps them in step with each other.
 */
package at.zenvebex.android.entity;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class CoordinatesEncoded {
    private String coordinates;
    private List<LatLng> points;

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }
}
