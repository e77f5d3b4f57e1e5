/*
 * Plays a sound buffer through MediaPlayer by writing it to a file named by the hex MD5 of its
 * bytes under the external cache and preparing players from that file. A background task builds
 * players one after another, handing each to the oldest queued callback or pooling it, under the
 * instance monitor. Any failure, including unmounted storage, stores one shared sentinel error,
 * after which consumeMediaPlayer returns UNPLAYABLE_SOUND instead of throwing. Players whose
 * getDuration throws or is not positive are kept out of the pool.
 */
package com.welvoto.framework.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.support.DelegateData;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

public class SoundMediaPlayer extends Sound {
	
	private static Exception MEDIA_PLAYER_UNPLAYABLE_ERROR = new Exception(); 
	
	/**
	 * Static, so file checks and writes of all instances are serialized, and two sounds with
	 * identical bytes never write the same file at once.
	 */
	private static final Object FILE_SYSTEM_LOCK = new Object();
	
	private ArrayList<MediaPlayer> preparedMediaPlayers = new ArrayList<MediaPlayer>();
	private volatile Exception preparedMediaPlayerError = null;
	
	private ArrayList<DelegateData<Object>> waitersPreparation = new ArrayList<DelegateData<Object>>(); 
	private volatile boolean prepareActive = false; 
		
	SoundMediaPlayer(byte[] data, String format, boolean prepare) {
		super(data, format, prepare);
		
		if (prepare) {
			tryPrepareUnderSynch();
		}
	}

	//не вызывать без синхронизации!
	@Override
	void tryPrepareUnderSynch() {
		// At most one preparation task per instance; the caller must hold the monitor.
		if (prepareActive) {
			return;
		}
		
		prepareActive = true;
		
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					MediaPlayer tmpMediaPlayer = null;
					
					try {
			        	MessageDigest md = MessageDigest.getInstance("MD5");
			        	md.update(data);
			        	byte[] messageDigest = md.digest();
			        	StringBuilder hexString = new StringBuilder();
			        	
			        	for (byte el : messageDigest) {
			        		// Masking gives 0-255; a value below 16 yields one digit and is
			        		// left-padded, e.g. 0x0A gives "a" then "0a", so the hash is always 32
			        		// characters.
			        		String h = Integer.toHexString(0xFF & el);
				    		if (h.length() < 1) {
				    			hexString.append("00");
				    		}
				    		else if (h.length() < 2) {
				    			hexString.append("0").append(h);
				    		}
				    		else {
				    			hexString.append(h);
				    		}			    		
			        	}
			        	
			        	String md5Hash = hexString.toString();
		
			        	if("mounted".equals(Environment.getExternalStorageState())) {
							File cacheDirPath = LastLimitActivity.instance.getApplicationContext().getExternalCacheDir();
							File soundsFolder = new File(cacheDirPath, "sounds_public");
			            	File needFile = new File(soundsFolder, md5Hash);
							
							synchronized(FILE_SYSTEM_LOCK) {
								// The file is rewritten when missing or when its length differs
								// from the buffer, so a file of another size is replaced.
								if (!needFile.exists() || needFile.length() != data.length) {
									soundsFolder.mkdirs();
									needFile.createNewFile();
									needFile.setReadable(true, false);
									FileOutputStream fos = new FileOutputStream(needFile);
					            	
									try {
										fos.write(data);
										fos.flush();
									}
									finally {
										fos.close();
									}
								}
							}
						
							tmpMediaPlayer = new MediaPlayer();
			                tmpMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			                tmpMediaPlayer.setDataSource(LastLimitActivity.instance, Uri.parse(needFile.getAbsolutePath()));
			                tmpMediaPlayer.prepare();
			        	}
			        	else {
			        		preparedMediaPlayerError = MEDIA_PLAYER_UNPLAYABLE_ERROR;
			        	}
					}
			        catch (Exception e) {
			        	// Every exception maps to the same sentinel, so the cause is not kept.
			        	preparedMediaPlayerError = MEDIA_PLAYER_UNPLAYABLE_ERROR;
			        }
					
					if (preparedMediaPlayerError != null) {
						break;
					}
					
					// Passes the player to the oldest waiter or the pool; the loop repeats while
					// callbacks stay queued.
					returnMediaPlayer(tmpMediaPlayer);
					
					synchronized(SoundMediaPlayer.this) {
						if (waitersPreparation.size() == 0) {
							prepareActive = false;
							return;
						}
					}
				}
				
				ArrayList<DelegateData<Object>> useWaitersPreparation = null;
				
				// Remaining waiters are detached under the lock and each called with null outside
				// it.
				synchronized(SoundMediaPlayer.this) {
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
		//проверка, чтобы не брать плееры, у которых getDuration() выдаёт ошибку или нулевую длительность
		for (int i = preparedMediaPlayers.size() - 1; i >= 0; i--) {
			int duration = 0;
			
			try {
				duration = preparedMediaPlayers.get(i).getDuration();
			}
			catch (Exception e) {
				
			}
			
			if (duration <= 0) {
				preparedMediaPlayers.remove(i);
			}
		}
		
		if (preparedMediaPlayers.size() == 0 && preparedMediaPlayerError == null) {
			if (delayedPlayAction != null) {
				waitersPreparation.add(delayedPlayAction);
			}
			
			tryPrepareUnderSynch();
			return null;
		}
		else {
			// Identity check against the sentinel: the unplayable case yields UNPLAYABLE_SOUND,
			// and any other stored error is thrown.
			if (preparedMediaPlayerError == MEDIA_PLAYER_UNPLAYABLE_ERROR) {
				return Sound.UNPLAYABLE_SOUND;
			}
			else if (preparedMediaPlayerError != null) {
				throw preparedMediaPlayerError;
			}
			
			return preparedMediaPlayers.remove(preparedMediaPlayers.size() - 1);
		}
	}
	
	@Override
	synchronized void returnMediaPlayer(Object obj) {
		MediaPlayer mediaPlayer = (MediaPlayer)obj; 
		
		int duration = 0;
		
		try {
			duration = mediaPlayer.getDuration();
		} 
		catch (Exception e) {
			
		}
		
		// A player without a positive duration, or already pooled, is neither handed out nor
		// pooled; a reset that throws still lets the finally pass the player on.
		if (duration > 0 && !preparedMediaPlayers.contains(mediaPlayer)) {
			try {
				mediaPlayer.setOnCompletionListener(null);
				mediaPlayer.setOnErrorListener(null);
				mediaPlayer.seekTo(0);
			} 
			finally {
				if (waitersPreparation.size() > 0) {
					waitersPreparation.remove(0).execute(mediaPlayer);
				}
				else {
					preparedMediaPlayers.add(mediaPlayer);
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
		// Runs on the calling thread; players already handed out are not released here.
		for (MediaPlayer mediaPlayer : preparedMediaPlayers) {
			mediaPlayer.release();
		}
		
		preparedMediaPlayers.clear();
	}
}
