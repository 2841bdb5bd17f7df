/*
 * Keeps one process-wide queue of MediaStore audio ids, with a current index, the repeat and
 * shuffle modes, and the current track's file path and texts. setQueue writes the queue to a
 * MediaStore playlist whose name comes from a string resource, and init reads it back when the
 * process starts with an empty queue. The cached path and texts change only in sync, which reads
 * them for ids[index], so sync has to run after every index change. getNextIndex and
 * getPreviousIndex only compute an index; they never move it.
 */
package com.dalratix.av.dtacontroller.player.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.PlaylistUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The service's queue of audio ids and the current track's texts. The queue is also kept as the
 * MediaStore playlist "now playing", in queue order, which NowPlayingList shows.
 */
class Playlist {
    /**
     * Built eagerly once; every getInstance call returns this same object, so all users in the
     * process share one queue.
     */
    private static final Playlist instance = new Playlist();

    /**
     * Audio ids are kept as decimal strings. setQueue parses each with Long.parseLong, so an id
     * that is not a number throws NumberFormatException there.
     */
    private final List<String> ids = new ArrayList<String>();
    /**
     * -1 means there is no current track; sync then clears the texts and makes no queries.
     */
    private int index = -1;
    /**
     * Both modes start at 1, which IMusicService documents as off.
     */
    private int repeatMode = 1;
    private int shuffleMode = 1;
    private int playMode = 0;
    private String path;
    private String title;
    private String artist;
    private String album;
    private String albumArtPath;
    private final Random random = new Random();

    static Playlist getInstance() {
        return instance;
    }

    /** Reads the queue back from the playlist when this process has none. */
    void init(Context context) {
        // A queue already in memory wins over the stored playlist, so init does nothing after
        // setQueue or an earlier init.
        if (!ids.isEmpty()) {
            return;
        }
        long playlistId = PlaylistUtils.getPlaylistId(context, context.getString(R.string.text_nowplaying_listname));
        // A -1 from the lookup is the same value setQueue treats as a missing playlist; the queue
        // then stays empty with index -1.
        if (playlistId == -1) {
            return;
        }
        // Members come back sorted by PLAY_ORDER, which setQueue writes as 0, 1, 2 and so on, so
        // the restored queue keeps its order.
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID }, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        // A null cursor leaves the queue empty, and the index then becomes -1 below.
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(String.valueOf(c.getLong(0)));
            }
            c.close();
        }
        // A restored queue always starts at its first track, and sync loads that track's texts
        // right away.
        index = ids.isEmpty() ? -1 : 0;
        sync(context);
    }

    void release(Context context) {
        // Clears only the in-memory queue; the stored playlist is not touched. The sync call then
        // sets the path and texts to null.
        ids.clear();
        index = -1;
        sync(context);
    }

    /** Replaces the queue with these audio ids and loads the first. */
    void setQueue(Context context, List<String> audioIds) {
        // The caller's elements are copied into ids, so later changes to the caller's list do not
        // reach the queue. The memory queue is updated before any MediaStore write, so it holds
        // the new ids even if one of those writes throws.
        ids.clear();
        ids.addAll(audioIds);
        // The index moves to 0, or to -1 for an empty list, but sync is not called here. The
        // cached texts keep describing the earlier track until a caller syncs.
        index = ids.isEmpty() ? -1 : 0;

        ContentResolver resolver = context.getContentResolver();
        String name = context.getString(R.string.text_nowplaying_listname);
        long playlistId = PlaylistUtils.getPlaylistId(context, name);
        // Creates the playlist the first time it is needed; ContentUris.parseId reads the new row
        // id from the end of the inserted Uri.
        if (playlistId == -1) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            playlistId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        }
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Every old member is deleted before the insert, so the stored playlist holds exactly the
        // new queue and nothing is appended to an old one.
        resolver.delete(members, null, null);
        ContentValues[] rows = new ContentValues[ids.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            // PLAY_ORDER is the queue position. For example, ids ["12", "7"] become the rows (12,
            // 0) and (7, 1), and init reads them back in that order.
            rows[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.parseLong(ids.get(i)));
            rows[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
        }
        // One bulkInsert writes every row; an empty queue inserts nothing and leaves the playlist
        // empty.
        resolver.bulkInsert(members, rows);
    }

    /**
     * Turns each content Uri into an audio id by taking its numeric last segment, so a Uri ending
     * in /42 gives "42". It then replaces the queue through setQueue.
     */
    void setTracks(Context context, List<Uri> uris) {
        List<String> audioIds = new ArrayList<String>();
        for (Uri uri : uris) {
            audioIds.add(String.valueOf(ContentUris.parseId(uri)));
        }
        setQueue(context, audioIds);
    }

    void setPlayMode(int mode) {
        playMode = mode;
    }

    /** Reads the current track's file, texts and album art. */
    void sync(Context context) {
        // All fields are cleared first, so a missing row or an index of -1 leaves them null
        // instead of showing the earlier track.
        path = null;
        title = null;
        artist = null;
        album = null;
        albumArtPath = null;
        if (index < 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // albumId stays -1 when no row matched, and the album art query is then skipped.
        long albumId = -1;
        // The current id goes in as a selection argument for _ID=?, not into the query text. Only
        // the first matching row is read.
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID },
                MediaStore.Audio.Media._ID + "=?", new String[] { ids.get(index) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(0);
                title = c.getString(1);
                artist = c.getString(2);
                album = c.getString(3);
                albumId = c.getLong(4);
            }
            c.close();
        }
        if (albumId != -1) {
            c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Audio.Albums.ALBUM_ART },
                    MediaStore.Audio.Albums._ID + "=?", new String[] { String.valueOf(albumId) }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    albumArtPath = c.getString(0);
                }
                c.close();
            }
        }
    }

    /** -1 at the first track, where the caller restarts it. */
    int getPreviousIndex(Context context) {
        // Steps back by one whatever the shuffle or repeat mode.
        return index - 1;
    }

    /** -1 after the last track unless repeat is all; with shuffle on, another track at random. */
    int getNextIndex(Context context) {
        // With shuffle on, the next track is drawn evenly from the other tracks. nextInt(size - 1)
        // gives 0..size-2, and any value at or above the current index moves up by one, which
        // skips the current track. Example: with size 4 and index 1, 0 stays 0, 1 becomes 2 and 2
        // becomes 3. This path never gives -1, so repeat mode has no effect while shuffle is on
        // and the queue holds two or more tracks.
        if (shuffleMode == 2 && ids.size() > 1) {
            int next = random.nextInt(ids.size() - 1);
            return next >= index ? next + 1 : next;
        }
        // Without shuffle, play moves forward in order while there is a next track.
        if (index + 1 < ids.size()) {
            return index + 1;
        }
        // At the end of the queue, repeat all (3) wraps to index 0. Repeat off or repeat one gives
        // -1, and so does an empty queue, because index + 1 is 0 and not below a size of 0.
        return (repeatMode == 3 && !ids.isEmpty()) ? 0 : -1;
    }

    void setCurrentIndex(Context context, int index) {
        // Only stores the index, without any range check; call sync afterwards to reload the path
        // and texts.
        this.index = index;
    }

    int getCurrentIndex() {
        return index;
    }

    String getCurrentPath() {
        return path;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getAlbumArtPath() {
        return albumArtPath;
    }

    int getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    int getShuffleMode() {
        return shuffleMode;
    }

    void setShuffleMode(int mode) {
        shuffleMode = mode;
    }
}
