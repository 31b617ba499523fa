/*
 * Plain JUnit checks of the framework's geometry: point-in-rectangle tests that count edges,
 * rectangle overlap that needs shared area, the spatial hash grid's neighbour lookup and removal,
 * and path finding around walls.
 */
package jp.cysara.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jp.cysara.framework.core.math.Collision;
import jp.cysara.framework.core.math.Rect;
import jp.cysara.framework.core.math.Vector2;
import jp.cysara.framework.core.util.SpatialHashGrid;
import jp.cysara.framework.core.util.path.GridPoint;
import jp.cysara.framework.core.util.path.PathFinder;
import jp.cysara.framework.core.util.path.PathGrid;

/** The framework's rules that need no Android: hit tests, the spatial grid and paths. */
public class GeometryTest {
	@Test
	public void pointInRectCountsEdgesAndNothingOutside() {
		// With lower-left (2, 4.5), width 7.5 and height 1.5, it spans x 2 to 9.5 and y 4.5 to 6.
		// The first two points are opposite corners, and the last two lie just past the right and
		// bottom edges.
		Rect button = new Rect(2, 4.5f, 7.5f, 1.5f);
		assertTrue(Collision.pointInRect(button, new Vector2(2, 4.5f)));
		assertTrue(Collision.pointInRect(button, new Vector2(9.5f, 6)));
		assertFalse(Collision.pointInRect(button, new Vector2(9.6f, 5)));
		assertFalse(Collision.pointInRect(button, new Vector2(5, 4.4f)));
	}

	@Test
	public void rectanglesThatOnlyTouchDoNotOverlap() {
		// The wall spans 3 to 4 on both axes. The second rectangle only meets its right edge at x
		// 4 and the third only its bottom edge at y 3, so a shared edge alone is not an overlap.
		Rect wall = new Rect(3, 3, 1, 1);
		assertTrue(Collision.overlapRectangles(wall, new Rect(3.5f, 3.9f, 1, 1)));
		assertFalse(Collision.overlapRectangles(wall, new Rect(4, 3, 1, 1)));
		assertFalse(Collision.overlapRectangles(wall, new Rect(3, 2, 1, 1)));
	}

	@Test
	public void gridFindsNeighboursAcrossCellsAndForgetsRemovedObjects() {
		// The wall straddles the cell lines at 5 and so shares a cell with the mover. The far
		// object is reached only by the rectangle query around it, and the mover never lists
		// itself.
		SpatialHashGrid grid = new SpatialHashGrid(20, 10, 5);
		GameObject wall = new GameObject(4.5f, 4.5f, 1, 1);    // on the corner of four cells
		GameObject far = new GameObject(17, 8, 1, 1);
		GameObject mover = new GameObject(5.5f, 5.5f, 1, 1);
		grid.insertStaticObject(wall);
		grid.insertStaticObject(far);
		grid.insertDynamicObject(mover);
		List<GameObject> near = grid.getPotentialColliders(mover);
		assertEquals(1, near.size());
		assertEquals(wall, near.get(0));
		assertTrue(grid.getObjectsInRect(new Rect(16, 7, 1, 1)).contains(far));
		// Removal has to clear a static object from every cell it was put in, or the mover would
		// still find it.
		grid.removeObject(wall);
		assertTrue(grid.getPotentialColliders(mover).isEmpty());
	}

	@Test
	public void pathGoesAroundWallsAndFailsWhenWalledIn() {
		String[] map = {
			" ", "#", " ",
			" ", "#", " ",
			" ", " ", " " };
		// Three columns, so the map reads row by row: the wall fills column 1 in rows 0 and 1,
		// leaving row 2 as the only way across.
		PathGrid grid = new PathGrid(map, 3);
		ArrayList path = new PathFinder().findPath(grid, new GridPoint(0, 0), new GridPoint(2, 0));
		// Seven points, (0,0) (0,1) (0,2) (1,2) (2,2) (2,1) (2,0): both ends are included, and the
		// route never cuts past the wall diagonally.
		assertEquals(7, path.size());
		GridPoint second = (GridPoint) path.get(1);
		assertEquals(0, second.x);
		assertEquals(1, second.y);
		GridPoint last = (GridPoint) path.get(6);
		assertEquals(2, last.x);
		assertEquals(0, last.y);
		// Two rows: the start at (0,0) is boxed in by walls at (1,0), (0,1) and (1,1), so findPath
		// returns null rather than a partial route.
		String[] closed = { " ", "#", " ", "#", "#", " " };
		assertNull(new PathFinder().findPath(new PathGrid(closed, 3), new GridPoint(0, 0), new GridPoint(2, 0)));
	}
}
