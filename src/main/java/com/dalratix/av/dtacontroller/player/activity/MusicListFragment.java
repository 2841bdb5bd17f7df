/*
 * Shows one tab of MusicList as a drill-down list over MediaStore. refresh turns tab and level
 * into a URI, name column, selection and sort, queries on the calling thread and swaps the cursor
 * into one adapter. A non-leaf tap stores the row's id and name one level deeper in MusicList's
 * shared arrays and refreshes; a leaf tap hands the cursor to startLoading. Subclasses override
 * tab, parentId, title, choose and play.
 */
package com.dalratix.av.dtacontroller.player.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.dalratix.av.dtacontroller.R;

/**
 * One tab of MusicList, browsed in levels: playlists, then their songs; artists, then their albums,
 * then songs; songs; albums, then songs; genres, then their songs. A tap on a song plays the list
 * from there.
 */
public class MusicListFragment extends ListFragment {
    private SimpleCursorAdapter adapter;
    /** The shown level's name column. */
    private String column;
    /**
     * 0 is the tab's top list; a non-leaf tap adds 1 and goBack subtracts 1.
     */
    int level = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flag 0 registers no content observer, so MediaStore changes show only on the next
        // refresh.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[0], new int[0], 0);
        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MusicList's first refresh comes before the pager adds its pages
        if (getUserVisibleHint()) {
            refresh();
        }
    }

    int tab() {
        // Throws if the fragment was created without arguments; refresh handles tab numbers 0 to
        // 4.
        return getArguments().getInt("key_fragment_tabid");
    }

    /** The id chosen at this level of the tab, or -1. */
    long parentId(int level) {
        return ((MusicList) getActivity()).searchResults[tab()][level];
    }

    String title(int level) {
        return ((MusicList) getActivity()).searchTitles[tab()][level];
    }

    /**
     * A tap at level n writes index n + 1, which refresh reads once level has risen.
     */
    void choose(int level, long id, String name) {
        ((MusicList) getActivity()).searchResults[tab()][level] = id;
        ((MusicList) getActivity()).searchTitles[tab()][level] = name;
    }

    void play(Cursor cursor, int position) {
        ((MusicList) getActivity()).startLoading(cursor, position);
    }

    private boolean isLeaf() {
        int tab = tab();
        // Songs are at level 0 on tab 2, level 2 on tab 1 and level 1 elsewhere. For example, tab
        // 3 level 1 is a leaf and tab 1 level 1 is not.
        return tab == 2 || (tab == 1 ? level == 2 : level == 1);
    }

    public boolean goBack() {
        if (level == 0) {
            return false;
        }
        // The upper level's id and title are still stored, so it requeries the same parent.
        level--;
        refresh();
        return true;
    }

    public void showLevel(int level) {
        this.level = level;
        refresh();
    }

    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        ((TextView) getActivity().findViewById(R.id.txt_title)).setText(title(level));
        String[] parent = { String.valueOf(parentId(level)) };
        Uri uri;
        String selection = null;
        String sort = null;
        // Key is tab * 10 + level, e.g. tab 1 level 1 gives 11; pairs not listed, such as 12 or
        // 31, use the default.
        switch (tab() * 10 + level) {
            case 0:
                uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Playlists.NAME;
                break;
            case 1:
                uri = MediaStore.Audio.Playlists.Members.getContentUri("external", parentId(level));
                column = MediaStore.Audio.Media.TITLE;
                sort = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
                break;
            case 10:
                uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Artists.ARTIST;
                break;
            case 11:
                uri = MediaStore.Audio.Artists.Albums.getContentUri("external", parentId(level));
                column = MediaStore.Audio.Albums.ALBUM;
                break;
            case 20:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Media.TITLE;
                break;
            case 21:
                // Tab 2 is always a leaf, so taps never reach this level; only showLevel(1) does.
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Media.TITLE;
                selection = MediaStore.Audio.Media._ID + "=?";
                break;
            case 30:
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Albums.ALBUM;
                break;
            case 40:
                uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Genres.NAME;
                break;
            case 41:
                uri = MediaStore.Audio.Genres.Members.getContentUri("external", parentId(level));
                column = MediaStore.Audio.Media.TITLE;
                break;
            default: // songs of the album chosen at the level above
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                column = MediaStore.Audio.Media.TITLE;
                // Serves tab 1 level 2 and tab 3 level 1, where the parent id is an album id.
                selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
                break;
        }
        // A null projection returns all columns; the sort falls back to the name column.
        Cursor c = getActivity().getContentResolver().query(uri, null, selection,
                selection == null ? null : parent, sort == null ? column : sort);
        // Changing the cursor closes the previous one, so a cursor handed to play must not be read
        // after the next refresh.
        adapter.changeCursorAndColumns(c, new String[] { column }, new int[] { android.R.id.text1 });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor c = adapter.getCursor();
        if (isLeaf()) {
            play(c, position);
            return;
        }
        c.moveToPosition(position);
        choose(level + 1, id, c.getString(c.getColumnIndex(column)));
        level++;
        refresh();
    }
}
