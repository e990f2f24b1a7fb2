/*
 * Image view whose measured height always follows its measured width times a ratio, 3:4 by
 * default, so the height the parent asks for is overridden.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {

	private double ratio = 3.0 / 4.0;

	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		// The cast truncates: a width of 401 at 0.75 gives 300.75, so the height is 300.
		setMeasuredDimension(width, (int)(width * ratio));
	}

	public double getRatio() {
		return ratio;
	}

	/**
	 * Only stores the value; it takes effect at the next measure pass.
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
}
