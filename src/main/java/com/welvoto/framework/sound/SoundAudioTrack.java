/*
 * Plays PCM audio by copying a header-prefixed buffer into static AudioTrack instances kept in a
 * pool. A background task builds tracks one after another, gives each to the oldest queued
 * callback or pools it, and keeps going while callbacks remain. A build failure is stored and ends
 * the task: queued callbacks get null, and later consumeMediaPlayer calls rethrow it. Pool and
 * waiter state is guarded by the instance monitor.
 */
package com.welvoto.framework.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.welvoto.support.DelegateData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public class SoundAudioTrack extends Sound {

	private ArrayList<AudioTrack> preparedAudioTracks = new ArrayList<AudioTrack>();
	private volatile Exception preparedAudioTrackError = null;
	
	private ArrayList<DelegateData<Object>> waitersPreparation = new ArrayList<DelegateData<Object>>(); 
	private volatile boolean prepareActive = false;
	
	SoundAudioTrack(byte[] data, String format, boolean prepare) {
		super(data, format, prepare);
		
		if (prepare) {
			tryPrepareUnderSynch();
		}
	}
	
	//не вызывать без синхронизации!
	@Override
	void tryPrepareUnderSynch() {
		// Keeps at most one build task per instance; the caller holds the monitor so the check and
		// the set happen together.
		if (prepareActive) {
			return;
		}
		
		prepareActive = true;
		
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					AudioTrack tmpAudioTrack = null;
					
					try {
					    ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
					    
					    DataInputStream dataStreamMetaTypeChannels = new DataInputStream(dataStream);
					    
						// Header fields are read little-endian through one shared, unbuffered
						// stream: channels at offsets 22-23, sample rate at 24-27, then 6 bytes
						// skipped to reach sample size at 34-35.
						dataStreamMetaTypeChannels.skipBytes(22);
						short metaTypeChannels = Short.reverseBytes(dataStreamMetaTypeChannels.readShort());
					    
						DataInputStream dataStreamMetaSampleRate = new DataInputStream(dataStream);
						int metaSampleRate = Integer.reverseBytes(dataStreamMetaSampleRate.readInt());
						
						DataInputStream dataStreamMetaSampleSize = new DataInputStream(dataStream);
						dataStreamMetaSampleSize.skipBytes(6);
						int metaSampleSize = Short.reverseBytes(dataStreamMetaSampleSize.readShort());
		
						// Samples start at byte 44, so a 1044-byte buffer gives a 1000-byte static
						// track; two channels select stereo and any other count mono, and size 8
						// selects 8-bit PCM, any other 16-bit.
						tmpAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, metaSampleRate, metaTypeChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, metaSampleSize == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT, data.length - 44, AudioTrack.MODE_STATIC);
						tmpAudioTrack.write(data, 44, data.length - 44);
					}
					catch (Exception e) {
						preparedAudioTrackError = e;
					}
					
					if (preparedAudioTrackError != null) {
						break;
					}
					
					returnMediaPlayer(tmpAudioTrack);
					
					synchronized(SoundAudioTrack.this) {
						if (waitersPreparation.size() == 0) {
							prepareActive = false;
							return;
						}
					}
				}
				
				ArrayList<DelegateData<Object>> useWaitersPreparation = null;
				
				// Waiters are detached under the lock and each called with null outside it, so no
				// callback runs while holding this monitor.
				synchronized(SoundAudioTrack.this) {
					if (waitersPreparation.size() > 0) {
						useWaitersPreparation = waitersPreparation;
						waitersPreparation = new ArrayList<DelegateData<Object>>();	
					}
					
					prepareActive = false;
				}
				
				if (useWaitersPreparation != null) {
					for (DelegateData<Object> callback : useWaitersPreparation) {
						callback.execute(null);
					}
				}
			}
		});
	}
	
	@Override
	synchronized Object consumeMediaPlayer(final DelegateData<Object> delayedPlayAction) throws Exception {
		// An empty pool with no error queues the callback and returns null; a stored error is
		// thrown even when tracks are ready; otherwise the last pooled track is removed and
		// returned.
		if (preparedAudioTracks.size() == 0 && preparedAudioTrackError == null) {
			if (delayedPlayAction != null) {
				waitersPreparation.add(delayedPlayAction);
			}
			
			tryPrepareUnderSynch();
			return null;
		}
		else {
			if (preparedAudioTrackError != null) {
				throw preparedAudioTrackError;
			}
			
			return preparedAudioTracks.remove(preparedAudioTracks.size() - 1);
		}
	}
	
	@Override
	synchronized void returnMediaPlayer(Object obj) {
		AudioTrack audioTrack = (AudioTrack)obj;
		
		// A track already pooled is ignored; if the reset throws, the finally still passes the
		// track on and the exception propagates to the caller.
		if (!preparedAudioTracks.contains(audioTrack)) {
			try {
				audioTrack.setPlaybackPositionUpdateListener(null);
				audioTrack.reloadStaticData();
				audioTrack.setPlaybackHeadPosition(0);
			} 
			finally {
				if (waitersPreparation.size() > 0) {
					waitersPreparation.remove(0).execute(audioTrack);
				}
				else {
					preparedAudioTracks.add(audioTrack);
				}
			}
		}
	}
	
	@Override
	public synchronized void prepareAsynch() {
		tryPrepareUnderSynch();
	}
	
	//метод не асинхронен!!!
	@Override
	public synchronized void unprepare() {
		for (AudioTrack audioTrack : preparedAudioTracks) {
			audioTrack.stop();
			audioTrack.release();
		}
		
		preparedAudioTracks.clear();
	}
}
