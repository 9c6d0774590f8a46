/*
 * Builds a Projection with exactly the arguments and bounds of EPSG3857 but under its own name
 * from the PROJ table, so both codes map alike.
 */
package at.zenvebex.android.projection;

public class EPSG900913 extends Projection {

    /**
     * The older code of Web Mercator, the same projection as EPSG:3857.
     */
    private static final String[] projArgs = "+proj=merc +a=6378137 +b=6378137 +lat_ts=0.0 +lon_0=0.0 +x_0=0.0 +y_0=0 +k=1.0 +units=m +no_defs".split(" ");
    private static final Bounds bounds = new Bounds(-20037508.34, 20037508.34, 20037508.34, -20037508.34);

    public EPSG900913() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG900913.getName();
    }
}
