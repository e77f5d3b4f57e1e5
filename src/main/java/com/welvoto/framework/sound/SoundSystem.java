/*
 * Entry points for creating sounds and playing them: WAV data uses the AudioTrack path, every
 * other format the MediaPlayer path, and play lends a player from the sound to a SoundPlayback.
 */
package com.welvoto.framework.sound;

import com.welvoto.support.DelegateData;

public class SoundSystem {
	
	public static final boolean IS_SUPPORTED = true;
	public static final String[] SUPPORTED_FORMATS = new String[] { "wav", "aac", "ogg", "mp3" };

	public static Sound createSoundFromByteArray(byte[] data, String format, boolean prepareAsynch) { 
		// Format match ignores case; any other string, even one outside SUPPORTED_FORMATS, takes
		// the MediaPlayer path.
		return format.equalsIgnoreCase("wav") ? new SoundAudioTrack(data, format, prepareAsynch) : new SoundMediaPlayer(data, format, prepareAsynch);
	}
	
	public static SoundPlayback holdSoundPlayback() {
		return new SoundPlayback();
	}

	public static boolean play(final SoundPlayback useSoundPlayback, final Sound sound, boolean loop, boolean ignoreUnpreparedSounds, SoundPlaybackStateListener stateListener) throws Exception {
		useSoundPlayback.fill(sound, loop, stateListener);
		
		// With ignoreUnpreparedSounds no callback is queued, so an unready sound does not play;
		// otherwise the callback starts playback later, stops it on null, or returns a player the
		// playback refused.
		Object mediaPlayerObj = sound.consumeMediaPlayer(ignoreUnpreparedSounds ? null : new DelegateData<Object>() {
			@Override
			public void execute(Object mediaPlayerObj) {
				if (mediaPlayerObj == null) {
					useSoundPlayback.stop();
				}
				else {
					if (!useSoundPlayback.tryStart(mediaPlayerObj)) {
						sound.returnMediaPlayer(mediaPlayerObj);
					}
				}
			}
		});
		
		// Unplayable sounds report false without starting anything.
		if (mediaPlayerObj == Sound.UNPLAYABLE_SOUND) {
			return false;
		}
		else if (mediaPlayerObj == null) { //плеер пока не готов, вызванный стартер сработает позже
			// True means playback will start later; false means it was skipped.
			return !ignoreUnpreparedSounds;
		}
		else {
			useSoundPlayback.tryStart(mediaPlayerObj);
			
			return true;
		}
	}
}
