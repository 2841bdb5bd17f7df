/*
 * Runs one tick of the service's minute countdown on its handler. It lowers waitMinutes by one
 * without going below zero and shows the remaining minutes under the alarm-wait label. When zero
 * is reached, it stops the service timer.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import com.dalratix.av.dtacontroller.R;

import java.util.Locale;

 class CountdownRunnable
  implements Runnable
{

    final CountdownTask task;

    CountdownRunnable(CountdownTask task)
    {
       this.task = task;
    }

    @Override
    public void run()
 {
	 // Clamping keeps a tick that runs after zero from showing a negative count.
	 task.service.waitMinutes = task.service.waitMinutes - 1;
   if (task.service.waitMinutes < 0)
	   task.service.waitMinutes = 0;
   // Language codes are compared, so any Chinese locale takes this branch. There text_in precedes
   // only a count of 1; elsewhere it precedes counts other than 1, so 3 shows text_in, 3,
   // text_minutes.
   if (Locale.CHINESE.toString().equals(Locale.getDefault().getLanguage()))
   {
     if (task.service.waitMinutes == 1)
       task.service.setTimeText(task.service.getString(R.string.text_alarm_wait), task.service.getString(R.string.text_in) + task.service.waitMinutes + task.service.getString(R.string.text_minute), true);
     else
       task.service.setTimeText(task.service.getString(R.string.text_alarm_wait), new StringBuilder("").append(task.service.waitMinutes).append(task.service.getString(R.string.text_minutes)).toString(), true);
   }
   else if (task.service.waitMinutes == 1)
     task.service.setTimeText(task.service.getString(R.string.text_alarm_wait), new StringBuilder("").append(task.service.waitMinutes).append(task.service.getString(R.string.text_minute)).toString(), true);
   else
     task.service.setTimeText(task.service.getString(R.string.text_alarm_wait), new StringBuilder().append(task.service.getString(R.string.text_in)).append(task.service.waitMinutes).append(task.service.getString(R.string.text_minutes)).toString(), true);
   // Cancelling the timer stops further ticks, so the count stays at zero.
   if (task.service.waitMinutes == 0)
     task.service.timer.cancel();
   }

}
