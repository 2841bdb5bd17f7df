/*
 * Receives the music service's four events and turns each into message 2 on MusicPlayer's handler,
 * so controls and seek bar are redrawn on the handler's thread. Event arguments are ignored;
 * subclasses change the reaction by overriding update.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.dalratix.av.dtacontroller.player.service.IMusicServiceCallback;

/** Redraws the player's controls on every service event; NowPlayingList's callback redraws its list instead. */
class ServiceCallbackImpl extends Binder implements IMusicServiceCallback {
    private final MusicPlayer player;

    ServiceCallbackImpl(MusicPlayer player) {
        this.player = player;
    }

    void update() {
        // Each event queues its own redraw; bursts are not merged.
        player.handler.sendMessage(Message.obtain(player.handler, 2));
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
