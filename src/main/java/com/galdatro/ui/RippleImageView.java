package com.galdatro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image button that shows a touch ripple in the colour given to setRippleColor.
 */
public class RippleImageView extends AppCompatImageView {

	public RippleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleImageView(Context context) {
		super(context);
	}

	/**
	 * The ripple is drawn over the image, bounded by the view.
	 */
	public void setRippleColor(int color) {
		// The opaque white mask only bounds the ripple to the view; its colour is not drawn. Each
		// call replaces the previous foreground, and until the first call there is no ripple.
		setForeground(new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE)));
	}
}
