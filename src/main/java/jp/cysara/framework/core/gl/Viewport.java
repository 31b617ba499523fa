/*
 * A 2D orthographic camera. apply maps the frustum centred on position onto the whole GL surface,
 * and toWorld maps a touch back through the same frustum. Changes to position take effect at the
 * next apply, and toWorld reads it directly.
 */
package jp.cysara.framework.core.gl;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.math.Vector2;
import jp.cysara.ghostlodge.ui.GlSurfaceInfo;

/**
 * A 2D camera showing a frustumWidth x frustumHeight area of the world centred on position.
 */
public class Viewport {
	public final Vector2 position;
	public final float frustumWidth, frustumHeight;
	final GlSurfaceInfo glGraphics;

	public Viewport(GlSurfaceInfo glGraphics, float frustumWidth, float frustumHeight) {
		this.glGraphics = glGraphics;
		this.frustumWidth = frustumWidth;
		this.frustumHeight = frustumHeight;
		// Starts centred on the middle of the frustum, so world (0, 0) is the lower-left corner of
		// the screen.
		this.position = new Vector2(frustumWidth / 2, frustumHeight / 2);
	}

	public void apply() {
		GL10 gl = glGraphics.getGl();
		gl.glViewport(0, 0, glGraphics.getWidth(), glGraphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Near 1 and far -1 give a flat view where z plays no part for 2D quads.
		gl.glOrthof(position.x - frustumWidth / 2, position.x + frustumWidth / 2,
				position.y - frustumHeight / 2, position.y + frustumHeight / 2, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Turns a touch in view pixels (y down) into world units (y up), in place. */
	public void toWorld(Vector2 touch) {
		// On a 480 x 320 surface with a 15 x 10 frustum at its start position, touch (240, 80)
		// gives x = 7.5 and y = (1 - 0.25) * 10 = 7.5. The y axis flips because view pixels count
		// down from the top.
		touch.x = (touch.x / glGraphics.getWidth()) * frustumWidth;
		touch.y = (1 - touch.y / glGraphics.getHeight()) * frustumHeight;
		// Shifts by how far the camera has moved from its start, so a camera at (10, 5) adds 2.5
		// to x.
		touch.add(position.x, position.y).sub(frustumWidth / 2, frustumHeight / 2);
	}
}
