/*
 * Declares one no-argument reset() method for implementing classes to define.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

public abstract interface Resettable
{
  public abstract void reset();
}
