/*
 * Label-and-text form item. setText and setFont queue a refresh, and update writes the label, the
 * text and any font size into the inflated views.
 */
package javax.microedition.lcdui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvoto.lastlimit.R;

public class StringItem extends Item {
	private String text;
	private Font font;

	public StringItem(String label, String text) {
		super(label);
		this.text = text;
	}

	public void setText(String text) {
		this.text = text;
		changed();
	}

	public void setFont(Font font) {
		this.font = font;
		changed();
	}

	View createView(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.string_item_layout, parent, false);
	}

	void update() {
		TextView header = (TextView) view.findViewById(R.id.silHeader);
		header.setText(label);
		// An empty or null label hides the header instead of leaving a blank line.
		header.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		TextView body = (TextView) view.findViewById(R.id.silBody);
		body.setText(text);
		// Without a font, the layout's text size is kept. Example: size 8 gives 14sp, 16 gives
		// 22sp, and any other value, medium's 0 included, gives 18sp.
		if (font != null) {
			// MIDP sizes: SMALL = 8, MEDIUM = 0, LARGE = 16
			body.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize() == 8 ? 14 : font.getSize() == 16 ? 22 : 18);
		}
	}
}
