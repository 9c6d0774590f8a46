package at.zenvebex.android.entity;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class KMLLines {

  Long               placemarkId;
  int                color;
  int                width;
  List<List<LatLng>> lineList;

  /**
   * Constructor with placemarkId, color, width and list.
   * 
   * @param placemarkId
   * @param color
   * @param width
   * @param latlngList
   */
  public KMLLines(Long placemarkId, int color, int width, List<LatLng> latlngList) {
    super();
    this.placemarkId = placemarkId;
    this.color = color;
    this.width = width;
    // The outer list starts with the given points as its only line. getLineList returns this live
    // list, so callers can add more lines that share the same color and width.
    this.lineList = new ArrayList<List<LatLng>>();
    this.lineList.add(latlngList);
  }

  /**
   * get line list.
   * 
   * @return List<List<LatLng>>
   */
  public List<List<LatLng>> getLineList() {
    return lineList;
  }

  /**
   * Get Placemark Id.
   * 
   * @return
   */
  public Long getPlacemarkId() {
    return placemarkId;
  }

  /**
   * Get color.
   * 
   * @return
   */
  public int getColor() {
    return color;
  }

  /**
   * Get width.
   * 
   * @return
   */
  public int getWidth() {
    return width;
  }

}
