/*
 * Single-line form text input, plus helpers that TextBox also uses. The EditText is built once per
 * context with its input type, Done action and filters. Edits go back into text through a Watcher,
 * and update pushes program-set text and the label. The keyboard's Done key calls the owning
 * Form's onDoneKeyboard on the event thread.
 */
package javax.microedition.lcdui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.welvoto.lastlimit.R;

public class TextField extends Item {
	/**
	 * EMAILADDR gets no special handling; it behaves like plain text.
	 */
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;

	/**
	 * volatile because the watcher writes it on the UI thread while getString reads it on any
	 * thread.
	 */
	private volatile String text;
	private final int maxSize;
	private final int constraints;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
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

	View createView(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_field_layout, parent, false);
		EditText e = (EditText) v.findViewById(R.id.tflText);
		e.setInputType(constraints == NUMERIC ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
		e.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Filters are set once here; maxSize and constraints are final, so they never change.
		setFilters(e, constraints, maxSize);
		e.addTextChangedListener(new Watcher() {
			public void afterTextChanged(Editable s) {
				text = s.toString();
			}
		});
		e.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView tv, int actionId, KeyEvent ev) {
				// The form is read once, so the null check and the event use the same value.
				final Form f = form;
				if (actionId == EditorInfo.IME_ACTION_DONE && f != null) {
					Display.event(new Runnable() {
						public void run() {
							f.onDoneKeyboard();
						}
					});
				}
				// Returning false lets the default Done handling, such as hiding the keyboard, go
				// on.
				return false;
			}
		});
		return v;
	}

	void update() {
		((TextView) view.findViewById(R.id.tflLabel)).setText(label);
		setText((EditText) view.findViewById(R.id.tflText), text);
	}

	/** max length, and digits only for NUMERIC (also for text set by the program) */
	static void setFilters(EditText e, int constraints, int maxSize) {
		// Example: maxSize 5 cuts "123456" to "12345"; with NUMERIC, "1a2" becomes "12".
		InputFilter length = new InputFilter.LengthFilter(maxSize);
		e.setFilters(constraints == NUMERIC ? new InputFilter[] { length, DigitsKeyListener.getInstance() } : new InputFilter[] { length });
	}

	static void setText(EditText e, String text) {
		// Skips equal text, so a round trip of the user's own edit neither resets the cursor nor
		// fires the watcher again.
		if (!e.getText().toString().equals(text))
			e.setText(text);
	}

	/**
	 * Leaves only afterTextChanged to implement.
	 */
	static abstract class Watcher implements TextWatcher {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
