/*
 * Service connection for the main activity that ignores the connect callback and, on disconnect,
 * unbinds the activity's stored serviceConnection.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {
    final Main activity;

    MainServiceConnection(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Unbinds whatever the activity's field holds, not necessarily this object.
        activity.unbindService(activity.serviceConnection);
    }
}
