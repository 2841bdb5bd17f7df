/*
 * Declares the calls the player screens make on MusicService: repeat and shuffle modes, the
 * current track's texts and album art, transport controls, position and duration, loading a queue,
 * and callback registration. Every method declares RemoteException, so callers must handle it even
 * though the binder that implements this interface here is a local Binder.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.os.RemoteException;

import java.util.List;

/**
 * What the player screens ask of MusicService through its binder. Repeat: 1 off, 2 one song,
 * 3 all. Shuffle: 1 off, 2 on.
 */
public interface IMusicService {
    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    String getArtist() throws RemoteException;

    String getTitle() throws RemoteException;

    String getAlbum() throws RemoteException;

    String getAlbumArtPath() throws RemoteException;

    /** -1 while nothing is loaded. */
    int getNowPlayingIndex() throws RemoteException;

    void previous() throws RemoteException;

    void next() throws RemoteException;

    void seekTo(int ms) throws RemoteException;

    void fastForward() throws RemoteException;

    void rewind() throws RemoteException;

    /** True when playback started or starts once the track is prepared. */
    boolean togglePlayback() throws RemoteException;

    /** -1 while no track is prepared. */
    int getDuration() throws RemoteException;

    int getPosition() throws RemoteException;

    /**
     * PlayerBinder hands this to MusicService.setPlaylistIndex, which moves playback within the
     * current queue.
     */
    void setIndex(int index) throws RemoteException;

    /**
     * In PlayerBinder this resets the player, keeps ms as the seek position and prepares the
     * current track with a request to start.
     */
    void play(int ms) throws RemoteException;

    /**
     * PlayerBinder replaces the queue with ids and then moves to position.
     */
    void setPlaylist(int tab, int position, List<String> ids) throws RemoteException;

    void registerCallback(IMusicServiceCallback callback) throws RemoteException;

    void unregisterCallback(IMusicServiceCallback callback) throws RemoteException;
}
