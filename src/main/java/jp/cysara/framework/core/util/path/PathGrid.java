/*
 * A read-only walkability map for PathFinder; isFree is the only query it answers.
 */
package jp.cysara.framework.core.util.path;

/**
 * A walkable map for the path finder: one string per cell in row-major order, "#" for a blocked
 * cell and anything else for a free one.
 */
public class PathGrid {
	final String[] cells;
	public final int width;
	public final int height;

	public PathGrid(String[] cells, int width) {
		this.cells = cells;
		this.width = width;
		// Integer division drops a partial last row: 10 cells at width 3 give height 3, and the
		// 10th cell is never consulted.
		this.height = cells.length / width;
	}

	public boolean isFree(int x, int y) {
		// Cells off the grid count as blocked, so PathFinder can test neighbours without its own
		// bounds checks; a null cell counts as free.
		return x >= 0 && y >= 0 && x < width && y < height && !"#".equals(cells[y * width + x]);
	}
}
