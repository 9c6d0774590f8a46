/*
 * Reads what is needed to draw one placemark on the map from a database row: id, name, position,
 * geometry type and one colour, plus an icon for points. The colour column is chosen by geometry
 * type, so a marker holds just the colour for its shape. Null columns are skipped, leaving name,
 * position, colour and icon null and the type at POINT.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

public class PlacemarkMarker {

  private String name;
  private String icon;
  private Integer color;
  private LatLng latLng = null;
  private Long id = 0L;
  private int geometryType = GeometryType.POINT;


  public PlacemarkMarker(Cursor cursor) {
    this.id = cursor.getLong(cursor.getColumnIndex("uuid"));
    // A null type column keeps the POINT default, so rows without a type are treated as points.
    if (!cursor.isNull(cursor.getColumnIndex("pla_waypoint_type"))) {
      this.geometryType = cursor.getInt(cursor.getColumnIndex("pla_waypoint_type"));
    }
    // Position is set only when both latitude and longitude are present; otherwise getLatLng
    // returns null.
    if (!cursor.isNull(cursor.getColumnIndex("pla_latitude")) && !cursor.isNull(cursor.getColumnIndex("pla_longitude"))) {
      this.setLatLng(new LatLng(cursor.getDouble(cursor.getColumnIndex("pla_latitude")), cursor.getDouble(cursor.getColumnIndex("pla_longitude"))));
    }
    if (!cursor.isNull(cursor.getColumnIndex("pla_name"))) {
      this.name = cursor.getString(cursor.getColumnIndex("pla_name"));
    }

    // Only POINT reads an icon, and UNDEFINED, MULTI or any other code matches no case and gets no
    // colour.
    switch (geometryType) {
      case GeometryType.POINT: {
        if (!cursor.isNull(cursor.getColumnIndex("pla_style_icon_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_style_icon_color"));
        }
        if (!cursor.isNull(cursor.getColumnIndex("pla_style_icon_href"))) {
          this.icon = cursor.getString(cursor.getColumnIndex("pla_style_icon_href"));
        }
        break;
      }
      case GeometryType.LINE:
      case GeometryType.TRACK: {
        if (!cursor.isNull(cursor.getColumnIndex("pla_style_line_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_style_line_color"));
        }
        break;
      }
      // Polygons prefer the fill colour and fall back to the line colour, so a row with only a
      // line colour still gets a colour.
      case GeometryType.POLY: {
        if (!cursor.isNull(cursor.getColumnIndex("pla_style_poly_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_style_poly_color"));
        } else if (!cursor.isNull(cursor.getColumnIndex("pla_style_line_color"))) {
          this.color = cursor.getInt(cursor.getColumnIndex("pla_style_line_color"));
        }

        break;
      }
    }
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public int getGeometryType() {
    return geometryType;
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }


  public void setLatLng(LatLng latLng) {
    this.latLng = latLng;
  }

  public Integer getColor() {
    return color;
  }

  public void setColor(Integer color) {
    this.color = color;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }
}
