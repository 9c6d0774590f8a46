/*
 * Integer codes for geometry kinds; PlacemarkMarker compares its stored geometry type against
 * these codes.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

public class GeometryType {
  public static final int UNDEFINED = -1;
  public static final int POINT = 1;
  public static final int LINE = 2;
  public static final int POLY = 3;
  public static final int TRACK = 4;
  public static final int MULTI = 5;
}
