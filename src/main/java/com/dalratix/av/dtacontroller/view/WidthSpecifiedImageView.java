package com.dalratix.av.dtacontroller.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that keeps the measured width and derives its height from the
 * drawable's aspect ratio.
 * 
 */
public class WidthSpecifiedImageView extends AppCompatImageView {
	public WidthSpecifiedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretching is fine here because onMeasure keeps the drawable's aspect ratio.
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// calculate the height based on the fixed width
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, width 600 with a 200x100 drawable gives height 300.
		int drawableHeight = d.getIntrinsicHeight();
		setMeasuredDimension(width, MeasureSpec.getSize(widthMeasureSpec)
				* drawableHeight / d.getIntrinsicWidth());
	}
}
