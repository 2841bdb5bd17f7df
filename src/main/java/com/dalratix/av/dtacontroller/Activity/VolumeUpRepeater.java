package com.dalratix.av.dtacontroller.Activity;

import app.device.connection.RemoteKey;

class VolumeUpRepeater implements Runnable {
    final Music music;

    VolumeUpRepeater(Music music) {
        this.music = music;
    }

    @Override
    public void run() {
        music.controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_VOLUME_UP);
        // Reposts itself every 200 ms, so volume keeps rising until volumeUpRepeater is removed.
        music.getHandler().postDelayed(music.volumeUpRepeater, 200L);
    }
}
