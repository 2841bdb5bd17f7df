/*
 * Maps flings on the album art to MusicPlayer track changes.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A fling to the left on the album art skips to the next song, to the right goes back. */
class AlbumArtGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final MusicPlayer player;

    AlbumArtGestureListener(MusicPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Reporting the down event as handled keeps the touch listener receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only horizontal speed decides, so a mostly vertical fling also changes track, and a
        // speed of exactly 0 counts as rightward.
        if (velocityX < 0) {
            player.skipNext();
        } else {
            player.rewindOrPrevious();
        }
        return true;
    }
}
