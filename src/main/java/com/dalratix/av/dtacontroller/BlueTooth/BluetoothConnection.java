/*
 * Manages one RFCOMM link to a Bluetooth device through two worker threads. connect starts a
 * ConnectThread, which on success calls connected to hand its socket to a new ConnectedThread;
 * when either thread fails, it ends in stop through connectionFailed or connectionLost. State
 * changes go through synchronized methods on this object, and ConnectThread locks the same object
 * when it clears connectThread. Everything reaches the handler as messages: 4 carries the device
 * name, 5 a toast text, and the worker threads post 2 and 3 for bytes read and written.
 */
package com.dalratix.av.dtacontroller.BlueTooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

/**
 * Holds at most one connecting thread and one connected thread. State values: 0 after reset, 1
 * stopped, 2 connecting, 3 connected. Every change is posted to the handler as message 1 with the
 * state in arg1.
 */
public class BluetoothConnection
{
    ConnectThread connectThread;
    private ConnectedThread connectedThread;
    Context context;
    Handler handler;
    private int state;
    final BluetoothAdapter adapter;
    static final UUID SECURE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    static final UUID INSECURE_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Posts message 5 with its text under the key "toast", then stop moves the state to 1;
     * ConnectThread calls this when both of its connect attempts fail.
     */
    static void connectionFailed(BluetoothConnection bluetoothConnection)
    {
        Message msg = bluetoothConnection.handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        bluetoothConnection.handler.sendMessage(msg);

        bluetoothConnection.stop();
    }

    /**
     * Same steps as connectionFailed with another text; ConnectedThread calls it when a read
     * throws.
     */
    static void connectionLost(BluetoothConnection bluetoothConnection)
    {
        Message msg = bluetoothConnection.handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        bluetoothConnection.handler.sendMessage(msg);

        bluetoothConnection.stop();
    }

    public BluetoothConnection(Context context, Handler handler)
    {
        adapter = BluetoothAdapter.getDefaultAdapter();

        // The initial 0 is set directly, so the constructor posts no state message.
        state = 0;
        this.context = context;
        this.handler = handler;
    }

    private synchronized void setState(int state)
    {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized void connect(BluetoothDevice device)
    {
        String s = "connect to: " + device;
        // A pending attempt is cancelled only while the state is 2, but any connected link is
        // always dropped; the new ConnectThread gets secure false and so an insecure socket. State
        // 2 is posted after start, so the thread may already be running.
        if (state == 2 && connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new ConnectThread(this, device, false);
        connectThread.start();
        setState(2);
    }

    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, String socketType)
    {
        // ConnectThread clears connectThread before calling this method, so this cancel cannot
        // close the socket being handed over; it only closes some other pending attempt.
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectedThread = new ConnectedThread(this, socket, socketType);
        connectedThread.start();

        // The device name message is sent before the state 3 message.
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(3);
    }

    public synchronized int getState()
    {
        return state;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Same teardown as stop, but the state ends at 0 instead of 1.
     */
    public synchronized void reset()
    {
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(0);
    }

    public synchronized void stop()
    {
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(1);
    }

    public void write(byte[] out)
    {
        ConnectedThread thread;
        // Writes are dropped silently unless the state is 3; the thread is fetched under the lock
        // but written to outside it, so a blocking write does not hold up connect, stop or
        // getState.
        synchronized (this)
        {
            if (state != 3)
            {
                return;
            }

            thread = connectedThread;
        }
        thread.write(out);
    }
}
