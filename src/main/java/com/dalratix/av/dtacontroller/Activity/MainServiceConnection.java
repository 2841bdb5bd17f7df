package com.dalratix.av.dtacontroller.Activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {
    final Main activity;

    MainServiceConnection(Main paramMain) {
        activity = paramMain;
    }

    @Override
    public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
    }

    /**
     * On disconnect the activity unbinds its own stored connection; connecting does nothing here.
     */
    @Override
    public void onServiceDisconnected(ComponentName paramComponentName) {
        activity.unbindService(activity.serviceConnection);
    }
}
