/*
 * Implements SoundManager on Android. Effects are loaded into one shared SoundPool and played by
 * id; each music file gets its own MediaPlayer. Both read ranges of asset file descriptors, since
 * assets are read from inside the app package.
 */
package jp.cysara.ghostlodge.ui;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

import jp.cysara.framework.core.Music;
import jp.cysara.framework.core.Sound;
import jp.cysara.framework.core.SoundManager;

/**
 * Effects through a SoundPool and music through MediaPlayers, both read from asset file
 * descriptors.
 */
class AndroidSoundManager implements SoundManager {
	final Activity activity;
	final SoundPool soundPool;

	AndroidSoundManager(Activity activity) {
		this.activity = activity;
		// The hardware volume keys then adjust the music stream, which all playback here uses.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 20 effects can play at once, on the music stream.
		this.soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	public Music newMusic(String fileName) {
		try {
			return new AndroidMusic(activity.getAssets().openFd(fileName));
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception.
			throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
		}
	}

	@Override
	public Sound newSound(String fileName) {
		try {
			AssetFileDescriptor descriptor = activity.getAssets().openFd(fileName);
			try {
				// The pool keeps the returned id; play refers to the sound only through it.
				final int soundId = soundPool.load(descriptor, 1);
				return new Sound() {
					@Override
					public void play(float volume) {
						// Same volume on both channels, lowest priority, no repeat and normal
						// speed.
						soundPool.play(soundId, volume, volume, 0, 0, 1);
					}
				};
			} finally {
				// Closed whether or not load succeeded.
				descriptor.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}

	/**
	 * Wraps one MediaPlayer. prepared tracks whether the player is ready to start: it becomes true
	 * on the first play and false after stop.
	 */
	static class AndroidMusic implements Music {
		final MediaPlayer player = new MediaPlayer();
		boolean prepared;

		AndroidMusic(AssetFileDescriptor descriptor) throws IOException {
			// The offset and length pick out this asset's bytes from the package file.
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			descriptor.close();
		}

		@Override
		public void play() {
			// Starting again while playing would do nothing useful, so play returns early.
			if (player.isPlaying()) return;
			try {
				// A stopped player has to be prepared again before it can start.
				if (!prepared) {
					player.prepare();
					prepared = true;
				}
				player.start();
			} catch (IOException e) {
				// A failed prepare is only logged; the music stays silent and prepared stays
				// false, so the next play tries again.
				e.printStackTrace();
			}
		}

		@Override
		public void pause() {
			// Pausing a player that isn't playing is skipped.
			if (player.isPlaying()) player.pause();
		}

		@Override
		public void stop() {
			player.stop();
			// Forces the next play to prepare again before starting.
			prepared = false;
		}

		@Override
		public void setLooping(boolean looping) {
			player.setLooping(looping);
		}

		@Override
		public void setVolume(float volume) {
			player.setVolume(volume, volume);
		}
	}
}
