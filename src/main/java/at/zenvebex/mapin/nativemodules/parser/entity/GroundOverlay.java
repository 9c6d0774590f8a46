/*
 * Ground overlay feature whose constructor passes the database row to Overlay and reads nothing
 * more from it.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import android.database.Cursor;

public class GroundOverlay extends Overlay {

  private double altitude;

  private String altitudeMode;
  private String LatLonBox;
  private String LatLonQuad;

  public GroundOverlay(Cursor cursor) {
    super(cursor);


  }

}
