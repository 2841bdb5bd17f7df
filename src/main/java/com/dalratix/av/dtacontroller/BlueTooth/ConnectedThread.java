/*
 * Owns a connected socket. run reads from it in a loop and posts each chunk to the connection's
 * handler as message 2, and write sends bytes and posts them as message 3. A read error reports
 * the lost connection through BluetoothConnection and stops it, which ends the thread.
 */
package com.dalratix.av.dtacontroller.BlueTooth;

import android.bluetooth.BluetoothSocket;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ConnectedThread extends Thread
{
    final BluetoothConnection service;

    private final InputStream inputStream;
    private final BluetoothSocket socket;
    private final OutputStream outputStream;

    public ConnectedThread(BluetoothConnection bluetoothConnection, BluetoothSocket socket, String socketType)
    {
        service = bluetoothConnection;
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try
        {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        }
        catch (IOException e)
        {
            String message = "temp sockets not created" + e;
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    public void run()
    {
        do
        {
            // Each read gets a new buffer because the posted message keeps a reference to it, and
            // the handler may still use it after the next read begins.
            byte[] buff = new byte[256];
            try
            {
                // arg1 carries the byte count, at most 256, and the rest of buff stays zero; at
                // end of stream, read returns -1 and that value is posted as it is.
                int len = inputStream.read(buff, 0, 256);
                Message msg = service.handler.obtainMessage(2, len, -1, buff);
                msg.sendToTarget();
            }
            catch (IOException e)
            {
                String message = "disconnected " + e;
                BluetoothConnection.connectionLost(service);
                service.stop();
                return;
            }
        }
        while (true);
    }

    public void write(byte[] bytes)
    {
        try
        {
            outputStream.write(bytes);
            // The posted array is the caller's own array, not a copy.
            service.handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
        }
        catch (IOException e)
        {
            String message = "Exception during write" + e;
        }
    }

    /**
     * Closing the socket makes a blocked read in run throw, so run leaves through its error path.
     */
    public void cancel()
    {
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            String message = "close() of connect socket failed" + e;
        }
    }
}
