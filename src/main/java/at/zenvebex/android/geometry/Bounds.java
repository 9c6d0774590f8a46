/*
 * Immutable rectangle with a precomputed centre; contains and intersects compare inclusively, so
 * shared edges and corners count.
 */
package at.zenvebex.android.geometry;

/**
 * An axis-aligned rectangle; its edges count as inside.
 */
public class Bounds {

    public final double minX;
    public final double minY;
    public final double maxX;
    public final double maxY;
    public final double midX;
    public final double midY;

    /**
     * The constructor takes both x limits before both y limits, unlike the field order; swapping
     * the arguments builds a different box without any error.
     */
    public Bounds(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.midX = (minX + maxX) / 2;
        this.midY = (minY + maxY) / 2;
    }

    public boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    public boolean intersects(Bounds bounds) {
        return bounds.minX <= maxX && minX <= bounds.maxX && bounds.minY <= maxY && minY <= bounds.maxY;
    }
}
