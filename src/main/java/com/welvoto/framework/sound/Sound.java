/*
 * Base for sounds built from a byte array and a format string, each keeping a pool of ready
 * players that subclasses fill on the shared background executor. Callers take a player with
 * consumeMediaPlayer, give it back with returnMediaPlayer, and start filling or empty the pool
 * with prepareAsynch and unprepare.
 */
package com.welvoto.framework.sound;

import com.welvoto.support.DelegateData;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class Sound {

	
	static final Object UNPLAYABLE_SOUND = new Object();
	
	/**
	 * The queue is unbounded, so the pool never grows past its one core thread and the preparation
	 * tasks of every sound run one at a time.
	 */
	public static ThreadPoolExecutor executorService = new ThreadPoolExecutor(1, 10, 5L, TimeUnit.SECONDS,
		    new LinkedBlockingQueue(),
		    new ThreadFactory() {
		        public Thread newThread(final Runnable r) {
		            return new Thread(new Runnable() {
		                @Override
						public void run() {
		                	try {
		                		// background priority, slightly less favorable
			            		android.os.Process.setThreadPriority(11);
		                	}
		                	catch (Exception e) {
		                		e.printStackTrace();
		                	}
		                    r.run();
		                }
		            });
		        }
		    });
	
	static {
		// Lets that single thread end after five idle seconds.
		executorService.allowCoreThreadTimeOut(true);
	}	
	
	protected byte[] data;
	protected String format;

	Sound(byte[] data, String format, boolean prepare) {
		this.data = data;
		this.format = format;
	}

	abstract void tryPrepareUnderSynch();
	public abstract void unprepare();
	
	abstract Object consumeMediaPlayer(final DelegateData<Object> delayedPlayAction) throws Exception;
	abstract void returnMediaPlayer(Object mediaPlayer);
	
	public synchronized void prepareAsynch() {
		tryPrepareUnderSynch();
	}
}
