/*
 * Holds three lists read by the same tab index, so entry i of uris, projections and sortOrders
 * together describe one tab's query. It also formats song lengths.
 */
package com.dalratix.av.dtacontroller.player;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.List;

/**
 * MediaStore queries by tab: 0 playlist members, 1 artists, 2 songs, 3 albums.
 */
public class SearchQueries {

    public static final List<Uri> uris = Arrays.asList(
            MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);

    /**
     * Tab 0 reads both the member row _ID and the song's AUDIO_ID, and is the only one with
     * DURATION.
     */
    public static final List<String[]> projections = Arrays.asList(
            new String[] { MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DURATION },
            new String[] { MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST },
            new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM },
            new String[] { MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                    MediaStore.Audio.Albums.ALBUM_ART });

    /**
     * Tab 0 keeps the playlist's play order; the others sort by their name column.
     */
    public static final List<String> sortOrders = Arrays.asList(
            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Albums.ALBUM);

    /** Milliseconds as m:ss, e.g. 185000 gives 3:05. */
    public static String formatTime(long ms) {
        // Integer division drops the partial second, so 185999 also gives 3:05. Hours are not
        // split out, so 3723000 gives 62:03.
        long seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
