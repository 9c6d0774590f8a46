// Stand-in for Google Play services' Projection: a plain linear mapping between the map view's pixels and degrees around the camera target (256 * 2^zoom pixels span 360 degrees; tilt and bearing are not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Maps pixels and LatLng with one scale on both axes, unlike the real Projection, whose Mercator
 * spacing of latitude widens toward the poles.
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.scale = pixelsPerDegree(camera.zoom);
    }

    static double pixelsPerDegree(float zoom) {
        return 256.0 * Math.pow(2.0, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dLng = location.longitude - camera.target.longitude;
        if (dLng >= 180.0) {
            dLng -= 360.0;
        } else if (dLng < -180.0) {
            dLng += 360.0;
        }
        return new Point((int) Math.round(width / 2.0 + dLng * scale),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / scale,
                camera.target.longitude + (point.x - width / 2.0) / scale);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds;
        if (width / scale >= 360.0) {
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0), new LatLng(farRight.latitude, 179.999999));
        } else {
            bounds = new LatLngBounds(nearLeft, farRight);
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
