/*
 * On connect it stores the service on NowPlayingList, registers the list's callback, starts the
 * loader only when the now-playing playlist exists, and marks the playing row. On loss it only
 * clears the reference. A RemoteException skips whatever steps remain.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.loader.app.LoaderManager;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.PlaylistUtils;
import com.dalratix.av.dtacontroller.player.service.IMusicService;

/** Keeps the service, registers the callback, loads the rows and marks the playing one. */
class NowPlayingConnection implements ServiceConnection {
    private final NowPlayingList list;

    NowPlayingConnection(NowPlayingList list) {
        this.list = list;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        list.musicService = (IMusicService) service;
        try {
            list.musicService.registerCallback(list.serviceCallback);
            // onCreateLoader returns null while the playlist is missing, which the loader refuses.
            if (PlaylistUtils.getPlaylistId(list, list.getString(R.string.text_nowplaying_listname)) != -1) {
                // initLoader reuses an existing loader with id 0 instead of restarting it.
                LoaderManager.getInstance(list).initLoader(0, null, list);
            }
            // Runs even when no loader was started.
            list.refreshRow(list.musicService.getNowPlayingIndex());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        list.musicService = null;
    }
}
