package at.zenvebex.android.fragments;

import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import at.zenvebex.android.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import unnamed.AnimatorCallback;

/**
 * Moves a marker along the fragment's routePoints one segment at a time, re-posting itself on
 * mainHandler every 16 ms. It can also grow a polyline behind the marker.
 */
public class GoogleMapFragment$Animator implements Runnable {
    private final Interpolator interpolator;

    private int segmentIndex;
    private long segmentStart;
    private LatLng segmentFrom, segmentTo;
    private PolylineOptions pathOptions;
    private Polyline polyline;
    private Marker marker;
    boolean drawPath;
    public final GoogleMapFragment fragment;

    public GoogleMapFragment$Animator(GoogleMapFragment fragment) {
        this.fragment = fragment;
        interpolator = new LinearInterpolator();
        segmentIndex = 0;
        segmentStart = SystemClock.uptimeMillis();
        segmentFrom = null;
        segmentTo = null;
        drawPath = false;
        pathOptions = new PolylineOptions()
                .geodesic(true)
                .zIndex(101);
    }

    public void reset() {
        segmentStart = SystemClock.uptimeMillis();
        segmentIndex = 0;
        // At t=0 run places the marker at segmentTo, which is the current point, and at t=1 at
        // segmentFrom, which is the next point.
        segmentFrom = nextPoint();
        segmentTo = currentPoint();
    }

    /**
     * Removes the marker and pending frames. The drawn path stays until clearPolyline.
     */
    public void stop() {
        if (marker != null)
            marker.remove();
        fragment.mainHandler.removeCallbacks(GoogleMapFragment.getAnimator(this.fragment));
    }

    /**
     * Needs at least two route points. With drawPath it also needs non-null fragment lineColor and
     * lineWidth.
     */
    public void initialize(boolean drawPath) {
        reset();
        this.drawPath = drawPath;
        if (drawPath) {
            pathOptions.getPoints().clear();
            pathOptions.add(GoogleMapFragment.getRoutePoints(this.fragment).get(0));
            pathOptions.color(fragment.lineColor);
            pathOptions.width(fragment.lineWidth.intValue());
            pathOptions.zIndex(101);
            polyline = GoogleMapFragment.getMapOf(this.fragment).addPolyline(pathOptions);
        }
        LatLng from = GoogleMapFragment.getRoutePoints(this.fragment).get(0);
        LatLng to = GoogleMapFragment.getRoutePoints(this.fragment).get(1);
        float bearing = GoogleMapFragment.bearingBetween(from, to);
        marker = GoogleMapFragment.getMapOf(this.fragment).addMarker(new MarkerOptions().position(from)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_marker))
                .rotation(-110));
        // Zoom is kept at 12 or more; heading is the segment bearing plus 20 degrees.
        CameraPosition cp = new CameraPosition.Builder().target(from).bearing(bearing + 20).zoom(GoogleMapFragment.getMapOf(this.fragment).getCameraPosition().zoom >= 12.0f ? GoogleMapFragment.getMapOf(this.fragment).getCameraPosition().zoom : 12.0f).build();
        GoogleMapFragment.getMapOf(this.fragment).animateCamera(CameraUpdateFactory.newCameraPosition(cp), segmentDuration(segmentIndex), new AnimatorCallback(this));
    }

    public void clearPolyline() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Per-segment durations in milliseconds from fragment.durations, or 1500 when none is given.
     */
    private int segmentDuration(int segmentIndex) {
        if (this.fragment.durations == null || segmentIndex >= this.fragment.durations.size())
            return 1500;
        else
            return this.fragment.durations.get(segmentIndex).intValue();
    }

    public void stopAnimation() {
        GoogleMapFragment.getAnimator(this.fragment).stop();
    }

    /**
     * Runs only with more than two route points; with two or fewer nothing happens.
     */
    public void startAnimation() {
        if (GoogleMapFragment.getRoutePoints(this.fragment).size() > 2)
            GoogleMapFragment.getAnimator(this.fragment).initialize(true);
    }


    @Override
    public void run() {
        long elapsed = SystemClock.uptimeMillis() - segmentStart;
        double t = interpolator.getInterpolation((float) elapsed / segmentDuration(segmentIndex));
        // Blend of the two ends: t=0.25 gives 75% of the current point and 25% of the next.
        double lat = t * segmentFrom.latitude + (1 - t) * segmentTo.latitude;
        double lng = t * segmentFrom.longitude + (1 - t) * segmentTo.longitude;
        LatLng position = new LatLng(lat, lng);
        marker.setPosition(position);
        if (drawPath && polyline != null) {
            List<LatLng> points = polyline.getPoints();
            points.add(position);
            polyline.setPoints(points);
        }
        if (t < 1) {

            fragment.mainHandler.postDelayed(this, 16);
        } else {
            // The last segment starts at index size-2, ending at the final point.
            if (segmentIndex < GoogleMapFragment.getRoutePoints(this.fragment).size() - 2) {
                segmentIndex++;
                segmentFrom = nextPoint();
                segmentTo = currentPoint();
                segmentStart = SystemClock.uptimeMillis();
                LatLng from = currentPoint();
                LatLng to = nextPoint();
                float bearing = GoogleMapFragment.bearingBetween(from, to);
                CameraPosition cp = new CameraPosition.Builder().target(to).bearing(bearing + 20).zoom(GoogleMapFragment.getMapOf(this.fragment).getCameraPosition().zoom).build();
                GoogleMapFragment.getMapOf(this.fragment).animateCamera(CameraUpdateFactory.newCameraPosition(cp), segmentDuration(segmentIndex), null);
                segmentStart = SystemClock.uptimeMillis();
                fragment.mainHandler.postDelayed(GoogleMapFragment.getAnimator(this.fragment), 16);
            } else {
                segmentIndex++;
                stopAnimation();
            }
        }
    }

    private LatLng nextPoint() {
        return GoogleMapFragment.getRoutePoints(this.fragment).get(segmentIndex + 1);
    }

    private LatLng currentPoint() {
        return GoogleMapFragment.getRoutePoints(this.fragment).get(segmentIndex);
    }

}
