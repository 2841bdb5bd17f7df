/*
 * Draws one stroked wave from three quadratic segments through the four points given to setPoints;
 * each setPoints call triggers a redraw.
 */
package com.dalratix.av.dtacontroller.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DrawCurveView extends View
{
    private Paint paint;
    private Path path;
    private int x0 = 0;
    private int x1 = 0;
    private int x2 = 0;
    private int x3 = 0;
    private int y0 = 0;
    private int y1 = 0;
    private int y2 = 0;
    private int y3 = 0;

    @SuppressLint("NewApi")
    public DrawCurveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint = new Paint();
        path = new Path();
    }

    public void setPoints(int x0, int y0, int x1, int y1, int x2, int y2, int x3, int y3)
    {
        this.x0 = x0;
        this.y0 = y0;

        this.x1 = x1;
        this.y1 = y1;

        this.x2 = x2;
        this.y2 = y2;

        this.x3 = x3;
        this.y3 = y3;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Paint and path are reset on each draw so nothing carries over from the last frame; the
        // stroke is 5 dp (10 px at density 2), white at alpha 165.
        paint.reset();
        path.reset();

        paint.setColor(Color.argb(165, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
        paint.setAntiAlias(true);

        path.moveTo(x0, y0);
        // Each segment bends toward its point's height and ends at the vertical midpoint to the
        // next, found with integer division; the last segment returns to y0. Example: (0,100),
        // (100,20), (200,80), (300,40) give ends (100,50), (200,60) and (300,100).
        path.quadTo((x1 - x0) / 2 + x0, y1, x1, (y2 - y1) / 2 + y1);

        // moveTo repeats the previous end point, so each segment starts a new contour at the same
        // spot and the line reads as continuous.
        path.moveTo(x1, (y2 - y1) / 2 + y1);
        path.quadTo((x2 - x1) / 2 + x1, y2, x2, (y3 - y2) / 2 + y2);

        path.moveTo(x2, (y3 - y2) / 2 + y2);
        path.quadTo((x3 - x2) / 2 + x2, y3, x3, y0);

        canvas.drawPath(path, paint);
    }
}
