/*
 * Records in a private preferences file whether A2DP audio is connected and when that connection
 * was made, and reads those values back for other code. The broadcast handler writes the current
 * time and true on a connected state, and -1 and false on any other state. isConnected and
 * isConnectionExpired read the same two keys, and ConnectThread also reads the time directly to
 * decide how long to wait.
 */
package com.dalratix.av.dtacontroller.BlueTooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

public class A2dpStateChangeReceiver extends BroadcastReceiver
{
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            if (intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
            {
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    // A missing extra reads as 0, which is not STATE_CONNECTED, so it is stored as
                    // disconnected, the same as connecting, disconnecting and disconnected states.
                    int state = bundle.getInt(BluetoothA2dp.EXTRA_STATE);
                    switch (state)
                    {
                        case BluetoothA2dp.STATE_CONNECTED:
                            saveConnectionState(context, System.currentTimeMillis(), true);
                            break;

                        default:
                            saveConnectionState(context, -1, false);
                            break;
                    }
                }
            }
            else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED))
            {
            }
            else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
            {
            }
            else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
            }
        }
    }

    /**
     * Only more than 5000 ms since the stored connect time counts as expired; no stored time or -1
     * gives false. Example: stored 10000, now 15000 gives diff 5000 and false, while now 15001
     * gives true.
     */
    public static boolean isConnectionExpired(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "file_connection_a2dp", Context.MODE_PRIVATE);
        long time = prefs.getLong("key_connected_time", -1);
        if (time == -1) return false;

        long currentTime = System.currentTimeMillis();
        long diff = currentTime - time;

        if (diff > 5000) return true;
        return false;
    }

    public static boolean isConnected(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "file_connection_a2dp", Context.MODE_PRIVATE);
        return prefs.getBoolean("key_connected_boolean", false);
    }

    /**
     * Both keys go through one editor and one commit, so readers see the time and the flag change
     * together; commit writes before returning.
     */
    public static void saveConnectionState(Context context, long time, boolean state)
    {
        SharedPreferences prefs = context.getSharedPreferences(
                "file_connection_a2dp", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("key_connected_time", time);
        edit.putBoolean("key_connected_boolean", state);
        edit.commit();
    }
}
