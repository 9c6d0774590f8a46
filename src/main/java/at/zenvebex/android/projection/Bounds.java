/*
 * An immutable box of four doubles; in the projections here top holds the larger y and bottom the
 * smaller, as in EPSG3301's northings.
 */
package at.zenvebex.android.projection;

/**
 * The extent of a projection in its own units, given as left, top, right, bottom.
 */
public class Bounds {

    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public Bounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
