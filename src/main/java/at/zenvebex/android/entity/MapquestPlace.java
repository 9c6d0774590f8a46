/*
 * Adds no state or behaviour of its own; every value goes unchanged to the GooglePlace
 * constructor.
 */
package at.zenvebex.android.entity;

/**
 * A place found by the MapQuest (Nominatim) search: a GooglePlace with name, type and position.
 */
public class MapquestPlace extends GooglePlace {

  public MapquestPlace(String name, String type, double lat, double lng) {
    super(name, type, lat, lng);
  }
}
