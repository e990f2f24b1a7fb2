/*
 * Sizes a ProgressImageView the same way: after the parent measures it, the height is reset to the
 * width times the ratio, and the resulting pair is logged on each pass.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.galdatro.utils.LogHelper;

/**
 * Change view size on fly with ratio
 */
public class AspectRatioProgressImageView extends ProgressImageView {

	private double ratio = 3.0 / 4.0;

	public AspectRatioProgressImageView(Context context) {
		super(context);
	}

	public AspectRatioProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		// Truncated toward zero; with the default 0.75, a width of 1080 gives 810.
		int height = (int)(width * ratio);

		LogHelper.d(width + "," + height + "," +ratio);
		setMeasuredDimension(width, height);
	}

	public double getRatio() {
		return ratio;
	}

	/**
	 * Stored without requesting a layout, so it applies when the view is next measured.
	 */
	public void setRatio(double ratio) {
		this.ratio = ratio;
	}
}
