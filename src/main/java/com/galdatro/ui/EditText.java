package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.galdatro.utils.UIHelper;

/**
 * Edit text in the app font; its text is kept as given, since the forms match it against
 * Latin-digit patterns.
 */
public class EditText extends AppCompatEditText {

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditText(Context context) {
		super(context);
		init();
	}

	private void init() {
		// In the layout editor the view keeps its default face. Unlike TextView, there is no
		// setText override here.
		if (isInEditMode()) return;

		setTypeface(UIHelper.getFace(getContext()));
	}
}
