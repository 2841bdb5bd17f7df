/*
 * Lists the tracks of the MediaStore playlist named by the now-playing string resource. They are
 * loaded through a CursorLoader and swapped into a SongCursorAdapter. Tapping a row sends key 1 to
 * the DtaController, points the bound MusicService at that position, plays from 0 and highlights
 * the row. Each resume starts and binds the service, and re-registers the callback when a
 * reference is already held; onStop unregisters it and unbinds.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import alarm.list.SongCursorAdapter;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.PlaylistUtils;
import com.dalratix.av.dtacontroller.player.SearchQueries;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.IMusicServiceCallback;
import com.dalratix.av.dtacontroller.player.service.MusicService;
import com.dalratix.av.dtacontroller.util.Logger;

import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.BatteryListener;
import app.rate.SettingsStore;

public class NowPlayingList extends FragmentActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        BatteryListener {
    private ListView playlistView;
    SongCursorAdapter adapter;
    Handler handler;
    private boolean bound;
    IMusicService musicService;
    IMusicServiceCallback serviceCallback;
    private ServiceConnection serviceConnection;
    private final String tag = "NowPlayingList";
    private DtaController playerController;
    private BluetoothConnector connector;

    public NowPlayingList() {
        bound = false;
        handler = new Handler();
        serviceCallback = new NowPlayingCallback(this);
        serviceConnection = new NowPlayingConnection(this);
    }

    /**
     * Marks the row as selected in the adapter and redraws the visible rows, so the highlight
     * moves without reloading the cursor.
     */
    void refreshRow(int index) {
        adapter.setSelectedPosition(index);
        playlistView.invalidateViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,
            Bundle args) {
        Logger.debug(tag, "onCreateLoader");
        CursorLoader cursorLoader = null;

        Resources res = getResources();
        // The playlist is looked up by its display name. A result of -1 means no such playlist
        // exists, and the method then returns null instead of a loader.
        final long playlistId = PlaylistUtils.getPlaylistId(this,
                res.getString(R.string.text_nowplaying_listname));

        if (playlistId != -1) {
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                    playlistId);
            // Entry 0 of the shared projection and sort tables is used with no selection, so every
            // member row of the playlist is loaded.
            String projection[] = SearchQueries.projections.get(0);
            String where = null;
            String params[] = null;
            String sort = SearchQueries.sortOrders.get(0);
            cursorLoader = new CursorLoader(this, uri,
                    projection, where, params, sort);
        }
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(
            Loader<Cursor> loader) {
        Logger.debug(tag, "onLoaderReset");
    }

    @Override
    public void onLoadFinished(
            Loader<Cursor> loader, Cursor data) {
        Logger.debug(tag, "onLoadFinished");
        // swapCursor replaces the adapter's cursor without closing the old one, which leaves
        // cursor lifetime to the loader.
        adapter.swapCursor(data);
    }

    @Override
    public void onBatteryChanged() {
        // The battery alert shows only when the device is not charging, the battery level is 1
        // and alerts are enabled in settings.
        if (!playerController.getState().charging
                && playerController.getState().batteryLevel == 1) {
            if (SettingsStore.isBatteryAlertEnabled(getApplicationContext())) {
                SettingsStore.showBatteryAlert(this, playerController.getState().connectedModel);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nowplayinglist);
        TextView titleBarText = (TextView) findViewById(R.id.txt_title);
        titleBarText.setText(R.string.text_menu_now_playing);
        // The adapter starts with no cursor; rows appear once onLoadFinished delivers one.
        adapter = new SongCursorAdapter(this, null, true);
        playlistView = (ListView) findViewById(R.id.music_playinglist);
        playlistView.setAdapter(adapter);
        playlistView.setOnItemClickListener(this);
        
        playerController = new DtaController(getApplicationContext());
        playerController.setBatteryListener(this);

        connector = new BluetoothConnector(this, playerController);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position,
            long id) {
        try {
            // Key 1 goes to the controller before the service calls, so it is sent even if a later
            // call throws. The list position is used unchanged as the service index, so rows and
            // service entries match only if both keep the same order.
            playerController.sendKey(1);
            musicService.setIndex(position);
            musicService.play(0);
            refreshRow(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the connector timeout runs here; the service stays bound until onStop.
        connector.scheduleTimeout();
    }

    @Override
    public void onResume() {
        Logger.debug(tag, "onResume");
        super.onResume();

        connector.onResume();

        Intent intent = new Intent(this, MusicService.class);

        // Unlike the player screen, the service is started on every resume, before binding with
        // flags 0.
        startService(intent);
        bound = bindService(intent, serviceConnection, 0);
        if (!bound) {
            Logger.error(tag, "missed bindService");
        }
        // On the first resume musicService is still null, so the callback is registered here only
        // when a reference from an earlier connection remains.
        if (musicService != null) {
            try {
                musicService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        Logger.debug(tag, "onStop");
        super.onStop();

        // Same order as the player screen: unregister while bound, then unbind and clear the flag,
        // keeping musicService.
        if (bound) {
            try {
                if (musicService != null) {
                    musicService.unregisterCallback(serviceCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(serviceConnection);
            bound = false;
        }
    }

}
