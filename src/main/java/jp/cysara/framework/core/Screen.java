/*
 * The base class for game screens; a screen switches to another through GameContext.setScreen, and
 * deltaTime is the time since the last frame.
 */
package jp.cysara.framework.core;

/**
 * One screen of the game. The host calls update then present once per frame, pause and resume
 * around the GL surface's life, and dispose when the screen is replaced.
 */
public abstract class Screen {
	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}
