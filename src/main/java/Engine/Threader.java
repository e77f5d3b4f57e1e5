/*
 * A Canvas that shows itself and starts its own run loop on a new thread once per activation; a
 * lock keeps activation and stopping from overlapping.
 */
package Engine;

import com.welvoto.framework.FrameWork;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public abstract class Threader extends Canvas implements Runnable {
	
	public Thread thread;
	
	private final Object lock = new Object();
	
	public boolean isActive = false;
	
	/**
	 * While active, further calls do nothing; the thread is passed through
	 * FrameWork.makeThreadBackgroundWithDrawing before starting.
	 */
	public void SetAsCurrent(final Display display){
		
		synchronized (lock) {
			
			if(!isActive){
				
				isActive = true;
				display.setCurrent(this);
				thread = null;
				thread = FrameWork.makeThreadBackgroundWithDrawing(new Thread(this));
				thread.start();
				
			}
			
		}
	
	}
	
	/**
	 * Clears the flag and reference only; the thread is neither interrupted nor joined.
	 */
	public void StopCurrent(){
		
		synchronized (lock) {
			
			isActive = false;
			thread=null;
			
		}
	
	}
	
}
