/*
 * Longitude/latitude projection on WGS84: passes a PROJ parameter list, split on spaces, and a
 * fixed world extent to Projection.
 */
package at.zenvebex.android.projection;

public class CRS84 extends Projection {

    private static final String[] projArgs = "+proj=latlong +ellps=WGS84 +datum=WGS84 +no_defs".split(" ");
    private static final Bounds bounds = new Bounds(-180, 90, 180, -90);

    public CRS84() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.CRS84.getName();
    }
}
