/*
 * An immutable pair of doubles whose units follow the projection it belongs to.
 */
package at.zenvebex.android.projection;

/**
 * A position in a projection: x is the easting or longitude, y the northing or latitude.
 */
public class MapPos {

    public final double x;
    public final double y;

    public MapPos(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
