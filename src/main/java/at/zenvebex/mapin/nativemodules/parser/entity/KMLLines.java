/*
 * Groups one or more polylines that share a placemark id, colour and width. The constructor starts
 * the group with a first line, and more lines can be added through the list returned by
 * getLineList.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class KMLLines {

    Long placemarkId;
    int color;
    int width;
    List<List<LatLng>> lineList;

    public KMLLines(Long placemarkId, int color, int width, List<LatLng> firstLine) {
        this.placemarkId = placemarkId;
        this.color = color;
        this.width = width;
        lineList = new ArrayList<>();
        lineList.add(firstLine);
    }

    public List<List<LatLng>> getLineList() {
        return lineList;
    }

    public Long getPlacemarkId() {
        return placemarkId;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }
}
