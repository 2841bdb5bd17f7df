/*
 * MusicService records its MediaPlayer's state here, and PlayerBinder checks it before asking for
 * a duration.
 */
package com.dalratix.av.dtacontroller.player.service;

/** MediaPlayer states as MusicService tracks them. */
enum PlaybackState {
    IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETE, ERROR
}
