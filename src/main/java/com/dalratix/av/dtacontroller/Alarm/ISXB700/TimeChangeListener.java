/*
 * Callback that ScrollTimePicker.notifyListener invokes with its committed hour and minute.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

public abstract interface TimeChangeListener
{
  public abstract void onTimeChanged(int hourOfDay, int minute);
}
