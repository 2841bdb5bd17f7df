/*
 * A TimerTask whose each tick posts a CountdownRunnable to the service handler, so the countdown
 * runs on that handler's thread, not the Timer thread.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import java.util.TimerTask;

 class CountdownTask extends TimerTask
  {
      final AlarmWatingService service;

      CountdownTask(AlarmWatingService service)
  {
	  this.service = service;
  }

    @Override
    public void run()
 {
	 service.handler.post(new CountdownRunnable(this));
   }
  }
