/*
 * Checkbox that, outside the layout editor preview, sets the typeface from UIHelper.getEnFace and,
 * unlike CheckBox in this package, leaves its text unchanged.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.galdatro.utils.UIHelper;

public class EnCheckBox extends AppCompatCheckBox {

	public EnCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EnCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EnCheckBox(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (isInEditMode()) return;

		setTypeface(UIHelper.getEnFace(getContext()));
	}
}
