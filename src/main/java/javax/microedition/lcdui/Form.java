/*
 * Form screen. append and deleteAll change the item list from any thread and queue update(), which
 * rebuilds the content from a copy of the list and redraws the command buttons. Appending also
 * sets the item's form, which TextField uses to call onDoneKeyboard.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvoto.lastlimit.R;

import java.util.Vector;

public class Form extends Displayable {
	private final Vector items = new Vector();

	public Form(String title) {
		this.title = title;
	}

	public int append(Item item) {
		int i;
		synchronized (items) {
			items.addElement(item);
			i = items.size() - 1;
		}
		// An item keeps its last form; deleteAll doesn't clear it.
		item.form = this;
		changed();
		return i;
	}

	public void deleteAll() {
		synchronized (items) {
			items.removeAllElements();
		}
		changed();
	}

	/** Called (on the event thread) when the soft keyboard's Done key is pressed in one of the form's text fields */
	public void onDoneKeyboard() {
	}

	View createView(Context context) {
		// Inflated without a parent; Display supplies the layout params when it adds the view.
		return LayoutInflater.from(context).inflate(R.layout.form_layout, null);
	}

	void update() {
		((TextView) view.findViewById(R.id.flHeader)).setText(title);
		ViewGroup content = (ViewGroup) view.findViewById(R.id.flContentLayout);
		Object[] is;
		synchronized (items) {
			is = items.toArray();
		}
		// Every update removes and re-adds all item views, and Item.getView detaches each one from
		// its old parent first.
		content.removeAllViews();
		for (int i = 0; i < is.length; i++)
			content.addView(((Item) is[i]).getView(content));
		fillButtons((ViewGroup) view.findViewById(R.id.flButtonsLayout));
	}
}
