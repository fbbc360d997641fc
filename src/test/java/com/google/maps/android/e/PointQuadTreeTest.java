/*
 * Checks PointQuadTree search against points added inside and outside its bounds, before and after
 * the tree splits, using a plain Item that only holds a point.
 */
package com.google.maps.android.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.Test;

public class PointQuadTreeTest {

  static class Item implements PointQuadTree.Item {
    final Point point;

    Item(double x, double y) {
      point = new Point(x, y);
    }

    @Override
    public Point getPoint() {
      return point;
    }
  }

  @Test
  public void searchReturnsInsertedPointsInsideTheBoundsEdgesIncluded() {
    // Bounds are given as minX, maxX, minY, maxY, so the tree covers the unit square.
    PointQuadTree<Item> tree = new PointQuadTree<>(new Bounds(0, 1, 0, 1));
    Item inside = new Item(0.25, 0.25);
    Item onEdge = new Item(0.5, 0.5);
    Item outsideSearch = new Item(0.75, 0.9);
    Item outsideTree = new Item(2, 2);
    for (Item item : new Item[] {inside, onEdge, outsideSearch, outsideTree}) {
      tree.add(item);
    }

    // The search square ends at 0.5, yet the point at (0.5, 0.5) is still found, so bounds include
    // their edges; (0.75, 0.9) lies beyond them.
    Collection<Item> found = tree.search(new Bounds(0, 0.5, 0, 0.5));
    assertEquals(2, found.size());
    assertTrue(found.contains(inside) && found.contains(onEdge));
    // A point outside the tree's bounds was dropped on insert.
    assertEquals(3, tree.search(new Bounds(-10, 10, -10, 10)).size());
  }

  @Test
  public void searchFindsEveryPointAfterTheQuadSplits() {
    PointQuadTree<Item> tree = new PointQuadTree<>(new Bounds(0, 100, 0, 100));
    List<Item> left = new ArrayList<>();
    for (int i = 0; i < 120; i++) {
      // Lays out a 10 by 12 grid where x runs 1, 11 … 91 and y runs 1, 9 … 89; for example i = 37
      // gives (71, 25). The 60 points with x below 50 form the left half.
      Item item = new Item(i % 10 * 10 + 1, i / 10 * 8 + 1);
      tree.add(item);
      if (item.point.x < 50) {
        left.add(item);
      }
    }

    assertEquals(120, tree.search(new Bounds(0, 100, 0, 100)).size());
    // Searching up to x = 49 takes the columns 1 to 41 and leaves out 51, so exactly the left list
    // must come back.
    Collection<Item> found = tree.search(new Bounds(0, 49, 0, 100));
    assertEquals(left.size(), found.size());
    assertTrue(found.containsAll(left));
  }
}
