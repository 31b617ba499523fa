/*
 * A short effect, loaded once and played at a given volume.
 */
package jp.cysara.framework.core;

public interface Sound {
	void play(float volume);
}
