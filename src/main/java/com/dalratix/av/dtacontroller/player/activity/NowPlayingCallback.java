package com.dalratix.av.dtacontroller.player.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalratix.av.dtacontroller.player.service.IMusicServiceCallback;

/** Moves the mark to the playing row on every service event. */
class NowPlayingCallback extends Binder implements IMusicServiceCallback {
    private final NowPlayingList list;

    NowPlayingCallback(NowPlayingList list) {
        this.list = list;
    }

    private void update() {
        list.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (list.musicService != null) {
                        list.refreshRow(list.musicService.getNowPlayingIndex());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        update();
    }

    @Override
    public void onPlaybackCompleted(boolean isPlayNext) {
        update();
    }

    @Override
    public void onError() {
        update();
    }

    @Override
    public void onAlarmStarted() {
        update();
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
