/*
 * Fills a float array with four vertices per quad, each holding x, y, u and v, and sends it to GL
 * as one indexed triangle list. begin must come first: it binds the texture for every quad until
 * end. draw and quad append vertices, and end uploads and draws them. When maxSprites quads are
 * queued, quad calls end itself and keeps going. The texture is still bound at that point, so the
 * new batch continues with it. Drawing with a different texture needs end then begin again.
 */
package jp.cysara.framework.core.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.ghostlodge.ui.GlSurfaceInfo;

/**
 * Collects textured quads between begin and end and draws them in one call. A batch that fills
 * up is drawn at once and started again with the same texture.
 */
public class SpriteBatch {
	/**
	 * floats per vertex: position x and y, then texture u and v
	 */
	static final int VERTEX_SIZE = 4;

	final GlSurfaceInfo glGraphics;
	final int maxSprites;
	final float[] vertices;
	final FloatBuffer vertexBuffer;
	final ShortBuffer indexBuffer;
	int bufferIndex;
	int numSprites;

	public SpriteBatch(GlSurfaceInfo glGraphics, int maxSprites) {
		this.glGraphics = glGraphics;
		this.maxSprites = maxSprites;
		// Four vertices of VERTEX_SIZE floats each per sprite, in a buffer of 4 bytes per float.
		this.vertices = new float[maxSprites * 4 * VERTEX_SIZE];
		this.vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// Direct buffers in native byte order, as GL10 client arrays require.
		this.indexBuffer = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder())
				.asShortBuffer();
		short[] indices = new short[maxSprites * 6];
		// Each quad's vertices j..j+3 form two triangles, (j, j+1, j+2) and (j+2, j+3, j), so the
		// indices never change after construction.
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		indexBuffer.put(indices).flip();
	}

	public void begin(Texture texture) {
		texture.bind();
		// Starts an empty batch; anything queued before begin without an end is dropped.
		numSprites = 0;
		bufferIndex = 0;
	}

	public void end() {
		// An empty batch issues no GL calls.
		if (numSprites == 0) return;
		GL10 gl = glGraphics.getGl();
		vertexBuffer.clear();
		// Copies only the bufferIndex floats filled this batch.
		vertexBuffer.put(vertices, 0, bufferIndex).flip();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertexBuffer.position(0);
		// Stride is 16 bytes, the size of a whole vertex, and position starts at float 0 of each
		// vertex.
		gl.glVertexPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertexBuffer);
		// Texture coordinates start two floats into each vertex.
		vertexBuffer.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, VERTEX_SIZE * 4, vertexBuffer);
		indexBuffer.position(0);
		// Six indices per queued quad, taken from the fixed index buffer.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Reset so that quad can keep filling the batch after an automatic flush.
		numSprites = 0;
		bufferIndex = 0;
	}

	/** Draws region as a width x height quad centred on (x, y). */
	public void draw(float x, float y, float width, float height, Sprite region) {
		float halfWidth = width / 2, halfHeight = height / 2;
		// Corners go counter-clockwise from the lower left, the order the index buffer expects.
		quad(x - halfWidth, y - halfHeight, x + halfWidth, y - halfHeight, x + halfWidth, y + halfHeight,
				x - halfWidth, y + halfHeight, region);
	}

	/** As draw, turned by angle degrees counter-clockwise about (x, y). */
	public void draw(float x, float y, float width, float height, float angle, Sprite region) {
		float halfWidth = width / 2, halfHeight = height / 2;
		// Each corner offset (cx, cy) is turned with the standard 2D rotation and then added to
		// the centre.
		float rad = (float) Math.toRadians(angle);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		float[] cx = { -halfWidth, halfWidth, halfWidth, -halfWidth };
		float[] cy = { -halfHeight, -halfHeight, halfHeight, halfHeight };
		float[] p = new float[8];
		for (int i = 0; i < 4; i++) {
			p[i * 2] = x + cx[i] * cos - cy[i] * sin;
			p[i * 2 + 1] = y + cx[i] * sin + cy[i] * cos;
		}
		quad(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], region);
	}

	void quad(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, Sprite r) {
		// A full batch is drawn first, making room for this quad.
		if (numSprites == maxSprites) end();
		float[] v = vertices;
		int i = bufferIndex;
		// The quad's lower corners take v2, the region's lower edge in the image, since image rows
		// count downward.
		v[i++] = x1; v[i++] = y1; v[i++] = r.u1; v[i++] = r.v2;
		v[i++] = x2; v[i++] = y2; v[i++] = r.u2; v[i++] = r.v2;
		v[i++] = x3; v[i++] = y3; v[i++] = r.u2; v[i++] = r.v1;
		v[i++] = x4; v[i++] = y4; v[i++] = r.u1; v[i++] = r.v1;
		bufferIndex = i;
		numSprites++;
	}
}
