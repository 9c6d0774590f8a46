/*
 * Concrete overlay built from a database cursor, handed straight to Overlay's constructor.
 */
package at.zenvebex.android.entity;

import android.database.Cursor;

public class GroundOverlay extends Overlay {

  public GroundOverlay(Cursor cursor) {
    super(cursor);
  }

}
