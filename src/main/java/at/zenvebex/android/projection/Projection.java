/*
 * Converts points between WGS84 longitude/latitude, a coordinate system that proj4j builds from a
 * name or a parameter list, and an internal frame fitted to the given bounds. A point goes
 * fromWgs84 then toInternal to reach the internal frame, and fromInternal then toWgs84 to come
 * back. A longlat system gets a NullProjection, and both WGS84 methods then return the input
 * unchanged. Offset and scale are fixed once, from the bounds, in the constructor.
 * internalTransformationMatrix joins them with a latitude-based scale factor.
 */
package at.zenvebex.android.projection;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.proj.LongLatProjection;
import org.locationtech.proj4j.proj.NullProjection;

public abstract class Projection {

    private static final CRSFactory crsFactory = new CRSFactory();
    /**
     * Shared by every instance as the source of fromWgs84 and the target of toWgs84, with
     * longitude as x.
     */
    private static final CoordinateReferenceSystem WGS84 = crsFactory.createFromParameters("WGS84", "+proj=longlat +datum=WGS84");

    private final org.locationtech.proj4j.proj.Projection projection;
    // WGS84 degrees to and from this system, with its datum shift (towgs84)
    private final CoordinateTransform fromWgs84;
    private final CoordinateTransform toWgs84;
    private final Bounds bounds;

    private double offsetX;
    private double offsetY;

    private double scaleX;
    private double scaleY;

    public Projection(String projString, Bounds bounds) {
        // proj4j looks the name up in the form of the PROJ names below, such as "EPSG:3857".
        this(crsFactory.createFromName(projString), bounds);
    }

    Projection(String[] projArgs, Bounds bounds) {
        // "<>" ends a line of PROJ.4's epsg file; it is no parameter
        this(crsFactory.createFromParameters(null, String.join(" ", projArgs).replace("<>", "")), bounds);
    }

    private Projection(CoordinateReferenceSystem crs, Bounds bounds) {
        // plain degrees are the identity, a NullProjection ("Null")
        this.projection = crs.getProjection() instanceof LongLatProjection ? new NullProjection() : crs.getProjection();
        this.fromWgs84 = new CoordinateTransformFactory().createTransform(WGS84, crs);
        this.toWgs84 = new CoordinateTransformFactory().createTransform(crs, WGS84);
        this.bounds = bounds;
        computeScaleAndOffset(bounds);
    }

    /**
     * Centres the bounds on 0 and stretches each axis to a span of 1,000,000, so the edges land at
     * ±500,000. For example, left -100, right 300, bottom 0 and top 200 give width 400, height
     * 200, offsetX -100, offsetY -100, scaleX 2500 and scaleY 5000. toInternal(300, 200) is then
     * (500000, 500000).
     */
    private void computeScaleAndOffset(Bounds bounds) {
        var width = bounds.right - bounds.left;
        var height = bounds.top - bounds.bottom;
        offsetX = -bounds.left - width / 2;
        offsetY = -bounds.bottom - height / 2;
        scaleX = 1_000_000 / width;
        scaleY = 1_000_000 / height;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public MapPos fromWgs84(double x, double y) {
        // The constructor's NullProjection is recognised by this name, and plain degrees skip the
        // transform.
        if (projection.toString().equals("Null")) {
            return new MapPos(x, y);
        } else {
            var src = new ProjCoordinate(x, y);
            var dst = new ProjCoordinate();
            fromWgs84.transform(src, dst);
            return new MapPos(dst.x, dst.y);
        }
    }

    public MapPos toWgs84(double x, double y) {
        if (projection.toString().equals("Null")) {
            return new MapPos(x, y);
        } else {
            var src = new ProjCoordinate(x, y);
            var dst = new ProjCoordinate();
            toWgs84.transform(src, dst);
            return new MapPos(dst.x, dst.y);
        }
    }

    /**
     * Undoes toInternal by dividing by the scale and then subtracting the offset.
     */
    public MapPos fromInternal(double x, double y) {
        return new MapPos(x/scaleX - offsetX, y/ scaleY - offsetY);
    }

    public MapPos toInternal(double x, double y) {
        return new MapPos((x + offsetX) * scaleX, (y + offsetY) * scaleY);
    }

    /**
     * With y = 60° latitude after toWgs84, cos is 0.5 and the factor is 2. Near the poles the
     * factor grows without bound.
     */
    float pointScale(double x, double y) {
        var dst = toWgs84(x, y);
        // scale factor derived from the latitude of the point: 1 / cos(lat)
        return (float) (1 / Math.cos(Math.toRadians(dst.y)));
    }

    /**
     * Builds a 4x4 matrix with the scales on the diagonal and the toInternal position in elements
     * 12 to 14, a column-major layout. z uses the smaller axis scale so heights keep one unit.
     * With the bounds example, z is scaled by 2500.
     */
    public double[] internalTransformationMatrix(double x, double y, double z) {
        float scale = pointScale(x, y);
        double unit = Math.min(scaleX, scaleY);
        double[] matrix = new double[16];
        matrix[0] = scaleX * scale;
        matrix[5] = scaleY * scale;
        matrix[10] = unit * scale;
        matrix[12] = (x + offsetX) * scaleX;
        matrix[13] = (y + offsetY) * scaleY;
        matrix[14] = z * unit;
        matrix[15] = 1;
        return matrix;
    }

    public abstract String name();

    /**
     * Names in the form the name constructor passes to proj4j.
     */
    public enum PROJ {
        EPSG3301("EPSG:3301"),
        EPSG3857("EPSG:3857"),
        EPSG4326("EPSG:4326"),
        EPSG31256("EPSG:31256"),
        EPSG32635("EPSG:32635"),
        EPSG900913("EPSG:900913"),
        EPSG2180("EPSG:2180"),
        CRS84("CRS:84");

        private String name;

        PROJ(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
