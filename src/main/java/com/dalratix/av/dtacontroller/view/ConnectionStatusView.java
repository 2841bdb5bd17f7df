/*
 * Draws a round status dot on the image view. First a filled disc, colored by connected, then a
 * ring on the same circle, white only when connected and state is 1 and gray otherwise.
 */
package com.dalratix.av.dtacontroller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dalratix.av.dtacontroller.R;

public class ConnectionStatusView extends AppCompatImageView
{
    private boolean connected = false;
    private int state = 1;
    Paint paint = new Paint();

    public ConnectionStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
        invalidate();
    }

    /**
     * This does not invalidate, unlike setConnected, so a new state shows at the next redraw.
     */
    public void setState(int state)
    {
        this.state = state;
    }

    protected void onDraw(Canvas canvas)
    {
        if (connected)
        {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.assert_color));
        }
        else
        {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_125));
        }
        paint.setStyle(Paint.Style.FILL);
        // The circle is centered, with a radius of half the height minus 2 px: a 40x40 view gets
        // center (20, 20) and radius 18. The radius uses the height only.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 2, paint);

        if (connected && state == 1)
        {
            paint.setColor(Color.WHITE);
        }
        else
        {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_80));
        }

        paint.setStrokeWidth(getResources().getDimension(R.dimen.stroke_speaker_icon));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 2, paint);
    }
}
