/*
 * Longitude/latitude projection on WGS84 with the same PROJ parameters and extent as CRS84, but
 * reported under its own name.
 */
package at.zenvebex.android.projection;

public class EPSG4326 extends Projection {

    private static final String[] projArgs = "+proj=latlong +ellps=WGS84 +datum=WGS84 +no_defs".split(" ");
    private static final Bounds bounds = new Bounds(-180, 90, 180, -90);

    public EPSG4326() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG4326.getName();
    }
}
