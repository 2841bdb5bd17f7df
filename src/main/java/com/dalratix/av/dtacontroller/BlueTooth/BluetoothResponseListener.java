/*
 * Declares an empty listener interface with no methods to implement.
 */
package com.dalratix.av.dtacontroller.BlueTooth;

public interface BluetoothResponseListener
{
}
