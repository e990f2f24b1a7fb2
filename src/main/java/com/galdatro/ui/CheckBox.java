/*
 * Checkbox that, outside the layout editor, applies the typeface from UIHelper.getFace and routes
 * every text it shows through StringHelper.toPersianNumber.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.galdatro.infrastructure.StringHelper;
import com.galdatro.utils.UIHelper;

public class CheckBox extends AppCompatCheckBox {

	public CheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CheckBox(Context context) {
		super(context);
		init();
	}

	private void init() {
		// isInEditMode is true in the IDE preview, where the default typeface and raw text are
		// kept.
		if (isInEditMode()) return;

		setTypeface(UIHelper.getFace(getContext()));
		setText(StringHelper.toPersianNumber(getText().toString()));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The caller's BufferType is ignored and the text is always stored as SPANNABLE.
		super.setText(StringHelper.toPersianNumber(text.toString()), BufferType.SPANNABLE);
	}
}
