/*
 * Carries out the screens' IMusicService calls by forwarding each one to the MusicService it was
 * built with, or to that service's Playlist for modes and track texts. It keeps no state of its
 * own. It reads and writes the service's fields directly (mPlaylist, mState, mMediaPlayer,
 * mSeekPosition, mNeedStart, mCallbacks), so any change to how the service uses those fields also
 * changes how this class behaves.
 */
package com.dalratix.av.dtacontroller.player.service;

import java.util.List;

/** Runs the screens' calls on MusicService and its playlist. */
class PlayerBinder extends PlayerControl {
    private final MusicService service;

    PlayerBinder(MusicService service) {
        this.service = service;
    }

    @Override
    public int getRepeatMode() {
        return service.mPlaylist.getRepeatMode();
    }

    @Override
    public void setRepeatMode(int mode) {
        service.mPlaylist.setRepeatMode(mode);
    }

    @Override
    public int getShuffleMode() {
        return service.mPlaylist.getShuffleMode();
    }

    @Override
    public void setShuffleMode(int mode) {
        service.mPlaylist.setShuffleMode(mode);
    }

    @Override
    public boolean isPlaying() {
        return service.isPlaying();
    }

    @Override
    public String getArtist() {
        return service.mPlaylist.getArtist();
    }

    @Override
    public String getTitle() {
        return service.mPlaylist.getTitle();
    }

    @Override
    public String getAlbum() {
        return service.mPlaylist.getAlbum();
    }

    @Override
    public String getAlbumArtPath() {
        return service.mPlaylist.getAlbumArtPath();
    }

    @Override
    public int getNowPlayingIndex() {
        // Gives -1 while the queue is empty, because Playlist keeps its index at -1 then.
        return service.mPlaylist.getCurrentIndex();
    }

    @Override
    public void previous() {
        // The screens' previous action always passes 0 here, and next always passes false.
        service.playPreviousIfNeed(0);
    }

    @Override
    public void next() {
        service.playNextIfNeed(false);
    }

    @Override
    public void seekTo(int ms) {
        service.playFromPosition(ms);
    }

    @Override
    public void fastForward() {
        service.fastForward();
    }

    @Override
    public void rewind() {
        service.rewind();
    }

    @Override
    public boolean togglePlayback() {
        return service.togglePlayAndPause();
    }

    @Override
    public int getDuration() {
        PlaybackState state = service.mState;
        // MediaPlayer is asked for a duration only in the states where a source has been prepared.
        // IDLE, INITIALIZED, STOPPED and ERROR give -1, as IMusicService documents.
        if (state == PlaybackState.PREPARED || state == PlaybackState.STARTED
                || state == PlaybackState.PAUSED || state == PlaybackState.PLAYBACK_COMPLETE) {
            return service.mMediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getPosition() {
        return service.getCurrentPosition();
    }

    @Override
    public void setIndex(int index) {
        service.setPlaylistIndex(index);
    }

    @Override
    public void play(int ms) {
        // The player is reset first, so whatever source was loaded before is dropped.
        service.resetPlayer();
        // The seek position is set before setDataSource and prepare, so it is already in place
        // when they run.
        service.mSeekPosition = ms;
        // When setDataSource fails, the player stays reset, mNeedStart is not set and nothing
        // starts.
        if (service.setDataSource()) {
            service.mNeedStart = true;
            service.prepare();
        }
    }

    @Override
    public void setPlaylist(int tab, int position, List<String> ids) {
        // setQueue rewrites the stored now-playing playlist and sets the index to 0.
        // setPlaylistIndex then moves to the position the screen chose.
        service.mPlaylist.setQueue(service, ids);
        service.setPlaylistIndex(position);
    }

    @Override
    public void registerCallback(IMusicServiceCallback callback) {
        // Callbacks are held in the service's mCallbacks, not in this binder.
        service.mCallbacks.register(callback);
    }

    @Override
    public void unregisterCallback(IMusicServiceCallback callback) {
        service.mCallbacks.unregister(callback);
    }
}
