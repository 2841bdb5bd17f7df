/*
 * Events MusicService sends back to registered screens: play state changes, track completion with
 * an isPlayNext flag, playback errors and the start of an alarm.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.os.IInterface;
import android.os.RemoteException;

/** MusicService's events to a bound screen. */
public interface IMusicServiceCallback extends IInterface {
    void onPlayStateChanged(boolean isPlaying) throws RemoteException;

    void onPlaybackCompleted(boolean isPlayNext) throws RemoteException;

    void onError() throws RemoteException;

    void onAlarmStarted() throws RemoteException;
}
