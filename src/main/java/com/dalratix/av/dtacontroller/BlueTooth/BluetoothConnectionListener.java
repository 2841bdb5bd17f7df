package com.dalratix.av.dtacontroller.BlueTooth;

/**
 * onStateChanged carries no state value with it.
 */
public interface BluetoothConnectionListener
{
    void onStateChanged();
}
