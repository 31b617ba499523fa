/*
 * Loads music and sound effects by asset file name.
 */
package jp.cysara.framework.core;

public interface SoundManager {
	Music newMusic(String fileName);

	Sound newSound(String fileName);
}
