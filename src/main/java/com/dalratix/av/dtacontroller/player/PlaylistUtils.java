/*
 * Resolves a playlist name to its MediaStore id with one exact-match content query on the
 * playlists table.
 */
package com.dalratix.av.dtacontroller.player;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/** Looks up MediaStore playlists. */
public class PlaylistUtils {

    /** The id of the playlist with this name, or -1 if there is none. */
    public static long getPlaylistId(Context context, String name) {
        long id = -1;
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID },
                MediaStore.Audio.Playlists.NAME + "=?", new String[] { name }, null);
        // A null cursor from query leaves the result at -1.
        if (c != null) {
            // If several playlists share the name, only the first row's id is used.
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
            c.close();
        }
        return id;
    }
}
