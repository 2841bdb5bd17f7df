package com.dalratix.av.dtacontroller.BlueTooth;

/**
 * Receives a single string through onMessage.
 */
public interface BluetoothCallback
{
    void onMessage(String s);
}
