/*
 * Full-screen text editor. The program sets the text and max size from any thread, and update
 * pushes them into the EditText using TextField's shared filters, then writes the title and
 * command buttons. The user's edits flow back into text through a watcher, so getString sees them
 * from any thread.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvoto.lastlimit.R;

public class TextBox extends Displayable {
	/**
	 * Never null: a null from the constructor or setString becomes the empty string.
	 */
	private volatile String text;
	private int maxSize;
	private final int constraints;

	public TextBox(String title, String text, int maxSize, int constraints) {
		this.title = title;
		this.text = text == null ? "" : text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	public String getString() {
		return text;
	}

	public void setString(String text) {
		this.text = text == null ? "" : text;
		changed();
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		changed();
	}

	View createView(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.text_box_layout, null);
		EditText e = (EditText) v.findViewById(R.id.tbText);
		// The input type is fixed at creation. Only NUMERIC is treated specially; anything else is
		// multi-line text.
		e.setInputType(constraints == TextField.NUMERIC ? InputType.TYPE_CLASS_NUMBER
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		e.addTextChangedListener(new TextField.Watcher() {
			public void afterTextChanged(Editable s) {
				text = s.toString();
			}
		});
		return v;
	}

	void update() {
		((TextView) view.findViewById(R.id.tbHeader)).setText(title);
		EditText e = (EditText) view.findViewById(R.id.tbText);
		TextField.setFilters(e, constraints, maxSize);
		// setText skips equal text, so the user's own edit coming back through the watcher doesn't
		// reset the cursor.
		TextField.setText(e, text);
		fillButtons((ViewGroup) view.findViewById(R.id.tbButtonsLayout));
	}
}
