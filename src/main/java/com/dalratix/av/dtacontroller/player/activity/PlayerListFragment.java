/*
 * Reuses MusicListFragment's browsing for MusicListGB, reading the tab from the fragment tag and
 * keeping picks in its own arrays. A song tap sends every song id in the cursor, with the tapped
 * position, to the service, starts playback and closes the screen.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of MusicListGB, tagged with its index. It keeps its own choices per level and opens
 * level 1 at the screen's search result for its tab.
 */
public class PlayerListFragment extends MusicListFragment {
    /**
     * Indexed by level 0 to 2; entry 0 stays -1 because choose is only called for level 1 and up.
     */
    private final long[] ids = { -1, -1, -1 };
    private final String[] titles = new String[3];

    private MusicListGB gb() {
        return (MusicListGB) getActivity();
    }

    @Override
    int tab() {
        // The tag must be a decimal number such as "2"; anything else throws
        // NumberFormatException.
        return Integer.parseInt(getTag());
    }

    @Override
    long parentId(int level) {
        return ids[level];
    }

    @Override
    String title(int level) {
        return level == 0 ? gb().getTabTitle(tab()) : titles[level];
    }

    @Override
    void choose(int level, long id, String name) {
        ids[level] = id;
        titles[level] = name;
    }

    @Override
    public void showLevel(int level) {
        if (level == 1 && gb().getSearchResultId(tab()) != -1) {
            choose(1, gb().getSearchResultId(tab()), gb().getSearchTitle(tab()));
        }
        super.showLevel(level);
    }

    @Override
    public void onResume() {
        super.onResume();
        showLevel(gb().getSearchResultId(tab()) != -1 ? 1 : level);
    }

    @Override
    void play(Cursor cursor, int position) {
        // Playlist member rows hold the song in AUDIO_ID, their _ID being the member row.
        String idKey = tab() == 0 ? MediaStore.Audio.Playlists.Members.AUDIO_ID : MediaStore.MediaColumns._ID;
        List<String> songs = new ArrayList<String>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            songs.add(String.valueOf(cursor.getLong(cursor.getColumnIndex(idKey))));
        }
        if (gb().musicService != null) {
            try {
                gb().musicService.setPlaylist(tab(), position, songs);
                gb().musicService.play(0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Finishes even when no service is bound.
        gb().finish();
    }
}
