/*
 * Radio-button list item for a Form. The program appends strings and sets the selection from any
 * thread, and each change queues update() on the UI thread through changed(). createView builds
 * the radio group and copies the user's taps back into selected. update() rebuilds the buttons
 * only when their count differs from the strings, then checks the button for selected. Button ids
 * are index + 1, so id 0 never marks a string.
 */
package javax.microedition.lcdui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvoto.lastlimit.R;

import java.util.Vector;

/** EXCLUSIVE choice: radio buttons, one always selected */
public class ChoiceGroup extends Item implements Choice {
	/**
	 * Guarded by its own lock, because append runs off the UI thread while update() copies the
	 * list on it.
	 */
	private final Vector strings = new Vector();
	/**
	 * Stays -1 while there are no strings; the first append moves it to 0.
	 */
	private volatile int selected = -1;

	/**
	 * choiceType is not stored, so every group behaves as EXCLUSIVE.
	 */
	public ChoiceGroup(String label, int choiceType) {
		super(label);
	}

	public int append(String s, Image img) {
		int i;
		synchronized (strings) {
			strings.addElement(s);
			i = strings.size() - 1;
		}
		if (selected < 0)
			selected = 0;
		changed();
		return i;
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setSelectedFlags(boolean[] flags) {
		int sel = 0;
		// The first set flag wins, and flags beyond the strings are ignored. Example: {false,
		// true, true} selects 1, and all-false selects 0.
		for (int i = 0; i < strings.size() && i < flags.length; i++) {
			if (flags[i]) {
				sel = i;
				break;
			}
		}
		// An empty group keeps -1, whatever the flags say.
		selected = strings.size() > 0 ? sel : -1;
		changed();
	}

	View createView(ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_group_layout, parent, false);
		((RadioGroup) v.findViewById(R.id.cglGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignores the -1 that clearCheck() in update() reports, so a rebuild doesn't lose
				// the selection.
				if (checkedId > 0)
					selected = checkedId - 1;
			}
		});
		return v;
	}

	void update() {
		((TextView) view.findViewById(R.id.cglLabel)).setText(label);
		RadioGroup group = (RadioGroup) view.findViewById(R.id.cglGroup);
		Object[] ss;
		synchronized (strings) {
			ss = strings.toArray();
		}
		int sel = selected;
		// Comparing counts is enough here, since strings are only ever appended.
		if (group.getChildCount() != ss.length) {
			group.clearCheck();
			group.removeAllViews();
			for (int i = 0; i < ss.length; i++) {
				RadioButton b = new RadioButton(group.getContext());
				b.setId(i + 1);
				b.setText((String) ss[i]);
				group.addView(b);
			}
		}
		// Checks only when the button differs, so the listener isn't fired needlessly. Example:
		// selected 2 checks id 3.
		if (sel >= 0 && group.getCheckedRadioButtonId() != sel + 1)
			group.check(sel + 1);
	}
}
