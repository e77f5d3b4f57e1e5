/*
 * Runs one playback of a Sound on a player lent by it, and gives the player back when playback
 * ends. fill stores the sound, loop flag and listener, tryStart starts the player if the playback
 * is still active, and both stop and natural completion pass through onStop. onStop clears the
 * player fields, returns the player to the sound and notifies the listener once. Afterwards active
 * stays false, so a late tryStart refuses its player and setLoop does nothing.
 */
package com.welvoto.framework.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;

public class SoundPlayback {

	/**
	 * Starts true and is set false only once, in onStop.
	 */
	private boolean active = true;
	private Sound sound;	
	/**
	 * Volatile because the AudioTrack position callback reads it without the lock.
	 */
	private volatile boolean loop;
	private SoundPlaybackStateListener stateListener;

	private MediaPlayer mPlayer;	
	private AudioTrack aTrack;
	
	SoundPlayback() {	
	}
	
	synchronized void fill(Sound sound, boolean loop, SoundPlaybackStateListener stateListener) {
		this.sound = sound;
		this.loop = loop;
		this.stateListener = stateListener;
	}
	
	synchronized boolean tryStart(Object mediaPlayerObj) {
		boolean result = true;
		
		// A playback stopped before its player arrived refuses the player; false tells the caller
		// it was not taken.
		if (active) {
			if (mediaPlayerObj instanceof MediaPlayer) {
				MediaPlayer mediaPlayer = (MediaPlayer)(mPlayer = (MediaPlayer)mediaPlayerObj);				
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    			@Override
	    			public void onCompletion(MediaPlayer mediaPlayer) {
	    				// Completion is ignored while looping; otherwise the playback finishes and
	    				// the player goes back.
	    				if (mediaPlayer != null && !mediaPlayer.isLooping()) {
	    					onStop();
	    				}
	    			}
	    		});
				
				
				mediaPlayer.setLooping(loop);
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
			
			if (mediaPlayerObj instanceof AudioTrack) {
				AudioTrack audioTrack =  (AudioTrack)(aTrack = (AudioTrack)mediaPlayerObj);

				int meta_channelsCount = audioTrack.getChannelCount();
				int meta_bytesPerSample = audioTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
				int meta_bytesPerTick = meta_channelsCount * meta_bytesPerSample;
				// Frames in the sample bytes after the 44-byte header: 1,000 bytes of 16-bit
				// stereo give 1000 / (2 * 2) = 250.
				int meta_duration = (sound.data.length - 44) / meta_bytesPerTick;
				
				// One periodic notification per full buffer length marks each pass through the
				// sound.
				audioTrack.setPositionNotificationPeriod(meta_duration);
				audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
					@Override
					public void onPeriodicNotification(AudioTrack audioTrack) {
						// Reads the current loop flag, so setLoop(false) ends the playback at the
						// next pass.
						if (!loop) {
							stop();
						}
					}
					
					@Override
					public void onMarkerReached(AudioTrack audioTrack) {
					}
				});
				
				audioTrack.reloadStaticData();
				audioTrack.setPlaybackHeadPosition(0);
				// Loop count -1 repeats forever, 0 plays once.
				audioTrack.setLoopPoints(0, meta_duration, loop ? -1 : 0);
				audioTrack.play();
			}
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	public boolean isLoop() {
		return loop;
	}
	
	public synchronized void setLoop(boolean value) {
		if (active && loop != value) {
			loop = value;
			
			if (mPlayer != null) {
				mPlayer.setLooping(value);
			}
			
			if (aTrack != null) {
				// Loop points are changed while stopped, then playback resumes from the saved head
				// position.
				int savePlayHead = aTrack.getPlaybackHeadPosition();
				aTrack.stop();
				
				int meta_channelsCount = aTrack.getChannelCount();
				int meta_bytesPerSample = aTrack.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
				int meta_bytesPerTick = meta_channelsCount * meta_bytesPerSample;
				int meta_duration = (sound.data.length - 44) / meta_bytesPerTick;	
				
				aTrack.setLoopPoints(0, meta_duration, value ? (-1) : (0));
				aTrack.setPlaybackHeadPosition(savePlayHead);
				aTrack.play();
			}
		}
	}
	
	public Sound getSound() {
		return this.sound;
	}
	
	public void stop() {
		// Halts the player under the lock; onStop is called after the lock is released.
		synchronized (this) {
			if (!active) {
				return;
			}
			
			// Paused rather than stopped, so the player stays prepared for reuse from the pool.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			
			if (aTrack != null && aTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				aTrack.stop();
			}
		}
		
		onStop();
	}
	
	private void onStop() {
		MediaPlayer needReturnMPlayer = null;
		AudioTrack needReturnATrack = null;
		boolean needNotify = false;
		
		// Clearing fields and active under the lock lets only the first of stop and completion
		// return the player and notify.
		synchronized(this) {
			if (mPlayer != null) {
				needReturnMPlayer = mPlayer;
				mPlayer = null;
			}
			
			if (aTrack != null) {
				needReturnATrack = aTrack;
				aTrack = null;
			}
			
			if (active) {
				active = false;
				needNotify = true;
			}
		}
		
		// Returned outside this lock, so only the sound's lock is held.
		if (needReturnMPlayer != null) {
			sound.returnMediaPlayer(needReturnMPlayer);
		}

		if (needReturnATrack != null) {
			sound.returnMediaPlayer(needReturnATrack);
		}
		
		if (needNotify && stateListener != null) {
			stateListener.OnFinished(this);
		}
	}
}
