/*
 * Stores the bound IMusicService on MusicList when the connection comes up and clears it when the
 * service is lost, so MusicList code must allow musicService to be null. The cast requires the
 * binder itself to implement IMusicService.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalratix.av.dtacontroller.player.service.IMusicService;

/** Keeps the service that the list's songs are queued on. */
class MusicServiceConnection implements ServiceConnection {
    private final MusicList list;

    MusicServiceConnection(MusicList list) {
        this.list = list;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        list.musicService = (IMusicService) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        list.musicService = null;
    }
}
