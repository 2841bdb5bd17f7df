/*
 * On connect it stores the service on MusicPlayer, registers the player's callback and queues a
 * full redraw; on loss it only clears the reference.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.dalratix.av.dtacontroller.player.service.IMusicService;

/** Keeps the player's service, registers its callback and draws the controls. */
class ServiceConnectionImpl implements ServiceConnection {
    private final MusicPlayer player;

    ServiceConnectionImpl(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.musicService = (IMusicService) service;
        try {
            // serviceCallback must already exist when the connection comes up.
            player.musicService.registerCallback(player.serviceCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Sent even when registration failed, so the controls show the new service's state at
        // once.
        player.handler.sendMessage(Message.obtain(player.handler, 2));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player.musicService = null;
    }
}
