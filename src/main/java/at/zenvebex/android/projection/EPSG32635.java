/*
 * UTM zone 35 projection on WGS84 in metres; its space-split PROJ parameters and a fixed square
 * extent are passed to Projection.
 */
package at.zenvebex.android.projection;

public class EPSG32635 extends Projection {

    private static final String[] projArgs = "+proj=utm +zone=35 +ellps=WGS84 +datum=WGS84 +units=m +no_defs  <>".split(" ");
    private static final Bounds bounds = new Bounds(-20037508, 20037508, 20037508, -20037508);

    public EPSG32635() {
        super(projArgs, bounds);
    }

    @Override
    public String name() {
        return PROJ.EPSG32635.getName();
    }
}
