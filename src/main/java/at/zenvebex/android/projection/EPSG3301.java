/*
 * Gives Projection the proj arguments and metre bounds for this grid, and takes its name from the
 * PROJ table.
 */
package at.zenvebex.android.projection;

public class EPSG3301 extends Projection {

    /**
     * Estonian L-EST97: Lambert conformal conic on GRS80; coordinates in metres.
     */
    private static final String[] projArgs = "+proj=lcc +lat_1=59.33333333333334 +lat_2=58 +lat_0=57.51755393055556 +lon_0=24 +x_0=500000 +y_0=6375000 +ellps=GRS80 +units=m +no_defs".split(" ");
    /**
     * Left and right are eastings, top and bottom northings; top holds the larger northing.
     */
    private static final Bounds bounds = new Bounds(369324.9, 6634019.0, 740202.6, 6377141.6);

    public EPSG3301() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG3301.getName();
    }
}
