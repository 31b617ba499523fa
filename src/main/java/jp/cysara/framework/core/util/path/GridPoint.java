/*
 * A mutable column and row pair; PathFinder returns paths as lists of these.
 */
package jp.cysara.framework.core.util.path;

/**
 * A cell of a grid: x is the column and y the row.
 */
public class GridPoint {
	public int x, y;

	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
