package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galdatro.infrastructure.StringHelper;
import com.galdatro.utils.UIHelper;

/**
 * Text view in the app font with digits converted by StringHelper.toPersianNumber.
 */
public class TextView extends AppCompatTextView {

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextView(Context context) {
		super(context);
		init();
	}

	private void init() {
		if (isInEditMode()) return;

		setTypeface(UIHelper.getFace(getContext()));
		setText(getText());
	}

	/**
	 * setText(int) and the other overloads end up here. This also runs during the super
	 * constructor and in the layout editor, so every text shown is converted.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Converting goes through toString, so spans in the text are dropped.
		super.setText(text == null ? null : StringHelper.toPersianNumber(text.toString()), type);
	}
}
