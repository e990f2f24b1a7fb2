package com.galdatro.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picker over a list of texts; values are positions in the list given to
 * refreshByNewDisplayedValues.
 */
public class NumberPickerView extends NumberPicker {

	public NumberPickerView(Context context) {
		super(context);
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets the face of the picker's text field, the text shown while a value is edited.
	 */
	public void setContentTextTypeface(Typeface typeface) {
		// Only direct children are visited. Any TextView child matches, EditText included.
		for (int i = 0; i < getChildCount(); i++)
			if (getChildAt(i) instanceof android.widget.TextView)
				((android.widget.TextView) getChildAt(i)).setTypeface(typeface);
	}

	/**
	 * values must hold at least one text, since an empty array gives a max of -1, which
	 * NumberPicker rejects.
	 */
	public void refreshByNewDisplayedValues(String[] values) {
		// The old texts are cleared first: NumberPicker rejects a max value beyond the texts it
		// holds.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(values.length - 1);
		setDisplayedValues(values);
	}
}
