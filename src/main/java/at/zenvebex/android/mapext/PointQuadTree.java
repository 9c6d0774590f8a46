package at.zenvebex.android.mapext;

import at.zenvebex.android.geometry.Bounds;
import at.zenvebex.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quadtree for indexing points in two-dimensional space.
 *
 * <p>This class is not thread safe.</p>
 */
public class PointQuadTree<T extends PointQuadTree.Item> {

    /**
     * Implementations can be stored in a PointQuadTree. Note that point coordinates must not change
     * while the object is in a PointQuadTree.
     */
    public static interface Item {
        Point getPoint();
    }

    /**
     * A node is either a leaf holding items or has exactly four children and no items.
     */
    private PointQuadTree<T>[] children = null;
    private final Bounds bounds;
    private final int depth;
    private List<T> items;

    private PointQuadTree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    /**
     * Creates a new quad tree covering the square with the given center and half-width radius.
     */
    public PointQuadTree(double centerX, double centerY, double radius) {
        this(new Bounds(centerX - radius, centerX + radius, centerY - radius, centerY + radius));
    }

    public PointQuadTree(Bounds bounds) {
        this(bounds, 0);
    }

    private PointQuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    /**
     * Inserts an item into the quad tree.
     *
     * @param item The item to insert.
     */
    public void add(T item) {
        Point point = item.getPoint();
        insert(point.x, point.y, item);
    }

    /**
     * Returns false when the point lies outside this node, letting the parent try the next child.
     * A point on a shared edge goes to the first child that accepts it. add silently drops points
     * outside the root.
     */
    private boolean insert(double x, double y, T item) {
        if(!bounds.contains(x, y)) {
            return false;
        }

        if(children != null) {
            for(PointQuadTree<T> child : children) {
                if(child.insert(x, y, item)) {
                    return true;
                }
            }
            return false;
        }

        if(items == null) {
            items = new ArrayList<T>();
        }
        items.add(item);

        // A leaf splits once it holds more than 60 items. At depth 30 it keeps growing instead;
        // starting from the unit square, a depth-30 cell is 2^-30 wide, about 9.3e-10.
        final int quadTreeCapacity = 60;
        final int maxDepth = 30;
        if(items.size() > quadTreeCapacity && depth < maxDepth) {
            subdivide();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void subdivide() {
        children = new PointQuadTree[] {
                new PointQuadTree<T>(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1),
                new PointQuadTree<T>(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1),
                new PointQuadTree<T>(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1),
                new PointQuadTree<T>(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1)
        };
        // items is cleared before re-adding, so add routes every old item into the new children.
        List<T> oldItems = items;
        items = null;
        for(T item : oldItems) {
            add(item);
        }
    }

    /**
     * removes an item from the quad tree.
     *
     * @param item The item to remove.
     * @return true if the item was found (and removed), false otherwise.
     */
    public boolean remove(T item) {
        Point point = item.getPoint();
        return removeAt(point.x, point.y, item);
    }

    /**
     * Children are tried in the same order as in insert, so an item is found where it was stored,
     * as long as its point has not changed.
     */
    private boolean removeAt(double x, double y, T item) {
        if(!bounds.contains(x, y)) {
            return false;
        }

        if(children != null) {
            for(PointQuadTree<T> child : children) {
                if(child.removeAt(x, y, item)) {
                    return true;
                }
            }
            return false;
        }

        return items != null && items.remove(item);
    }

    /** removes all items in the quad tree */
    public void clear() {
        // Drops all children; only the root's own list is kept, emptied.
        children = null;
        if(items != null) {
            items.clear();
        }
    }

    /**
     * Queries the quad tree for points within the given boundary.
     *
     * @param bounds Boundary to query.
     * @return The points within the specified boundary.
     */
    public Collection<T> search(Bounds bounds) {
        ArrayList<T> containedItems = new ArrayList<T>();
        collectInBounds(bounds, containedItems);
        return containedItems;
    }

    private void collectInBounds(Bounds bounds, Collection<T> containedItems) {
        // Subtrees whose bounds miss the query are skipped entirely.
        if(!this.bounds.intersects(bounds)) {
            return;
        }

        if(children != null) {
            for(PointQuadTree<T> child : children) {
                child.collectInBounds(bounds, containedItems);
            }
            return;
        }

        if(items == null) {
            return;
        }

        for(T item : items) {
            if(bounds.contains(item.getPoint())) {
                containedItems.add(item);
            }
        }
    }
}
