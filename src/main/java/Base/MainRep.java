/*
 * Runs one background loop that repaints the main screen about every 50 ms and can move a progress
 * bar forward on a timer; the static methods replace, pause or stop that loop.
 */
package Base;

import com.welvoto.framework.FrameWork;

public class MainRep implements Runnable {

	public static Thread repainterThread;

	private static final Object lockObject = new Object();

	public static MainRep repainter = new MainRep();

	public long addBarStart;
	
	public int addBarTime;
	
	public boolean addBar = false;

	/**
	 * Stops any running loop and waits for it before starting a new one; addTime is the number of
	 * milliseconds the bar takes to reach 100.
	 */
	public static void Run(boolean autoAdd, int addTime) {
		synchronized (lockObject) {
			if (repainter != null)
				repainter.stop();
			repainter = null;
			repainter = new MainRep();
			repainterThread = FrameWork.makeThreadBackgroundWithDrawing(new Thread(repainter));
			repainter.addBar = autoAdd;
			if(autoAdd)
				repainter.addBarTime = addTime;
			repainter.addBarStart = System.currentTimeMillis();
			// Flags are set before the thread starts so its loop sees active at once.
			repainter.start();
			repainterThread.start();
		}
	}

	/**
	 * Ends the loop without waiting for the thread to finish.
	 */
	public static void suspend() {
		synchronized (lockObject) {
			if (repainter != null)
				repainter.active = false;
		}
	}

	public static void Stop() {
		synchronized (lockObject) {
			if (repainter != null) {
				repainter.active = false;
				repainter.stop();
			}
		}
	}

	public boolean active = false;

	public boolean work = false;

	private void start() {
		active = true;
		work = true;
	}

	/**
	 * Busy-waits until run sets work false; the initial instance has work false, so this returns
	 * immediately.
	 */
	private void stop() {
		active = false;
		while (work) {
			Thread.yield();
		}
	}

	public void run() {
		FrameWork.makeThreadBackgroundInRun();
		while (active) {
            inActiveLoopForIOS();
		}
		work = false;
	}
	
	private void inActiveLoopForIOS() {
        if(addBar) {
            long del = System.currentTimeMillis() - addBarStart;
            // For example, 500 ms elapsed of a 2000 ms addBarTime gives 25; the value is capped at
            // 100 below.
            int val = (int) (100L * del / addBarTime);
            if(val>100)
                val = 100;
            Com.PrBarTh.setProgress(val);
        }
        
        Com.mainTh.paintProgress();
        Com.mainTh.repaint();
        
        try {
            Thread.sleep(50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Thread.yield();
	}
}
