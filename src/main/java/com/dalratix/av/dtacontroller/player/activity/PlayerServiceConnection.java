/*
 * Stores the bound IMusicService on PlayerSearch.service when the connection comes up and clears
 * it when the service is lost, so PlayerSearch must allow it to be null. The cast requires the
 * binder itself to implement IMusicService.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalratix.av.dtacontroller.player.service.IMusicService;

/** Keeps the service that a title hit plays on. */
class PlayerServiceConnection implements ServiceConnection {
    private final PlayerSearch search;

    PlayerServiceConnection(PlayerSearch search) {
        this.search = search;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        search.service = (IMusicService) service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        search.service = null;
    }
}
