package javax.microedition.lcdui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welvoto.lastlimit.R;

import java.util.Vector;

/** Something Display can show. Its Android view lives on the UI thread; setters may come from any thread. */
public abstract class Displayable {
	String title;
	private final Vector commands = new Vector();
	private CommandListener listener;
	volatile View view;

	public void addCommand(Command c) {
		synchronized (commands) {
			if (!commands.contains(c))
				commands.addElement(c);
		}
		changed();
	}

	public void removeCommand(Command c) {
		synchronized (commands) {
			commands.removeElement(c);
		}
		changed();
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	public void setTitle(String s) {
		title = s;
		changed();
	}

	/** UI thread: makes the view */
	abstract View createView(Context context);

	/** UI thread: brings the view in line with the fields */
	abstract void update();

	View getView(Context context) {
		if (view == null || view.getContext() != context)
			view = createView(context);
		update();
		return view;
	}

	void changed() {
		runOnUi(new Runnable() {
			public void run() {
				if (view != null)
					update();
			}
		});
	}

	/** UI thread: one button per command, pressing it tells the listener on the event thread */
	void fillButtons(ViewGroup buttons) {
		buttons.removeAllViews();
		Object[] cs;
		synchronized (commands) {
			cs = commands.toArray();
		}
		LayoutInflater inflater = LayoutInflater.from(buttons.getContext());
		for (int i = 0; i < cs.length; i++) {
			final Command c = (Command) cs[i];
			Button b = (Button) inflater.inflate(R.layout.command_layout, buttons, false);
			b.setText(c.label);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Display.event(new Runnable() {
						public void run() {
							CommandListener l = listener;
							if (l != null)
								l.commandAction(c, Displayable.this);
						}
					});
				}
			});
			buttons.addView(b);
		}
	}

	static void runOnUi(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	static View detach(View v) {
		if (v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
		return v;
	}
}
