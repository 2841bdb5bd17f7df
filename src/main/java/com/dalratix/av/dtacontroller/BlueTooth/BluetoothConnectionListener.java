package com.dalratix.av.dtacontroller.BlueTooth;

/**
 * onConnected carries no state value with it.
 */
public interface BluetoothConnectionListener
{
    void onConnected();
}
