/*
 * Holds the settings for one WMS map layer: service URL, protocol version, image format, style, a
 * projection object, and a bounding box given as min/max X and Y, plus a tile width and height.
 * The full constructor turns a projection name into one of eight projection classes by comparing
 * it with the name of each Projection.PROJ entry. Every other field is changed through plain
 * setters. Layers can nest: each one keeps a list of child layers and a parent id, and gets its
 * id, title and name from WMSLayerGroup.
 */
package at.zenvebex.mapin.nativemodules.parser.mapext;

import at.zenvebex.android.projection.CRS84;
import at.zenvebex.android.projection.EPSG2180;
import at.zenvebex.android.projection.EPSG31256;
import at.zenvebex.android.projection.EPSG32635;
import at.zenvebex.android.projection.EPSG3301;
import at.zenvebex.android.projection.EPSG3857;
import at.zenvebex.android.projection.EPSG4326;
import at.zenvebex.android.projection.EPSG900913;
import at.zenvebex.android.projection.Projection;

import java.util.ArrayList;
import java.util.List;

public class WMSLayer extends WMSLayerGroup {

    private String mapUrl;
    private String version;
    private String format;
    private String styleName;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    /**
     * Stays null when the constructor gets a null name or a name that matches none of the eight
     * known projections.
     */
    private Projection projection = null;
    /**
     * Width and height start as a 256 by 256 pixel tile until the setters change them.
     */
    private int width = 256;
    private int height = 256;
    /**
     * Separate from the projection field: the constructor never sets it, and only setProjName
     * replaces the "crs" default.
     */
    private String projName = "crs";
    private long parentId;
    private boolean hasBound;

    /**
     * The layer owns this list, and getWMSChildList returns the same list object, so callers that
     * change the returned list change this layer's children.
     */
    private List<WMSLayer> wmsChildList = new ArrayList<>();

    public WMSLayer() {
    }

    /**
     * The match is exact and case-sensitive through String.equals. For example, a name equal to
     * Projection.PROJ.EPSG4326.getName() yields a new EPSG4326, while any other spelling leaves
     * projection null. The bounding box is stored exactly as passed, with no check that min is
     * below max.
     */
    public WMSLayer(long id, String layerTitle, String mapUrl, String version,
                    String format, String layerName, String style, String projection,
                    double minX, double minY, double maxX, double maxY) {
        this.id = id;
        this.layerTitle = layerTitle;
        this.mapUrl = mapUrl;
        this.version = version;
        this.format = format;
        this.styleName = style;
        this.layerName = layerName;
        // If building a projection throws, the exception is swallowed here and projection keeps
        // its null value.
        try {
            if (projection != null) {
                if (projection.equals(Projection.PROJ.EPSG900913.getName())) {
                    this.projection = new EPSG900913();
                } else if (projection.equals(Projection.PROJ.EPSG3857.getName())) {
                    this.projection = new EPSG3857();
                } else if (projection.equals(Projection.PROJ.EPSG2180.getName())) {
                    this.projection = new EPSG2180();
                } else if (projection.equals(Projection.PROJ.EPSG4326.getName())) {
                    this.projection = new EPSG4326();
                } else if (projection.equals(Projection.PROJ.CRS84.getName())) {
                    this.projection = new CRS84();
                } else if (projection.equals(Projection.PROJ.EPSG32635.getName())) {
                    this.projection = new EPSG32635();
                } else if (projection.equals(Projection.PROJ.EPSG31256.getName())) {
                    this.projection = new EPSG31256();
                } else if (projection.equals(Projection.PROJ.EPSG3301.getName())) {
                    this.projection = new EPSG3301();
                }
            }
        } catch (Exception e) {
        }
        // The bounds are assigned after the projection lookup, so they are set even when that
        // lookup throws or finds no match.
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public boolean invalid() {
        return (this.projection != null);
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getFormat() {
        return format;
    }

    public String getStyleName() {
        return styleName;
    }

    public Projection getProjection() {
        return this.projection;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getProjName() {
        return this.projName;
    }

    public void setProjName(String projName) {
        this.projName = projName;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * Appends without checking for duplicates, so the same layer added twice appears twice.
     */
    public void addWMSChild(WMSLayer wms) {
        this.wmsChildList.add(wms);
    }

    public List<WMSLayer> getWMSChildList() {
        return this.wmsChildList;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }
}
