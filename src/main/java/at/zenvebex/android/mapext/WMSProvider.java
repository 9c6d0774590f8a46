/*
 * Serves map tiles by building one WMS GetMap URL for each 256-pixel tile of the map's zoom grid,
 * using the format, URL, version, names and projection held in a WMSLayer. getTileUrl turns tile
 * x, y and zoom into the tile's spherical-mercator bounds, reprojects those corners through WGS84
 * into the layer's projection when needed, and writes them as the bbox parameter. Any failure
 * yields a null URL.
 */
package at.zenvebex.android.mapext;

import android.view.View;

import at.zenvebex.android.projection.CRS84;
import at.zenvebex.android.projection.EPSG3857;
import at.zenvebex.android.projection.EPSG4326;
import at.zenvebex.android.projection.EPSG900913;
import at.zenvebex.android.projection.MapPos;
import at.zenvebex.android.projection.Projection;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;

import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;

public class WMSProvider extends UrlTileProvider implements TileProvider {

  /**
   * Slots of the local bbox array, which is ordered minx, maxx, miny, maxy rather than in WMS bbox
   * order.
   */
  protected final static int MINX = 0;
  protected final static int MAXX = 1;
  protected final static int MINY = 2;
  protected final static int MAXY = 3;

  /**
   * Half the width of the spherical-mercator world in metres; used for both axes.
   */
  private static final double[] mercatorBounds = { -20037508.34789244, 20037508.34789244 };
  private static final Projection mercatorProjection = new EPSG900913();
	
  private WMSLayer layer;
  private DecimalFormat formatter;
  private View view;
  private List<String> layerNames;

  public WMSProvider(WMSLayer layer, View view, List<String> layerNames) { 
    // Tiles are 256 by 256 pixels, matching width and height in the request.
    super(256, 256);

    this.layer = layer;
    this.view = view;
    this.layerNames = layerNames;

    // Locale-independent number text with a '.' decimal point, no grouping and 2 to 6 fraction
    // digits, so 5 prints as 5.00 and 12345.6789012 as 12345.678901.
    this.formatter = new DecimalFormat();
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator('.');
    this.formatter.setDecimalFormatSymbols(dfs);
    this.formatter.setGroupingUsed(false);
    this.formatter.setMaximumFractionDigits(6);
    this.formatter.setMinimumFractionDigits(2);
  }

  @Override
  public URL getTileUrl(int x, int y, int zoom) {
    try {
  	  Projection proj = this.layer.getProjection();

      // World width divided by 2^zoom gives one tile's width in metres: at zoom 1 that is
      // 20037508.34789244, so tile x=1, y=0 spans 0 to 20037508.34789244 on both axes, the
      // north-east quarter, since y counts down from the top.
      double resolution = (mercatorBounds[MAXX] - mercatorBounds[MINX]) / Math.pow(2.0f, zoom);
      // The mercator bounds are symmetric, so the same pair serves both axes
      double[] bbox = new double[] {
        mercatorBounds[MINX] + x * resolution,
        mercatorBounds[MINX] + (x + 1) * resolution,
        mercatorBounds[MAXX] - (y + 1) * resolution,
        mercatorBounds[MAXX] - y * resolution
      };
      // For any projection other than the two mercator ones, the lower-left and upper-right
      // corners go to WGS84 and then, unless the layer is in EPSG4326 or CRS84, on into its own
      // projection; only these two corners are converted.
      if (!(proj instanceof EPSG900913) && !(proj instanceof EPSG3857)) {
    	  // Requires projecting the bbox
    	  MapPos p1 = mercatorProjection.toWgs84(bbox[0], bbox[2]);
    	  MapPos p2 = mercatorProjection.toWgs84(bbox[1], bbox[3]);
    	  bbox[0] = p1.x;
    	  bbox[2] = p1.y;
    	  bbox[1] = p2.x;
    	  bbox[3] = p2.y;
    	  if (!(proj instanceof at.zenvebex.android.projection.EPSG4326) && !(proj instanceof at.zenvebex.android.projection.CRS84)) {
    		  // Requires projecting the bbox
    		  p1 = proj.fromWgs84(bbox[0], bbox[2]);
    		  p2 = proj.fromWgs84(bbox[1], bbox[3]);
    		  bbox[0] = p1.x;
    		  bbox[2] = p1.y;
    		  bbox[1] = p2.x;
    		  bbox[3] = p2.y;
    	  }
      }
      // The layer's URL is expected to end ready for parameters, so they are appended with no
      // leading separator.
      StringBuilder sb = new StringBuilder(this.layer.getMapUrl());
      sb.append("service=WMS");
      sb.append("&request=GetMap");
      sb.append("&transparent=TRUE");
      sb.append("&version=");
      sb.append(this.layer.getVersion());
      sb.append("&format=");
      sb.append(this.layer.getFormat());
      sb.append("&layers=");
      sb.append(this.layer.getLayerName());
      // The styles parameter is left out entirely when no style was read.
      if (this.layer.getStyleName() != null) {
        sb.append("&styles=");
        sb.append(this.layer.getStyleName());
      }
      // Adds crs=... or srs=... with the projection's name, the key taken from the attribute the
      // bounding box was read from.
      if (this.layer.getProjName() != null) {
        sb.append('&');
        sb.append(this.layer.getProjName());
        sb.append('=');
        sb.append(this.layer.getProjection().name());
      }
      // WMS 1.3.0 with a CRS in EPSG4326 expects latitude first, so the bbox order becomes
      // miny,minx,maxy,maxx instead of minx,miny,maxx,maxy; a null version throws here and ends in
      // null.
      if (this.layer.getVersion().equals("1.3.0") &&
    	  this.layer.getProjName() != null &&
    	  this.layer.getProjName().toUpperCase().equals("CRS") &&
    	  this.layer.getProjection() instanceof at.zenvebex.android.projection.EPSG4326) {
        sb.append("&bbox=");
        sb.append(formatter.format(bbox[MINY]));
        sb.append(',');
        sb.append(formatter.format(bbox[MINX]));
        sb.append(',');
        sb.append(formatter.format(bbox[MAXY]));
        sb.append(',');
        sb.append(formatter.format(bbox[MAXX]));
      } else {
        sb.append("&bbox=");
        sb.append(formatter.format(bbox[MINX]));
        sb.append(',');
        sb.append(formatter.format(bbox[MINY]));
        sb.append(',');
        sb.append(formatter.format(bbox[MAXX]));
        sb.append(',');
        sb.append(formatter.format(bbox[MAXY]));
      }
      sb.append("&width=");
      sb.append(256);
      sb.append("&height=");
      sb.append(256);

      URL url = new URL(sb.toString());
      return url;      
    } catch(Exception ex) {
      // Null tells the map there is no tile for this position.
      return null;
    }
  }  
}
