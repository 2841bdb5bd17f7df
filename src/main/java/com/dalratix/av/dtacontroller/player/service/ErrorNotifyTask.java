/*
 * A Runnable that shows a short toast with the play-error text on the service's context. It keeps
 * that toast in the service's mToast field.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.widget.Toast;

import com.dalratix.av.dtacontroller.R;

/** Tells the user that a song could not be played. */
class ErrorNotifyTask implements Runnable {
    private final MusicService service;

    ErrorNotifyTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.mToast = Toast.makeText(service, R.string.text_play_error, Toast.LENGTH_SHORT);
        service.mToast.show();
    }
}
