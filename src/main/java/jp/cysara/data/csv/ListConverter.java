/*
 * Deep-copies two levels of nested lists: convertLayers copies each layer through convertTable,
 * which copies each row into a new list, so a copy's rows can change without touching the source.
 * A null list comes back as null.
 */
package jp.cysara.data.csv;

import java.util.ArrayList;

/**
 * Copies the nested lists that MapDataCache keeps, so a room can change its own tiles and walls
 * without changing the cached map.
 */
class ListConverter {
	/** Copies a list of layers, each a list of rows. */
	static ArrayList convertLayers(ArrayList layers) {
		if (layers == null) return null;
		ArrayList copy = new ArrayList();
		for (Object layer : layers) {
			copy.add(convertTable((ArrayList) layer));
		}
		return copy;
	}

	/** Copies a list of rows; the cells themselves are immutable. */
	static ArrayList convertTable(ArrayList table) {
		if (table == null) return null;
		ArrayList copy = new ArrayList();
		for (Object row : table) {
			// Each row must be an ArrayList, or the cast throws; the row's elements are shared,
			// not copied.
			copy.add(new ArrayList((ArrayList) row));
		}
		return copy;
	}
}
