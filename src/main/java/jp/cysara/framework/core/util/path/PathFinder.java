/*
 * Runs A* on a PathGrid with unit step costs and Manhattan distance as the estimate. Cells are
 * identified by y * width + x. cost holds the best known steps from the start and from holds each
 * cell's predecessor. The queue is ordered by cost plus estimate, and the path is rebuilt by
 * following from back from the goal.
 */
package jp.cysara.framework.core.util.path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * A* search over a PathGrid, moving one cell up, down, left or right at a time.
 */
public class PathFinder {
	/** True while a search runs. */
	public boolean searching;

	/**
	 * The cells from start to goal, both included, along a shortest path; null when the goal
	 * can't be reached or either end is off the grid or blocked.
	 */
	public ArrayList findPath(PathGrid grid, GridPoint start, GridPoint goal) {
		// Checks both ends before any arrays are made; isFree also rejects coordinates off the
		// grid.
		if (!grid.isFree(start.x, start.y) || !grid.isFree(goal.x, goal.y)) return null;
		searching = true;
		int size = grid.width * grid.height;
		int[] cost = new int[size];
		int[] from = new int[size];
		// MAX_VALUE marks a cell not yet reached; the goal keeps it when no path exists.
		Arrays.fill(cost, Integer.MAX_VALUE);
		int startId = start.y * grid.width + start.x;
		int goalId = goal.y * grid.width + goal.x;
		cost[startId] = 0;
		// -1 ends the walk back along from.
		from[startId] = -1;
		PriorityQueue<int[]> open = new PriorityQueue<int[]>(11, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				// Entries hold {cell id, steps + estimate}; on a grid the values are small, so the
				// subtraction cannot overflow.
				return a[1] - b[1];
			}
		});
		open.add(new int[] { startId, distance(start.x, start.y, goal) });
		int[][] steps = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
		while (!open.isEmpty()) {
			int id = open.poll()[0];
			// Manhattan distance never overestimates with four-way unit steps, so the first time
			// the goal leaves the queue its cost is the shortest.
			if (id == goalId) break;
			int x = id % grid.width, y = id / grid.width;
			for (int[] step : steps) {
				int nx = x + step[0], ny = y + step[1];
				if (!grid.isFree(nx, ny)) continue;
				int next = ny * grid.width + nx;
				// A cell is queued again whenever a cheaper route to it is found; older entries
				// stay in the queue and are expanded again.
				if (cost[id] + 1 < cost[next]) {
					cost[next] = cost[id] + 1;
					from[next] = id;
					open.add(new int[] { next, cost[next] + distance(nx, ny, goal) });
				}
			}
		}
		searching = false;
		// The open set ran out without reaching the goal.
		if (cost[goalId] == Integer.MAX_VALUE) return null;
		ArrayList path = new ArrayList();
		// Walks from the goal back to the start, inserting at the front so the list runs start to
		// goal; when start equals goal it holds just that cell.
		for (int id = goalId; id != -1; id = from[id]) {
			path.add(0, new GridPoint(id % grid.width, id / grid.width));
		}
		return path;
	}

	static int distance(int x, int y, GridPoint goal) {
		return Math.abs(x - goal.x) + Math.abs(y - goal.y);
	}
}
