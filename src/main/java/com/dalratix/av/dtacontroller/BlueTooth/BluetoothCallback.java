package com.dalratix.av.dtacontroller.BlueTooth;

/**
 * Receives a single string through onError.
 */
public interface BluetoothCallback
{
    void onError(String message);
}
