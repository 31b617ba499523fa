/*
 * Base for the game's screens: it casts the given context to GameActivity, so any other context
 * fails at construction, and keeps that activity's renderer.
 */
package jp.cysara.ghostlodge.ui;

import jp.cysara.framework.core.GameContext;
import jp.cysara.framework.core.Screen;

/**
 * A screen of this game: it holds the activity that runs it and the GL surface it draws on.
 */
public abstract class BaseScene extends Screen {
	public final GameActivity game;
	protected final GlSurfaceInfo glGraphics;

	public BaseScene(GameContext context) {
		this.game = (GameActivity) context;
		this.glGraphics = game.getRenderer();
	}
}
