// Stand-in for Google Play services' Polygon: an area on the GoogleMap stand-in; it keeps its outline and style for a run to read back, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Polygon> map;
    private List<LatLng> points;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    /**
     * Fixed at creation here; Play services' Polygon also has setZIndex.
     */
    private final float zIndex;
    private boolean clickable;

    /** Made by GoogleMap.addPolygon; map is the map's list of polygons, which holds this one. */
    public Polygon(PolygonOptions options, Collection<Polygon> map) {
        this.map = map;
        points = new ArrayList<LatLng>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        zIndex = options.getZIndex();
        clickable = options.isClickable();
    }

    public void remove() {
        map.remove(this);
    }

    /** A copy of the outline; setPoints changes it. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
