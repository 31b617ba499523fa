/*
 * Controls one piece of streamed music: playback, looping and volume.
 */
package jp.cysara.framework.core;

public interface Music {
	void play();

	void pause();

	void stop();

	void setLooping(boolean looping);

	void setVolume(float volume);
}
