/*
 * Empty interface declaring no methods; implementing it only adds a type.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

public interface TimePickerMarker
{
}
