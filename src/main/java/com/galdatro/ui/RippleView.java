/*
 * A TextView, so labels get the app font and Persian digits; each constructor centres the text and
 * sets the ripple.
 */
package com.galdatro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Clickable text button: centred app-font text with a touch ripple drawn over its background.
 */
public class RippleView extends TextView {

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RippleView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		// The ripple is black at alpha 0x33; the opaque white mask keeps it inside the view's
		// bounds.
		setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, new ColorDrawable(Color.WHITE)));
	}
}
