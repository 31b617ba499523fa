/*
 * Everything a screen reaches the platform through; getRenderer supplies the GL surface that
 * Texture, SpriteBatch and Viewport draw on.
 */
package jp.cysara.framework.core;

import jp.cysara.ghostlodge.ui.GlSurfaceInfo;

/**
 * What a screen gets from the host activity: input, asset and private files, sound, the GL
 * surface, and switching to another screen.
 */
public interface GameContext {
	InputHandler getInputHandler();

	AssetLoader getAssetLoader();

	SoundManager getSoundManager();

	GlSurfaceInfo getRenderer();

	void setScreen(Screen screen);

	Screen getStartScreen();

	void openLink(String url);
}
