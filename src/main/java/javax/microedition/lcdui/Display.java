/*
 * One display shared by every caller. setCurrent records the target at once and switches the
 * activity's main layout to its view on the UI thread. The switch turns full screen on for
 * full-screen Canvases and off otherwise, and sends hide/show notifications when the shown screen
 * changes. Command presses and Done keys run one at a time on a daemon event thread through
 * event().
 */
package javax.microedition.lcdui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvoto.lastlimit.LastLimitActivity;
import com.welvoto.lastlimit.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.microedition.midlet.MIDlet;

/** The one display: shows the current Displayable in LastLimitActivity's mainLayout. */
public class Display {
	private static Display display;

	/** MIDP's event thread: command presses are delivered here, one at a time, off the UI thread */
	private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "lcdui-events");
			// A daemon thread never holds up the process's exit.
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * current is the requested screen and is volatile because any thread sets and reads it. shown
	 * is what show() last put on screen, and only the UI thread touches it.
	 */
	private volatile Displayable current;
	private Displayable shown;

	private Display() {
	}

	/**
	 * Created lazily on first call; the MIDlet argument is ignored.
	 */
	public static synchronized Display getDisplay(MIDlet m) {
		if (display == null)
			display = new Display();
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/** May be called from any thread; the switch happens on the UI thread */
	public void setCurrent(final Displayable d) {
		// A null screen is ignored rather than clearing the display.
		if (d == null)
			return;
		current = d;
		Displayable.runOnUi(new Runnable() {
			public void run() {
				show(d);
			}
		});
	}

	private void show(Displayable d) {
		Activity a = LastLimitActivity.instance;
		ViewGroup main = (ViewGroup) a.findViewById(R.id.mainLayout);
		if (d instanceof Canvas && ((Canvas) d).fullScreen)
			a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View v = d.getView(a);
		// Re-attaches only when the view isn't already the layout's sole child. detach frees the
		// view from any former parent first, because a view that has a parent can't be added.
		if (v.getParent() != main || main.getChildCount() != 1) {
			main.removeAllViews();
			main.addView(Displayable.detach(v), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		v.requestFocus();
		Displayable old = shown;
		shown = d;
		// Notifications go out only on a real switch; setting the same screen again sends neither.
		if (old != d) {
			if (old instanceof Canvas)
				((Canvas) old).hideNotify();
			if (d instanceof Canvas)
				((Canvas) d).showNotify();
		}
	}

	/**
	 * Tasks run in the order they are submitted, on the single event thread.
	 */
	static void event(Runnable r) {
		events.execute(r);
	}
}
