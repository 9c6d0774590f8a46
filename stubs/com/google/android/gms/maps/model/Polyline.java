// Stand-in for Google Play services' Polyline: a line on the GoogleMap stand-in; it keeps its points and style for a run to read back, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private List<LatLng> points;
    private int color;
    private float width;
    /**
     * zIndex and geodesic are fixed at creation here; Play services' Polyline also has setZIndex
     * and setGeodesic.
     */
    private final float zIndex;
    private final boolean geodesic;
    private boolean clickable;

    /** Made by GoogleMap.addPolyline; map is the map's list of polylines, which holds this one. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = new ArrayList<LatLng>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        zIndex = options.getZIndex();
        geodesic = options.isGeodesic();
        clickable = options.isClickable();
    }

    public void remove() {
        map.remove(this);
    }

    /** A copy of the points; setPoints changes them. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
