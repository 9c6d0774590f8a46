/*
 * Shows one editable point on a Google map as a flat crosshair marker centered on its coordinate.
 * Both constructors place the marker at once through updatePointOnMap, which creates it on the
 * first call and afterwards only moves it. setLatLng moves it, setMoving hides it or restores its
 * normal icon, and remove takes it off the map so a later update creates a fresh one.
 */
package at.zenvebex.android.entity;

import android.content.Context;

import at.zenvebex.android.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class PointEditor {

  private Context   context;
  private GoogleMap map;
  private LatLng    latLng;
  private boolean   moving;
  private boolean   midlePoint;
  private Marker    marker;

  /**
   * Constructor.
   * 
   * @param context
   * @param map
   * @param latLng
   */
  public PointEditor(Context context, GoogleMap map, LatLng latLng) {
    super();
    this.context = context;
    this.map = map;
    this.latLng = latLng;
    this.midlePoint = false;
    this.updatePointOnMap();
  }

  /**
   * Constructor.
   * 
   * @param context
   * @param map
   * @param latLng
   * @param midlePoint
   */
  public PointEditor(Context context, GoogleMap map, LatLng latLng, boolean midlePoint) {
    super();
    this.context = context;
    this.map = map;
    this.latLng = latLng;
    this.midlePoint = midlePoint;
    this.updatePointOnMap();
  }

  /**
   * Update point on map: create or move.
   */
  public void updatePointOnMap() {
    if (marker == null) {
      // Chosen only when the marker is created: moving gives the moveable crosshair whatever
      // midlePoint is, otherwise a middle point gets the gray one and any other point the plain
      // one.
      int icon = !moving ? (midlePoint ? R.drawable.crosshairs_gray : R.drawable.crosshairs) : R.drawable.crosshairs_moveable;
      marker = map.addMarker(new MarkerOptions()
          .position(latLng)
          .icon(BitmapDescriptorFactory.fromResource(icon))
          .anchor(0.5f, 0.5f)
          .flat(true));
    } else {
      // An existing marker keeps its icon here, so a changed midlePoint shows only after
      // setMoving(false) or after remove and a new update.
      marker.setPosition(latLng);
    }
  }
  
  /**
   * Remove from map.
   */
  public void remove() {
    if (marker != null) {
      marker.remove();
      // Clearing the field makes the next updatePointOnMap add a new marker instead of moving a
      // removed one.
      marker = null;
    }
  }

  /**
   * Get latLng.
   * 
   * @return
   */
  public LatLng getLatLng() {
    return latLng;
  }

  /**
   * Set latLng.
   * 
   * @param latLng
   */
  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
    this.updatePointOnMap();
  }

  /**
   * Is midlepoint.
   * 
   * @return
   */
  public boolean isMidlePoint() {
    return midlePoint;
  }

  /**
   * Set midlepoint.
   * 
   * @param midlePoint
   */
  public void setMidlePoint(boolean midlePoint) {
    this.midlePoint = midlePoint;
  }

  /**
   * Get marker.
   * 
   * @return
   */
  public Marker getMarker() {
    return marker;
  }

  /**
   * Set marker.
   * 
   * @param marker
   */
  public void setMarker(Marker marker) {
    this.marker = marker;
  }

  /**
   * Is moving.
   * 
   * @return
   */
  public boolean isMoving() {
    return moving;
  }

  /**
   * Set moving.
   * 
   * @param moving
   */
  public void setMoving(boolean moving) {
    this.moving = moving;
    if (marker != null) {
      // While moving, the marker is hidden rather than swapped; when moving stops it is shown
      // again with the normal icon for midlePoint, centered on the point.
      if (moving) {
        marker.setVisible(false);
      } else {
        marker.setVisible(true);
        marker.setIcon(BitmapDescriptorFactory.fromResource(midlePoint ? R.drawable.crosshairs_gray : R.drawable.crosshairs));
        marker.setAnchor(0.5f, 0.5f);
      }
    }
  }

}
