/*
 * Ends the alarm service's wait after a timeout. It formats the alarm's hour and minute under the
 * device's 12 or 24 hour setting and joins them to today's date, in a pattern chosen by that
 * setting and the default locale. It then resets the service's waiting flag and DtaController's
 * static discovering flag, closes the connection and stops the service.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.text.format.DateFormat;

import app.device.connection.DtaController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Ends the wait: cancels the countdown, clears waiting and discovery, disconnects and stops the
 * service. It requires service.controller to be set.
 */
class RetryTimeoutRunnable implements Runnable {
    final AlarmWatingService service;

    RetryTimeoutRunnable(AlarmWatingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Cancelled first so CountdownTask posts no further countdown updates while the service
        // stops.
        if (service.timer != null)
            service.timer.cancel();
        // Calendar.getInstance gives the current moment, so the date part is today's, not a date
        // taken from the alarm.
        Calendar calendar = Calendar.getInstance();
        int hour = service.alarmHour;
        StringBuffer timeBuffer = new StringBuffer();
        // In 12-hour mode 13 to 23 become 1 to 11. 12 stays 12 and 0 stays 0.
        timeBuffer.append(!DateFormat.is24HourFormat(service.getBaseContext()) && hour > 12 ? hour - 12 : hour);
        timeBuffer.append(":");
        // Pads the minute, so 6 and 7 give "6:07".
        if (service.alarmMinute < 10)
            timeBuffer.append("0");
        // append returns the same buffer, so timeText is timeBuffer, holding e.g. "19:05" in
        // 24-hour mode.
        StringBuffer timeText = timeBuffer.append(service.alarmMinute);
        String language = "Language" + Locale.getDefault();
        String dateText;
        StringBuilder builder;
        // The alarm text is built here but not shown
        if (!DateFormat.is24HourFormat(service.getBaseContext())) {
            // Japanese locales use the month-day pattern with 日. Others give text such as "Mar 5,
            // ".
            if (!Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE)) {
                dateText = new SimpleDateFormat("MMM d, a ", Locale.getDefault()).format(calendar.getTime());
                builder = new StringBuilder();
            } else {
                dateText = new SimpleDateFormat("MMMMd日 a ", Locale.getDefault()).format(calendar.getTime());
                builder = new StringBuilder();
            }
        } else if (!Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE)) {
            // 24-hour patterns leave out the AM/PM field.
            SimpleDateFormat format = new SimpleDateFormat("MMM d, ", Locale.getDefault());
            dateText = format.format(calendar.getTime());
            builder = new StringBuilder();
        } else {
            SimpleDateFormat format = new SimpleDateFormat("MMMMd日 ", Locale.getDefault());
            dateText = format.format(calendar.getTime());
            builder = new StringBuilder();
        }
        // Joins date then time, e.g. "Mar 5, PM 7:05" in 12-hour mode or "Mar 5, 19:05" in 24-hour
        // mode.
        builder.append(dateText).append((Object) timeText).toString();
        // Waiting and discovery are cleared before the disconnect and stop.
        service.waiting = false;
        // The flag is static on DtaController, so this clears it for every user of that class.
        DtaController.discovering = false;
        service.controller.disconnect(false);
        service.stopAlarmService();
    }
}
