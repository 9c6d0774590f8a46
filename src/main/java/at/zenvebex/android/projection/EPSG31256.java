/*
 * Transverse Mercator projection on the Bessel ellipsoid in metres, with a seven-parameter shift
 * to WGS84; its PROJ parameters and fixed extent are passed to Projection.
 */
package at.zenvebex.android.projection;

public class EPSG31256 extends Projection {

    private static final String[] projArgs = "+proj=tmerc +lat_0=0 +lon_0=16.33333333333333 +k=1 +x_0=0 +y_0=-5000000 +ellps=bessel +towgs84=577.326,90.129,463.919,5.137,1.474,5.297,2.4232 +units=m +no_defs".split(" ");
    private static final Bounds bounds = new Bounds(-115317.3972, 151511.8020, 64307.1064, 432456.2246);

    public EPSG31256() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG31256.getName();
    }
}
