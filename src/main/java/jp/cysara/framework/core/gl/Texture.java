/*
 * Owns one GL texture made from an image asset and reloads it when needed. The constructor loads
 * it at once, so width and height are known for the Sprite regions cut from it. load decodes the
 * image, uploads it with optional mipmaps and sets the filters. bind reloads first whenever a
 * dispose has cleared loaded, so the calls must run on the thread that owns the renderer's GL
 * context.
 */
package jp.cysara.framework.core.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.cysara.framework.core.GameContext;

/**
 * A PNG from the assets uploaded as a GL texture. After dispose, the next bind loads it again,
 * so a texture lost with the GL surface comes back on its first use.
 */
public class Texture {
	final GameContext game;
	final String fileName;
	final boolean mipmapped;
	int textureId;
	boolean loaded;
	/** Size in pixels, known once the texture has been loaded. */
	public int width, height;

	public Texture(GameContext game, String fileName, boolean mipmapped) {
		this.game = game;
		this.fileName = fileName;
		this.mipmapped = mipmapped;
		// Loading happens in the constructor, so a texture can only be made while the GL context
		// is current.
		load();
	}

	void load() {
		// Each load makes a new texture id, so the id from before a dispose is never reused.
		GL10 gl = game.getRenderer().getGl();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		Bitmap bitmap;
		try {
			InputStream in = game.getAssetLoader().readAsset(fileName);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset becomes an unchecked exception; the stream is closed
			// first by the inner finally.
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		}
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Level 0 is the full-size image.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmapped) {
			// Each smaller level halves the previous one, down to a single pixel.
			int level = 1;
			Bitmap current = bitmap;
			// A 64 x 16 image gives levels 32 x 8, 16 x 4, 8 x 2, 4 x 1, 2 x 1 and 1 x 1, numbered
			// 1 to 6; max(1, ...) keeps a side from reaching zero.
			while (current.getWidth() > 1 || current.getHeight() > 1) {
				Bitmap next = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
						Math.max(1, current.getHeight() / 2), true);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level++, next, 0);
				// Each intermediate bitmap is recycled once the next smaller one has been made
				// from it.
				if (current != bitmap) current.recycle();
				current = next;
			}
			current.recycle();
		}
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				mipmapped ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		// Unbinds so that later GL calls don't change this texture by accident.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bitmap.recycle();
		loaded = true;
	}

	public void bind() {
		// Reloads a texture that was disposed, for example after the GL surface was lost.
		if (!loaded) load();
		game.getRenderer().getGl().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose() {
		GL10 gl = game.getRenderer().getGl();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glDeleteTextures(1, new int[] { textureId }, 0);
		// The next bind will load the image again under a new id.
		loaded = false;
	}
}
