/*
 * Runs MusicList.makePlayQueue with the given cursor and position off the main thread. Back on the
 * main thread it starts playback at queue index 0 and finishes the activity. The stop check comes
 * only after the queue is built, so a stopped screen still gets a queue, just no playback or
 * finish.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;

/**
 * Queues the list's songs from the tapped one off the main thread, then plays them and goes back
 * to the player, unless the screen has been stopped meanwhile.
 */
class LoadTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;
    private final StopStatus status;
    private final MusicList list;
    private final Cursor cursor;
    private final int position;

    LoadTask(Activity activity, StopStatus status, MusicList list, Cursor cursor, int position) {
        this.activity = activity;
        this.status = status;
        this.list = list;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... params) {
        list.makePlayQueue(cursor, position);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (status.isStopped()) {
            return;
        }
        // With no service bound nothing plays, yet the activity still finishes.
        if (list.musicService != null) {
            try {
                list.musicService.play(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activity.finish();
    }
}
