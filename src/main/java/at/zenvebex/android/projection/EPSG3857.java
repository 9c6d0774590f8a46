/*
 * Sets up Web Mercator for Projection, taking its name from the PROJ table.
 */
package at.zenvebex.android.projection;

public class EPSG3857 extends Projection {

    /**
     * Web Mercator: spherical Mercator on a sphere of radius 6378137 m; coordinates in metres.
     */
    private static final String[] projArgs = "+proj=merc +a=6378137 +b=6378137 +lat_ts=0.0 +lon_0=0.0 +x_0=0.0 +y_0=0 +k=1.0 +units=m +no_defs".split(" ");
    /**
     * 20037508.34 is half the sphere's circumference, pi times 6378137, so the square spans the
     * full width of the world.
     */
    private static final Bounds bounds = new Bounds(-20037508.34, 20037508.34, 20037508.34, -20037508.34);

    public EPSG3857() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG3857.getName();
    }
}
