/*
 * Abstract overlay base that only forwards a database cursor to the Feature superclass
 * constructor.
 */
package at.zenvebex.android.entity;

import android.database.Cursor;

public abstract class Overlay extends Feature {

  public Overlay(Cursor cursor) {
    super(cursor);
  }

}
