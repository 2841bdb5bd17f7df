/*
 * Forwards every album-art touch to MusicPlayer's gestureDetector and returns its answer, so the
 * view consumes only the events the detector reports as handled.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.view.MotionEvent;
import android.view.View;

/** Hands touches on the album art to the player's gesture detector. */
class AlbumArtTouchListener implements View.OnTouchListener {
    private final MusicPlayer player;

    AlbumArtTouchListener(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return player.gestureDetector.onTouchEvent(event);
    }
}
