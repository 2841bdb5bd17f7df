/*
 * Overrides update so every service event is posted to NowPlayingList's handler, which reads the
 * now-playing index and refreshes that row. The null passed to the base class is never used, since
 * update is replaced.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.os.RemoteException;

/** Moves the mark to the playing row on every service event. */
class NowPlayingCallback extends ServiceCallbackImpl {
    private final NowPlayingList list;

    NowPlayingCallback(NowPlayingList list) {
        super(null);
        this.list = list;
    }

    @Override
    void update() {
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
}
