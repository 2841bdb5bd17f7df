/*
 * Runs MusicPlayer's redraws and seek steps on the handler's thread. Codes 3 and 4 repost
 * themselves while player.seeking stays true, so clearing that flag ends the loop at its next
 * step. A RemoteException is printed and also ends it.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

/**
 * The player's messages: 1 seek bar, 2 all controls, 3 and 4 one fast-forward or rewind step,
 * repeated every 300 ms while a long press lasts.
 */
class MusicPlayerHandler extends Handler {
    private final MusicPlayer player;

    MusicPlayerHandler(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    player.updateSeekBar();
                    break;
                case 2:
                    player.updateControls();
                    player.updateSeekBar();
                    break;
                case 3:
                    if (player.seeking) {
                        player.musicService.fastForward();
                        // Each step posts a fresh message, so sending 3 while a step is pending
                        // starts a second loop.
                        sendMessageDelayed(Message.obtain(this, 3), 300);
                    }
                    break;
                case 4:
                    if (player.seeking) {
                        player.musicService.rewind();
                        sendMessageDelayed(Message.obtain(this, 4), 300);
                    }
                    break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
