/*
 * Callback invoked once when a playback ends, by stop or by completion.
 */
package com.welvoto.framework.sound;

public interface SoundPlaybackStateListener {
	void OnFinished(SoundPlayback soundPlayback);
}
