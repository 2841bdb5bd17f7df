/*
 * Ends the alarm service's wait when the wait period runs out. The timer is cancelled, and the
 * alarm time and today's date are formatted only if a controller exists and is active. Then
 * waiting, DtaController's static discovering flag and the service itself are shut down, in that
 * order.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.text.format.DateFormat;

import app.device.connection.DtaController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

 /**
  * Like RetryTimeoutRunnable, but the text is built only while the controller exists and is active,
  * and it never disconnects. Waiting and discovery are always cleared and the service is always
  * stopped.
  */
 class WaitTimeoutRunnable implements Runnable
{
  final AlarmWatingService service;

  WaitTimeoutRunnable(AlarmWatingService service)
  {
    this.service = service;
  }

  @Override
  public void run()
  {
    // Cancelled first so the countdown posts no further updates while this runs; both cancels are
    // skipped when timer is null.
    if (this.service.timer != null)
      this.service.timer.cancel();
    // The null test comes first, so getState is never called on a missing controller.
    if ((this.service.controller != null) && (this.service.controller.getState().active))
    {
      Calendar calendar = Calendar.getInstance();
      int hour = this.service.alarmHour;
      StringBuffer timeBuffer = new StringBuffer();
      // In 12-hour mode 13 to 23 become 1 to 11. 12 and 0 are kept as they are.
      timeBuffer.append(!DateFormat.is24HourFormat(this.service.getBaseContext()) && hour > 12 ? hour - 12 : hour);
      timeBuffer.append(":");
      if (this.service.alarmMinute < 10)
        timeBuffer.append("0");
      // Example: hour 19 and minute 5 give "7:05" in 12-hour mode and "19:05" in 24-hour mode.
      StringBuffer timeText = timeBuffer.append(this.service.alarmMinute);
      String language = "Language" + Locale.getDefault();
      String dateText;
      StringBuilder builder;
      // The alarm text is built here but not shown
      if (!DateFormat.is24HourFormat(this.service.getBaseContext()))
      {
        if (!Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE))
        {
          // The a field adds the AM/PM marker, e.g. "Mar 5, PM " in an English locale.
          dateText = new SimpleDateFormat("MMM d, a ", Locale.getDefault()).format(calendar.getTime());
          builder = new StringBuilder();
        }
        else
        {
          dateText = new SimpleDateFormat("MMMMd日 a ", Locale.getDefault()).format(calendar.getTime());
          builder = new StringBuilder();
        }
      }
      else if (!Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE))
      {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, ", Locale.getDefault());
        dateText = format.format(calendar.getTime());
        builder = new StringBuilder();
      }
      else
      {
        SimpleDateFormat format = new SimpleDateFormat("MMMMd日 ", Locale.getDefault());
        dateText = format.format(calendar.getTime());
        builder = new StringBuilder();
      }
      // Date comes first, then time, e.g. "Mar 5, 19:05" with a 24-hour clock.
      builder.append(dateText).append((Object) timeText).toString();
    }
    // These steps run whether or not the controller was active.
    this.service.waiting = false;
    // Static, so this clears discovery for every user of DtaController.
    DtaController.discovering = false;
    // Cancelled again right before the service stops.
    if (this.service.timer != null)
      this.service.timer.cancel();
    this.service.stopAlarmService();
  }
}
