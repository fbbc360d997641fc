package com.google.maps.android.e;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items with a point geometry.
 */
public class a_2<T extends a_2.a_3> {

  /**
   * Bounds of this quad.
   */
  private final Bounds a;

  /**
   * Depth of this quad in the tree.
   */
  private final int b;

  /**
   * Child quads.
   */
  private List<a_2<T>> d = null;

  /**
   * Items in this quad.
   */
  private List<T> c;

  /**
   * Items expose their position through a(); its x and y are read both on
   * insert and again on every split.
   */
  public interface a_3 {
    Point a();
  }

  private a_2(Bounds bounds, int depth) {
    a = bounds;
    b = depth;
  }

  /**
   * Creates a new quad tree with specified bounds.
   *
   * @param bounds bounds
   */
  public a_2(Bounds bounds) {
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
  private a_2(double minX, double maxX, double minY, double maxY, int depth) {
    this(new Bounds(minX, maxX, minY, maxY), depth);
  }

  /**
   * Insert an item.
   */
  public void a(T item) {
    Point point = item.a();
    // Items whose point fails this bounds check are dropped without notice, so a later search
    // never returns them.
    if (this.a.contains(point.x, point.y)) {
      a(point.x, point.y, item);
    }
  }

  private void a(double x, double y, T item) {
    if (this.d != null) {
      // Child order is fixed: 0 low y/low x, 1 low y/high x, 2 high y/low x, 3 high y/high x. It
      // must match the order built in a(). Comparisons are strict, so a point equal to midX or midY
      // goes to the higher child.
      if (y < a.midY) {
        if (x < a.midX) {
          d.get(0).a(x, y, item);
        } else {
          d.get(1).a(x, y, item);
        }
      } else {
        if (x < a.midX) {
          d.get(2).a(x, y, item);
        } else {
          d.get(3).a(x, y, item);
        }
      }
      return;
    }

    if (c == null) {
      c = new ArrayList<T>();
    }

    c.add(item);

    // Split once the quad holds more than 50 items, unless it is already 40 levels deep.
    if (c.size() > 50 && b < 40) {
      a();
    }
  }

  /**
   * Creates 4 child quads and re-inserts current items into new children.
   */
  private void a() {
    // Children are built from this quad's bounds split at midX and midY, e.g. x range minX..midX
    // and midX..maxX, in the order the routing above expects.
    d = new ArrayList<a_2<T>>(4);
    d.add(new a_2<T>(a.minX, a.midX, a.minY, a.midY, b + 1));
    d.add(new a_2<T>(a.midX, a.maxX, a.minY, a.midY, b + 1));
    d.add(new a_2<T>(a.minX, a.midX, a.midY, a.maxY, b + 1));
    d.add(new a_2<T>(a.midX, a.maxX, a.midY, a.maxY, b + 1));

    List<T> items = c;
    // c is cleared before re-inserting. Because d is now set, each item routes to a child and none
    // stays here. Re-insertion skips the bounds check and may split children in turn.
    c = null;
    for (T item : items) {
      a(item.a().x, item.a().y, item);
    }
  }

  /**
   * Search for all items within a given bounds.
   *
   * @param searchBounds bounds to search. points inclusive.
   *
   * @return collection of points within bounds.
   */
  public Collection<T> a(Bounds searchBounds) {
    // Each call fills a fresh list, which is empty when nothing matches.
    final List<T> results = new ArrayList<T>();
    a(searchBounds, results);
    return results;
  }

  /**
   * Collect all items within a quad's bounds.
   */
  private void a(Bounds searchBounds, Collection<T> results) {
    // Does this quad not intersect the search bounds?
    if (!a.intersects(searchBounds)) {
      return;
    }

    // Recurse for quad's children.
    if (d != null) {
      for (a_2<T> quad : d) {
        quad.a(searchBounds, results);
      }
    } else if (c != null) {
      // Does the search bounds fully contain this quad?
      if (searchBounds.contains(a)) {
        // The whole leaf is copied without testing each item.
        results.addAll(c);
      } else {
        // Does the search bounds contain the item; if so, add it.
        for (T item : c) {
          if (searchBounds.contains(item.a())) {
            results.add(item);
          }
        }
      }
    }
  }
}
