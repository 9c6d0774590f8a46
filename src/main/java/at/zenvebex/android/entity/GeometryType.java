/*
 * Integer geometry codes; PlacemarkMarker defaults to POINT and picks its color column by
 * switching on these values.
 */
package at.zenvebex.android.entity;

/**
 * Geometry type constants.
 * 
 */
public class GeometryType {

  public static final int   UNDEFINED    = -1;
  public static final int   POINT        = 1;
  public static final int   LINE         = 2;
  public static final int   POLY         = 3;
  public static final int   TRACK        = 4;
  public static final int   MULTI        = 5;

  
}
