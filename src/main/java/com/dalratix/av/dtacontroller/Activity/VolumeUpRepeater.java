package com.dalratix.av.dtacontroller.Activity;

import app.device.connection.RemoteKey;

class VolumeUpRepeater implements Runnable {
    final Music music;

    VolumeUpRepeater(Music paramMusic) {
        music = paramMusic;
    }

    @Override
    public void run() {
        music.remoteController.sendKey(RemoteKey.DCP_RMC_KEY_VOLUME_UP);
        // Reposts itself every 200 ms, so volume keeps rising until volumeUpRunnable is removed.
        music.getHandler().postDelayed(music.volumeUpRunnable, 200L);
    }
}
