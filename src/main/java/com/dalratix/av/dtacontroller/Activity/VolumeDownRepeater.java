package com.dalratix.av.dtacontroller.Activity;

import app.device.connection.RemoteKey;

class VolumeDownRepeater implements Runnable {
    final Music music;

    VolumeDownRepeater(Music music) {
        this.music = music;
    }

    @Override
    public void run() {
        music.controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_VOLUME_DOWN);
        // Reposts itself every 200 ms, so volume keeps falling until volumeDownRepeater is removed
        // from the handler.
        music.getHandler().postDelayed(music.volumeDownRepeater, 200L);
    }
}
