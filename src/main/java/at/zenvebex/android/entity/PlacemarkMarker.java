/*
 * Reads one placemark row from a database cursor into a marker description: id, geometry type,
 * position, name and a color. Null columns keep the defaults, so geometryType stays POINT and
 * latLng, name, color and icon stay null. The geometry type decides which style column supplies
 * the color, and only points read an icon href.
 */
package at.zenvebex.android.entity;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.LatLng;

public class PlacemarkMarker {

  private Long    id            = (long) 0;
  private int     geometryType  = GeometryType.POINT;
  private LatLng  latLng        = null;
  private String  name;
  /**
   * Boxed so that null can mean no style color was found.
   */
  private Integer color;
  private String  icon;

  /**
   * Constructor with cursor.
   * 
   * @param cursor
   */
  public PlacemarkMarker(Cursor cursor) {
    super();
    this.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

    // A null type keeps the POINT default, so the point branch of the switch below applies.
    if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
      this.geometryType = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
    }
    // Position is set only when both latitude and longitude are present; one missing coordinate
    // leaves latLng null.
    if (!cursor.isNull(cursor.getColumnIndex("pla_latitude"))
        && !cursor.isNull(cursor.getColumnIndex("pla_longitude"))) {
      this.setLatLng(new LatLng(cursor.getDouble(cursor.getColumnIndex("pla_latitude")), cursor
          .getDouble(cursor.getColumnIndex("pla_longitude"))));
    }
    if (!cursor.isNull(cursor.getColumnIndex("pla_name"))) {
      this.name = cursor.getString(cursor.getColumnIndex("pla_name"));
    }

    // Picks the color column by geometry: POINT uses the icon color, LINE and TRACK the line
    // color, POLY the fill color; MULTI, UNDEFINED or any other code leaves color and icon null.
    switch (geometryType) {
      case GeometryType.POINT:
        if (!cursor.isNull(cursor.getColumnIndex("pla_stype_icon_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_stype_icon_color"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("pla_stype_icon_href"))) {
          this.icon = cursor.getString(cursor.getColumnIndex("pla_stype_icon_href"));
        }
        break;
      case GeometryType.LINE:
      case GeometryType.TRACK:
        if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
        }
        break;
      case GeometryType.POLY:
        if (!cursor.isNull(cursor.getColumnIndex("pla_stype_poly_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_stype_poly_color"));
        } else if (!cursor.isNull(cursor.getColumnIndex("pla_stype_line_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_stype_line_color"));
        }
        break;
    }
  }

  /**
   * Get id.
   * 
   * @return
   */
  public Long getId() {
    return id;
  }

  /**
   * Set id.
   * 
   * @param id
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * Get geometry type.
   * 
   * @return
   */
  public int getGeometryType() {
    return geometryType;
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
   * Get name.
   * 
   * @return
   */
  public String getName() {
    return name;
  }

  /**
   * Set name.
   * 
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Set latlng.
   * 
   * @param latLng
   */
  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  /**
   * Get color.
   * 
   * @return
   */
  public Integer getColor() {
    return color;
  }

  /**
   * Set color.
   * 
   * @param color
   */
  public void setColor(Integer color) {
    this.color = color;
  }

  /**
   * Get icon.
   * 
   * @return
   */
  public String getIcon() {
    return icon;
  }

  /**
   * Set icon.
   * 
   * @param icon
   */
  public void setIcon(String icon) {
    this.icon = icon;
  }

}
