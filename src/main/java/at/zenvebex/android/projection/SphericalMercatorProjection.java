package at.zenvebex.android.projection;

import at.zenvebex.android.geometry.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * A Spherical Mercator projection.
 */

public class SphericalMercatorProjection {
    private final double mWorldWidth;

    /** Create a Spherical Mercator projection with a world width of 1. */
    public SphericalMercatorProjection() {
        this.mWorldWidth = 1;
    }

    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        // Mercator y, negated so north gets smaller values and shifted so the equator is 0.5. At a
        // pole it becomes infinite.
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;

        return new Point(x * mWorldWidth, y * mWorldWidth);
    }
}
