/*
 * Scales its image to fill the view without distortion and crops the part that does not fit,
 * keeping the bottom and left edges. setFrame recomputes the image matrix each time the view's
 * bounds are set, before passing the frame on.
 */
package com.dalratix.av.dtacontroller.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class BottomCropImageView extends AppCompatImageView
{
    public BottomCropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    protected boolean setFrame(int left, int top, int right, int bottom)
    {
        Matrix matrix = getImageMatrix();
        int viewWidth = right - left - getPaddingLeft() - getPaddingRight();
        int viewHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();
        float viewSize;
        float drawableSize;
        // Cross-multiplying compares aspect ratios. A relatively wider image is fitted to the view
        // height and loses its right part: 1000x500 in a 400x400 view gives scale 0.8 and source
        // (0, 0, 500, 500). A relatively taller image is fitted to the width: 500x1000 gives
        // source (0, 500, 500, 1000), the bottom half.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth)
        {
            viewSize = viewHeight;
            drawableSize = drawableHeight;
        }
        else
        {
            viewSize = viewWidth;
            drawableSize = drawableWidth;
        }
        // crop from the bottom of the image so that its lower edge stays visible, and a wider
        // image from the right, so that both sides scale alike
        float srcTop = drawableHeight - viewHeight / (viewSize / drawableSize);
        RectF srcRect = new RectF(0.0F, srcTop, viewWidth / (viewSize / drawableSize), drawableHeight);
        RectF dstRect = new RectF(0.0F, 0.0F, viewWidth, viewHeight);
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
        return super.setFrame(left, top, right, bottom);
    }
}
