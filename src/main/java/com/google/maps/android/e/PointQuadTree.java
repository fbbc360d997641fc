package com.google.maps.android.e;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items with a point geometry.
 */
public class PointQuadTree<T extends PointQuadTree.Item> {

  /**
   * Bounds of this quad.
   */
  private final Bounds mBounds;

  /**
   * Depth of this quad in the tree.
   */
  private final int mDepth;

  /**
   * Child quads.
   */
  private List<PointQuadTree<T>> mChildren = null;

  /**
   * Items in this quad.
   */
  private List<T> mItems;

  /**
   * Items expose their position through getPoint(); its x and y are read both on
   * insert and again on every split.
   */
  public interface Item {
    Point getPoint();
  }

  /**
   * Used by split to give each child a depth one more than its parent's.
   */
  private PointQuadTree(Bounds bounds, int depth) {
    mBounds = bounds;
    mDepth = depth;
  }

  /**
   * Creates a new quad tree with specified bounds.
   *
   * @param bounds bounds
   */
  public PointQuadTree(Bounds bounds) {
    this(bounds, 0);
  }

  /**
   * Creates a new quad tree with specified bounds.
   *
   * @param minX bounds minimum x
   * @param maxX bounds maximum x
   * @param minY bounds minimum y
   * @param maxY bounds maximum y
   */
  private PointQuadTree(double minX, double maxX, double minY, double maxY, int depth) {
    this(new Bounds(minX, maxX, minY, maxY), depth);
  }

  /**
   * Insert an item.
   */
  public void add(T item) {
    // Read once here. split reads it again, so an item's point must not change while it is in the
    // tree.
    Point point = item.getPoint();
    // Items whose point fails this bounds check are dropped without notice, so a later search
    // never returns them.
    if (this.mBounds.contains(point.x, point.y)) {
      insert(point.x, point.y, item);
    }
  }

  private void insert(double x, double y, T item) {
    // A quad with children holds no items itself; only leaves keep lists.
    if (this.mChildren != null) {
      // Child order is fixed: 0 low y/low x, 1 low y/high x, 2 high y/low x, 3 high y/high x. It
      // must match the order built in split(). Comparisons are strict, so a point equal to midX or midY
      // goes to the higher child.
      if (y < mBounds.midY) {
        if (x < mBounds.midX) {
          // With bounds 0..100, midX is 50: a point at x 50 goes to child 1, not child 0.
          mChildren.get(0).insert(x, y, item);
        } else {
          mChildren.get(1).insert(x, y, item);
        }
      } else {
        if (x < mBounds.midX) {
          mChildren.get(2).insert(x, y, item);
        } else {
          mChildren.get(3).insert(x, y, item);
        }
      }
      return;
    }

    // Created lazily, so an empty leaf has a null list and search skips it.
    if (mItems == null) {
      mItems = new ArrayList<T>();
    }

    // No duplicate check: an item added twice is stored twice and found twice.
    mItems.add(item);

    // Split once the quad holds more than 50 items, unless it is already 40 levels deep.
    if (mItems.size() > 50 && mDepth < 40) {
      // The 51st item triggers the split. At depth 40 a leaf keeps growing, so many equal points
      // do not split forever.
      split();
    }
  }

  /**
   * Creates 4 child quads and re-inserts current items into new children.
   */
  private void split() {
    // Children are built from this quad's bounds split at midX and midY, e.g. x range minX..midX
    // and midX..maxX, in the order the routing above expects.
    mChildren = new ArrayList<PointQuadTree<T>>(4);
    mChildren.add(new PointQuadTree<T>(mBounds.minX, mBounds.midX, mBounds.minY, mBounds.midY, mDepth + 1));
    mChildren.add(new PointQuadTree<T>(mBounds.midX, mBounds.maxX, mBounds.minY, mBounds.midY, mDepth + 1));
    mChildren.add(new PointQuadTree<T>(mBounds.minX, mBounds.midX, mBounds.midY, mBounds.maxY, mDepth + 1));
    mChildren.add(new PointQuadTree<T>(mBounds.midX, mBounds.maxX, mBounds.midY, mBounds.maxY, mDepth + 1));

    List<T> items = mItems;
    // mItems is cleared before re-inserting. Because mChildren is now set, each item routes to a child and none
    // stays here. Re-insertion skips the bounds check and may split children in turn.
    mItems = null;
    for (T item : items) {
      // Routes by the point read now. If it changed since add, the item may sit in a child whose
      // bounds do not hold it.
      insert(item.getPoint().x, item.getPoint().y, item);
    }
  }

  /**
   * Search for all items within a given bounds.
   *
   * @param searchBounds bounds to search. points inclusive.
   *
   * @return collection of points within bounds.
   */
  public Collection<T> search(Bounds searchBounds) {
    // Each call fills a fresh list, which is empty when nothing matches.
    final List<T> results = new ArrayList<T>();
    search(searchBounds, results);
    return results;
  }

  /**
   * Collect all items within a quad's bounds.
   */
  private void search(Bounds searchBounds, Collection<T> results) {
    // Does this quad not intersect the search bounds?
    if (!mBounds.intersects(searchBounds)) {
      // Prunes whole subtrees that cannot hold a match.
      return;
    }

    // Recurse for quad's children.
    if (mChildren != null) {
      for (PointQuadTree<T> quad : mChildren) {
        // Children cover disjoint ranges, so each item is reached through one path only.
        quad.search(searchBounds, results);
      }
    } else if (mItems != null) {
      // Does the search bounds fully contain this quad?
      if (searchBounds.contains(mBounds)) {
        // The whole leaf is copied without testing each item.
        results.addAll(mItems);
      } else {
        // Does the search bounds contain the item; if so, add it.
        for (T item : mItems) {
          if (searchBounds.contains(item.getPoint())) {
            results.add(item);
          }
        }
      }
    }
  }
}
