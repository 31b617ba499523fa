/*
 * Splits a world of worldWidth x worldHeight into square cells, each holding two lists of objects.
 * An object is added to every cell its bounds touch, into the static or dynamic list. A query
 * collects the objects of the cells under a rectangle, so two objects are returned as near when
 * they share a cell, even if their bounds don't overlap. A moved dynamic object must be removed
 * and inserted again, or its cells will no longer match its bounds.
 */
package jp.cysara.framework.core.util;

import java.util.ArrayList;
import java.util.List;

import jp.cysara.framework.core.GameObject;
import jp.cysara.framework.core.math.Rect;

/**
 * Buckets game objects by the square cells their bounds touch, so a query only looks at the
 * objects near a place. Static objects stay put; dynamic ones are removed and inserted again
 * when they move.
 */
public class SpatialHashGrid {
	final List<GameObject>[] staticCells;
	final List<GameObject>[] dynamicCells;
	final int cellsPerRow;
	final int cellsPerCol;
	final float cellSize;

	@SuppressWarnings("unchecked")
	public SpatialHashGrid(float worldWidth, float worldHeight, float cellSize) {
		this.cellSize = cellSize;
		// Rounds up, so a 20 x 15 world with 2.5-unit cells has 8 x 6 = 48 cells.
		this.cellsPerRow = (int) Math.ceil(worldWidth / cellSize);
		this.cellsPerCol = (int) Math.ceil(worldHeight / cellSize);
		int numCells = cellsPerRow * cellsPerCol;
		staticCells = new List[numCells];
		dynamicCells = new List[numCells];
		for (int i = 0; i < numCells; i++) {
			staticCells[i] = new ArrayList<GameObject>();
			dynamicCells[i] = new ArrayList<GameObject>();
		}
	}

	public void insertStaticObject(GameObject obj) {
		// Adding an object twice lists it twice in each cell.
		for (int id : cellIds(obj.bounds)) {
			staticCells[id].add(obj);
		}
	}

	public void insertDynamicObject(GameObject obj) {
		for (int id : cellIds(obj.bounds)) {
			dynamicCells[id].add(obj);
		}
	}

	public void removeObject(GameObject obj) {
		// Searches every cell instead of using the bounds, so removal works even after the object
		// has moved. List.remove takes out one occurrence per cell per call.
		for (int i = 0; i < staticCells.length; i++) {
			staticCells[i].remove(obj);
			dynamicCells[i].remove(obj);
		}
	}

	/** Every other object sharing a cell with obj's bounds, each once. */
	public List<GameObject> getPotentialColliders(GameObject obj) {
		List<GameObject> found = getObjectsInRect(obj.bounds);
		// obj is listed at most once in found, so one remove drops it.
		found.remove(obj);
		return found;
	}

	/** Every object sharing a cell with rect, each once. */
	public List<GameObject> getObjectsInRect(Rect rect) {
		List<GameObject> found = new ArrayList<GameObject>();
		for (int id : cellIds(rect)) {
			for (GameObject o : dynamicCells[id]) {
				// contains keeps an object that spans several cells from being listed more than
				// once.
				if (!found.contains(o)) found.add(o);
			}
			for (GameObject o : staticCells[id]) {
				if (!found.contains(o)) found.add(o);
			}
		}
		return found;
	}

	/** The cells under rect; parts outside the world are left out. */
	List<Integer> cellIds(Rect rect) {
		List<Integer> ids = new ArrayList<Integer>();
		// Cell ids are x + y * cellsPerRow, rows running up from the world's lower-left corner.
		int x1 = (int) Math.floor(rect.lowerLeft.x / cellSize);
		int y1 = (int) Math.floor(rect.lowerLeft.y / cellSize);
		// A right or top edge exactly on a cell boundary also claims the next cell: lowerLeft 0
		// and width 2.5 with 2.5-unit cells gives x cells 0 and 1.
		int x2 = (int) Math.floor((rect.lowerLeft.x + rect.width) / cellSize);
		int y2 = (int) Math.floor((rect.lowerLeft.y + rect.height) / cellSize);
		// Clamping drops cells outside the world, so an object entirely outside gets no cells and
		// is never found.
		for (int x = Math.max(0, x1); x <= Math.min(cellsPerRow - 1, x2); x++) {
			for (int y = Math.max(0, y1); y <= Math.min(cellsPerCol - 1, y2); y++) {
				ids.add(x + y * cellsPerRow);
			}
		}
		return ids;
	}
}
