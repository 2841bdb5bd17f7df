/*
 * Pauses the MusicService it was built with when audio focus is lost, whether for good or for a
 * while. Every other focus change leaves playback as it is, including a loss that allows ducking
 * and any focus gain.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.media.AudioManager;

/** Pauses playback when another app takes the audio focus. */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final MusicService service;

    AudioFocusListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            service.pause();
        }
    }
}
