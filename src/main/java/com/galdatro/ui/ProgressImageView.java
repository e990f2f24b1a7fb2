/*
 * A frame holding an image view that fills it and a progress view centred above it, both made by
 * init in every constructor. setImageUrl passes the two views and the current scale type to
 * ImageLoaderHelper.
 */
package com.galdatro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.galdatro.network.ImageLoaderHelper;
import com.galdatro.ui.progress.CircularProgressBar;

/**
 * An image filling the view, with a centred progress view shown while setImageUrl loads it.
 */
public class ProgressImageView extends FrameLayout {
	private ImageView imageView;
	private View progressView;
	/**
	 * Kept so each load gets the same scale type as the image view.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	public ProgressImageView(Context context) {
		super(context);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		imageView = new AppCompatImageView(getContext());
		imageView.setScaleType(scaleType);
		// The image is added first, so the progress view added after it draws on top.
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressView = new CircularProgressBar(getContext());
		// Starts hidden; this class only hands it to the loader in setImageUrl.
		progressView.setVisibility(GONE);
		addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		imageView.setScaleType(scaleType);
	}

	public void setImageUrl(String url) {
		new ImageLoaderHelper(getContext(), false, true).load(imageView, progressView, url, scaleType);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A subclass may change the height after measuring (AspectRatioProgressImageView), so the
		// image is measured again to fill the final box.
		imageView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		// FrameLayout lays children out from their measured sizes, so the measure above has to
		// come first.
		super.onLayout(changed, left, top, right, bottom);
	}
}
