/*
 * Shows the current hour and minute as four separate digit views, plus a colon and an AM/PM label,
 * inflated from a layout and drawn in one asset font. refreshClock fills in the digits from the
 * system clock and the 12/24-hour setting, and returns the delay until the next minute.
 * startUpdates posts the ticker runnable to the handler and stopUpdates removes it; running
 * records which of the two was called last.
 */
package com.dalratix.av.dtacontroller.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import java.util.Calendar;

public class ClockView extends FrameLayout
{
    private TextView ampm;
    Handler handler = new Handler();
    private TextView hourOnes;
    private TextView hourTens;
    private Context context;
    private Calendar calendar;
    private LayoutInflater inflater;
    private LinearLayout clockLayout;
    private TextView minuteOnes;
    private TextView minuteTens;
    private TextView colon;
    boolean running;
    Runnable ticker = new ClockTicker(this);

    public ClockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        this.inflater = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent, so the root's own layout parameters are not applied; it is
        // then added as a child of this frame.
        this.clockLayout = ((LinearLayout) this.inflater.inflate(R.layout.clock_view, null));
        addView(this.clockLayout);
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(),
                "font/SourceSansPro-ExtraLight.ttf");
        this.hourTens = ((TextView) this.clockLayout.findViewById(R.id.text_clock1));
        this.hourOnes = ((TextView) this.clockLayout.findViewById(R.id.text_clock2));
        this.minuteTens = ((TextView) this.clockLayout.findViewById(R.id.text_clock3));
        this.minuteOnes = ((TextView) this.clockLayout.findViewById(R.id.text_clock4));
        this.colon = ((TextView) this.clockLayout.findViewById(R.id.text_clock_colon));
        this.ampm = ((TextView) this.clockLayout.findViewById(R.id.text_clock_ampm));
        // The one Typeface is applied to all six text views.
        this.hourTens.setTypeface(typeface);
        this.hourOnes.setTypeface(typeface);
        this.minuteTens.setTypeface(typeface);
        this.minuteOnes.setTypeface(typeface);
        this.colon.setTypeface(typeface);
        this.ampm.setTypeface(typeface);
    }

    // Updates the displayed time and returns the milliseconds until the next full minute.
    static long refreshClock(ClockView clockView)
    {
        // A new Calendar on each call, so every refresh reads the current time.
        clockView.calendar = Calendar.getInstance();
        int hour;
        String ampmText;
        // In 24-hour mode hours run 0 to 23 and the AM/PM label is blanked; in 12-hour mode HOUR
        // runs 0 to 11, and 0 is shown as 12, so both midnight and noon read 12.
        if (DateFormat.is24HourFormat(clockView.context))
        {
            hour = clockView.calendar.get(Calendar.HOUR_OF_DAY);
            ampmText = "";
        }
        else
        {
            hour = clockView.calendar.get(Calendar.HOUR);
            if (hour == 0) hour = 12;
            if (clockView.calendar.get(Calendar.AM_PM) == Calendar.AM)
            {
                ampmText = "AM";
            }
            else
            {
                ampmText = "PM";
            }
        }
        clockView.ampm.setText(ampmText);
        int minute = clockView.calendar.get(Calendar.MINUTE);
        int second = clockView.calendar.get(Calendar.SECOND);
        // Each value is split into tens and ones. Example: 14:07:42 in 12-hour mode shows 0 2 : 0
        // 7 PM, and the method returns (60 - 42) * 1000 = 18000.
        if (hour < 10)
        {
            clockView.hourTens.setText("0");
            clockView.hourOnes.setText(String.valueOf(hour));
        }
        else
        {
            clockView.hourTens.setText(String.valueOf(hour / 10));
            clockView.hourOnes.setText(String.valueOf(hour % 10));
        }
        if (minute < 10)
        {
            clockView.minuteTens.setText("0");
            clockView.minuteOnes.setText(String.valueOf(minute));
        }
        else
        {
            clockView.minuteTens.setText(String.valueOf(minute / 10));
            clockView.minuteOnes.setText(String.valueOf(minute % 10));
        }
        // Milliseconds are not counted, so a delay computed at 42.7 s ends 0.7 s into the next
        // minute.
        return (60 - second) * 1000;
    }

    public void stopUpdates()
    {
        this.running = false;
        // Removing the ticker also cancels a post that has not run yet.
        this.handler.removeCallbacks(this.ticker);
    }

    public void startUpdates()
    {
        this.running = true;
        if (this.handler == null) this.handler = new Handler();
        // Posting rather than calling runs the first refresh as a later message on the handler's
        // thread.
        this.handler.post(this.ticker);
    }
}
