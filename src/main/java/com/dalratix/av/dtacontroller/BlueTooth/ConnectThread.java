/*
 * Opens the RFCOMM socket for BluetoothConnection on its own thread. The constructor only creates
 * the socket. run may first sleep so that 5000 ms pass after an A2DP connect recorded through
 * A2dpStateChangeReceiver, then calls connect and, if that throws, tries a fallback socket. On
 * failure it closes the socket and reports through BluetoothConnection.connectionFailed; on
 * success it hands the socket to BluetoothConnection.connected.
 */
package com.dalratix.av.dtacontroller.BlueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.media.AudioManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
class ConnectThread extends Thread
{
    final BluetoothConnection service;

    private BluetoothSocket socket;
    private final BluetoothDevice device;
    private String socketType;

    public void run()
    {
        setName("ConnectThread" + socketType);

        // Discovery is stopped first so that a running scan does not compete with the connection
        // attempt.
        service.adapter.cancelDiscovery();

        AudioManager audio = (AudioManager) service.context.getSystemService(Context.AUDIO_SERVICE);
        audio.getDevices(AudioManager.GET_DEVICES_INPUTS);
        final int max = 1;
        // The loop runs at most once; break and continue both just leave it, so it acts as a block
        // that can be exited early to skip the wait.
        for (int i = 0; i < max; i++)
        {
            // No wait when there are no audio input devices and no A2DP connection is recorded.
            if (audio.getDevices(AudioManager.GET_DEVICES_INPUTS).length <= 0
                    && !A2dpStateChangeReceiver.isConnected(service.context))
            {
                break;
            }

            // No wait when the recorded connect is more than 5000 ms old.
            if (A2dpStateChangeReceiver.isConnectionExpired(service.context))
            {
                break;
            }

            try
            {
                // wait until 5 seconds have passed since the A2DP connection was made
                long time = service.context.getSharedPreferences("file_connection_a2dp", Context.MODE_PRIVATE)
                        .getLong("key_connected_time", -1);
                // With no stored time the full 5000 ms is waited; otherwise the wait is 5000 minus
                // the elapsed time, with elapsed capped at 5000 so the wait is not negative.
                // Example: a connect 1200 ms ago gives a sleep of 3800 ms.
                if (time == -1)
                {
                    time = 0;
                }
                else
                {
                    time = System.currentTimeMillis() - time;
                    if (time > 5000)
                    {
                        time = 5000;
                    }
                }
                time = 5000 - time;

                // A fresh connect time is stored before sleeping, so a later attempt measures its
                // 5000 ms from this one.
                A2dpStateChangeReceiver.saveConnectionState(service.context, System.currentTimeMillis(), true);
                Thread.sleep(time);
            }
            catch (InterruptedException e)
            {
                // An interrupt cuts the wait short, and the connect still goes ahead.
                e.printStackTrace();
                continue;
            }
            break;
        }
        boolean connectionException = false;

        try
        {
            // If the constructor could not create a socket, socket is null and the resulting
            // exception is caught here as well, so the fallback still runs.
            socket.connect();
        }
        catch (Exception e)
        {
            connectionException = true;
            String message = "ConnectThread connect fail:" + e;
            try
            {
                // Fallback: closes the first socket and builds an insecure one on RFCOMM channel 1
                // by reflection. Any failure here leaves connectionException set.
                Method m = device.getClass().getMethod(
                        "createInsecureRfcommSocket", new Class[]{int.class});
                // Closes the constructor's socket before the field is replaced.
                cancel();
                socket = (BluetoothSocket) m.invoke(device, 1);
                socket.connect();
                connectionException = false;
            }
            catch (NoSuchMethodException retryError)
            {
                String retryMessage = "ConnectThread connect fail: retry fail" + retryError;
            }
            catch (IllegalArgumentException retryError)
            {
                String retryMessage = "ConnectThread connect fail: retry fail" + retryError;
            }
            catch (IllegalAccessException retryError)
            {
                String retryMessage = "ConnectThread connect fail: retry fail" + retryError;
            }
            catch (InvocationTargetException retryError)
            {
                String retryMessage = "ConnectThread connect fail: retry fail" + retryError;
            }
            catch (IOException retryError)
            {
                String retryMessage = "ConnectThread connect fail: retry fail" + retryError;
            }
        }
        // Reached only when the fallback also failed; the latest socket is closed, and
        // connectionFailed moves the connection to state 1.
        if (connectionException)
        {
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException e)
            {
                String message = "unable to close() " + socketType +
                        " socket during connection failure" + e;
            }
            BluetoothConnection.connectionFailed(service);
            return;
        }

        // connectThread is cleared under the connection's lock so that connected does not cancel
        // this thread and close the socket it is about to receive.
        synchronized (service)
        {
            service.connectThread = null;
        }

        service.connected(socket, device, socketType);
    }

    /**
     * No connection is made until run; if creation throws, socket stays null.
     */
    public ConnectThread(BluetoothConnection bluetoothConnection, BluetoothDevice device, boolean secure)
    {
        service = bluetoothConnection;
        BluetoothSocket tmp = null;
        this.device = device;
        socketType = secure ? "Secure" : "Insecure";
        try
        {
            if (!secure)
            {
                tmp = device.createInsecureRfcommSocketToServiceRecord(BluetoothConnection.INSECURE_UUID);
            }
            else
            {
                tmp = device.createRfcommSocketToServiceRecord(BluetoothConnection.SECURE_UUID);
            }
        }
        catch (IOException e)
        {
            String message = "Socket Type: " + socketType + "create() failed" + e;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        socket = tmp;
    }

    /**
     * Closing the socket is how BluetoothConnection aborts an attempt; run also calls this before
     * the fallback socket replaces the first one.
     */
    public void cancel()
    {
        try
        {
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
            String message = "close() of connect " + socketType + " socket failed" + e;
        }
    }
}
