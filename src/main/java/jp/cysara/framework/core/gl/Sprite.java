/*
 * Turns a pixel rectangle of a texture into normalised texture coordinates and a size in map
 * cells, for example 32 x 64 pixels becomes 1 x 2 units.
 */
package jp.cysara.framework.core.gl;

import java.io.Serializable;

/**
 * A region of a texture, cut in pixels. width and height are its size in world units (32 pixels
 * to a map cell); offsetX and offsetY place it on a map cell: centred across the cell, and
 * standing on its bottom edge. The region lists are saved with ObjectOutputStream, so a sprite
 * keeps only its texture coordinates.
 */
public class Sprite implements Serializable {
	public static final float PIXELS_PER_UNIT = 32f;

	public final float u1, v1, u2, v2;
	public final float width, height;
	public final float offsetX, offsetY;

	public Sprite(Texture texture, float x, float y, float width, float height) {
		this.u1 = x / texture.width;
		this.v1 = y / texture.height;
		// Here width is still the parameter in pixels; the field of the same name is set on the
		// next lines.
		this.u2 = u1 + width / texture.width;
		this.v2 = v1 + height / texture.height;
		this.width = width / PIXELS_PER_UNIT;
		this.height = height / PIXELS_PER_UNIT;
		this.offsetX = this.width / 2;
		// offsetY = 1 - height / 2, so 0.5 for a one-cell-high sprite and 0 for a two-cell-high
		// one.
		this.offsetY = 1 - this.height / 2;
	}
}
