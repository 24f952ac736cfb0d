/*
 * Caches the system AudioManager in init and later mutes the music stream through it. muteMusic
 * does nothing until init has run.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/**
 * Silences other apps' music when a meeting's audio starts.
 */
public class AudioHelper {
	private static AudioManager audioManager;

	public static void init(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void muteMusic() {
		if (audioManager != null) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
		}
	}
}
