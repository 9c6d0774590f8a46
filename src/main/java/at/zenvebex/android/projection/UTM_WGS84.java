/*
 * Uses the same WGS84 degree arguments and world bounds as the other WGS84 formats, so one object
 * serves every UTM zone; the zone comes from the longitude at conversion.
 */
package at.zenvebex.android.projection;

/**
 * WGS84 shown as UTM zone, easting and northing: positions stay longitude/latitude degrees, and
 * CoordinateConversion turns them into that format for display and input.
 */
public class UTM_WGS84 extends Projection {

    private static final String[] projArgs = "+proj=latlong +ellps=WGS84 +datum=WGS84 +no_defs".split(" ");
    private static final Bounds bounds = new Bounds(-180, 90, 180, -90);

    public UTM_WGS84() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return "UTM_WGS84";
    }
}
