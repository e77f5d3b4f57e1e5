/*
 * Base of form items. Setters queue update() on the UI thread via changed(). Form.update asks each
 * item for its view, which is created once per context, refreshed, and detached from any previous
 * parent.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

/** An element of a Form. Like Displayable, its view lives on the UI thread. */
public abstract class Item {
	String label;
	Form form;
	View view;

	Item(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		changed();
	}

	abstract View createView(ViewGroup parent);

	abstract void update();

	View getView(ViewGroup parent) {
		if (view == null || view.getContext() != parent.getContext())
			view = createView(parent);
		update();
		// Detaching is needed because Form.update re-adds the same view on every rebuild.
		return Displayable.detach(view);
	}

	void changed() {
		Displayable.runOnUi(new Runnable() {
			public void run() {
				if (view != null)
					update();
			}
		});
	}
}
