/*
 * Transverse Mercator projection on the GRS80 ellipsoid in metres, built from a space-split PROJ
 * parameter list and a fixed extent handed to Projection.
 */
package at.zenvebex.android.projection;

public class EPSG2180 extends Projection {

    private static final String[] projArgs = "+proj=tmerc +lat_0=0 +lon_0=19 +k=0.9993 +x_0=500000 +y_0=-5300000 +ellps=GRS80 +units=m +no_defs".split(" ");
    private static final Bounds bounds = new Bounds(144907.1658, 140544.7241, 877004.0070, 910679.6817);

    public EPSG2180() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG2180.getName();
    }
}
