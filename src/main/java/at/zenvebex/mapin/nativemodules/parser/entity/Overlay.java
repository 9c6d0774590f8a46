/*
 * Abstract base for overlay features that is built from a database row through Feature's
 * constructor.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import android.database.Cursor;

import at.zenvebex.android.entity.Feature;

/**
 * base api for all overlay methode
 */
public abstract class Overlay extends Feature {

  private String color;
  private int drawOrder;

  private String Icon;


  public Overlay(Cursor cursor) {
    super(cursor);
  }
}
