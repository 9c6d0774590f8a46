/*
 * Spherical-earth geometry on LatLng values, taking degrees and giving metres. computeLength sums
 * computeDistanceBetween over consecutive points, computeArea sums per-edge triangle areas around
 * a closed ring, and middlePoint gives the great-circle midpoint; none of them keeps state.
 */
package at.zenvebex.android.mapext;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Distances, lengths, areas and midpoints on a spherical earth of radius 6371009 m.
 */
public class SphericalUtil {

    public static final double EARTH_RADIUS = 6371009;

    /** Great-circle distance in metres (haversine formula). */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinDLat = Math.sin((lat2 - lat1) / 2);
        double sinDLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinDLat * sinDLat + Math.cos(lat1) * Math.cos(lat2) * sinDLng * sinDLng;
        // Rounding can push sqrt(h) just above 1, where asin gives NaN; the min prevents that.
        // Worked: one degree of latitude gives 2 × 6371009 × asin(sin 0.5°) ≈ 111195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Length in metres of the path through the points. */
    public static double computeLength(List<LatLng> path) {
        double length = 0;
        // Fewer than two points give 0; the path is not closed back to its start.
        for (int i = 1; i < path.size(); i++) {
            length += computeDistanceBetween(path.get(i - 1), path.get(i));
        }
        return length;
    }

    /**
     * Area in square metres of the closed ring through the points. Each edge adds the signed area
     * of the spherical triangle it spans with the pole, tan(E/2) = tan(dLng/2) (t1 + t2) / (1 + t1
     * t2) with t = tan(lat/2); the sum is the ring's area either way round.
     */
    public static double computeArea(List<LatLng> path) {
        if (path.size() < 3) {
            return 0;
        }
        double total = 0;
        // Starting from the last point closes the ring, so the first point need not be repeated; a
        // repeated one adds a zero-length edge that contributes 0.
        LatLng prev = path.get(path.size() - 1);
        for (LatLng point : path) {
            double t1 = Math.tan(Math.toRadians(prev.latitude) / 2);
            double t2 = Math.tan(Math.toRadians(point.latitude) / 2);
            double dLng = Math.toRadians(point.longitude - prev.longitude);
            // wrap into [-pi, pi) so an edge over the antimeridian takes the short way
            dLng = dLng - 2 * Math.PI * Math.floor((dLng + Math.PI) / (2 * Math.PI));
            total += 2 * Math.atan2(Math.tan(dLng / 2) * (t1 + t2), 1 + t1 * t2);
            prev = point;
        }
        return Math.abs(total * EARTH_RADIUS * EARTH_RADIUS);
    }

    /** The point halfway along the great circle between the two points. */
    public static LatLng middlePoint(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double bx = Math.cos(lat2) * Math.cos(dLng);
        double by = Math.cos(lat2) * Math.sin(dLng);
        // Worked: from (0, 0) to (0, 90), bx is 0 and by is 1, so the latitude is atan2(0, √2) = 0
        // and the longitude is atan2(1, 1) = 45 degrees.
        double lat = Math.atan2(Math.sin(lat1) + Math.sin(lat2),
                Math.sqrt((Math.cos(lat1) + bx) * (Math.cos(lat1) + bx) + by * by));
        double lng = Math.toDegrees(Math.toRadians(from.longitude) + Math.atan2(by, Math.cos(lat1) + bx));
        // back into [-180, 180)
        lng = lng - 360 * Math.floor((lng + 180) / 360);
        return new LatLng(Math.toDegrees(lat), lng);
    }
}
