/*
 * install registers the provider under MediaStore.AUTHORITY, so the app's resolver queries come
 * here. onCreate builds the tables and views and registers each song file with ShadowMediaPlayer.
 * table, where and args map a URI to its table, a filter on its parent id, and the argument list,
 * and query, insert, delete and update all pass through them. playerService adds a created
 * MusicService whose binder bindService hands out.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dalratix.av.dtacontroller.player.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.rate.SettingsStore;

/**
 * The phone's media store for the player tests: three songs (41 "Morning" and 42 "Sunrise" by Band on First, genre
 * Pop; 43 "Evening" by Duo on Second, genre Jazz) in an in-memory SQLite database, answering the MediaStore URIs the
 * player asks (media, artists and their albums, albums, genres and their members, playlists and their members, which
 * it also writes). Each song's file plays in ShadowMediaPlayer for its duration.
 */
public class MediaLibrary extends ContentProvider {

    /**
     * Built in onCreate; each install sets up a new provider and a new database, so written
     * playlists do not carry over.
     */
    private SQLiteDatabase db;

    public static MediaLibrary install() {
        return Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
    }

    /** Connecting mode, this store, and the player's service created and bound for the screens that bind to it. */
    public static ServiceController<MusicService> playerService() {
        // Sets demo mode 0 before anything reads it.
        SettingsStore.setDemoMode(Harness.context(), 0);
        install();
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        // Every bindService for MusicService then gets this one service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(Harness.context(), MusicService.class), service.get().onBind(new Intent()));
        return service;
    }

    public static Uri song(long id) {
        // For example, song(41) gives .../audio/media/41.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public boolean onCreate() {
        // A null path creates an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                + " album_id INTEGER, genre_id INTEGER, _data TEXT, duration INTEGER, is_music INTEGER DEFAULT 1)");
        // Columns: _id, title, artist, artist_id, album, album_id, genre_id, duration in ms. Song
        // 43's 3725000 ms is 1:02:05.
        Object[][] songs = {{41, "Morning", "Band", 1, "First", 11, 21, 185000}, {42, "Sunrise", "Band", 1, "First", 11, 21, 200000},
                {43, "Evening", "Duo", 2, "Second", 12, 22, 3725000}};
        for (Object[] s : songs) {
            // The file path is built from the id, for example /music/41.mp3.
            db.execSQL("INSERT INTO media (_id, title, artist, artist_id, album, album_id, genre_id, _data, duration)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", Arrays.asList(s[0], s[1], s[2], s[3], s[4], s[5], s[6],
                    "/music/" + s[0] + ".mp3", s[7]).toArray());
            // A preparation delay of 0, so each song prepares at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + s[0] + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo((Integer) s[7], 0));
        }
        // Grouping by artist_id gives Band 1 album and 2 tracks, and Duo 1 and 1.
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                + " COUNT(*) AS number_of_tracks FROM media GROUP BY artist_id");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist, artist_id, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM media GROUP BY album_id");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("INSERT INTO genres VALUES (21, 'Pop'), (22, 'Jazz')");
        // Every song, with its genre_id, so where can narrow it to one genre's members.
        db.execSQL("CREATE VIEW genre_members AS SELECT _id, _id AS audio_id, genre_id, title, artist, album, album_id,"
                + " _data, duration FROM media");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                + " date_modified INTEGER)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        // The join returns each playlist entry with its song's columns; writes go to playlist_map
        // itself.
        db.execSQL("CREATE VIEW members AS SELECT playlist_map._id AS _id, playlist_id, audio_id, play_order, title,"
                + " artist, album, album_id, _data, duration FROM playlist_map JOIN media ON media._id = audio_id");
        return true;
    }

    /** The table of a URI: .../audio/{media|artists|albums|genres|playlists}, or a parent's .../{id}/{albums|members}. */
    private String table(Uri uri) {
        // external/audio/media has three segments, so path.get(2) gives "media".
        // external/audio/artists/1/albums has five and maps to albums. A four-segment item URI
        // such as .../media/41 maps to its whole table; its id is not added to the selection.
        List<String> path = uri.getPathSegments();
        if (path.size() < 5) {
            return path.get(2);
        }
        // Genre children map to genre_members; any other five-segment parent maps to playlist_map.
        return path.get(2).equals("artists") ? "albums" : path.get(2).equals("genres") ? "genre_members" : "playlist_map";
    }

    /** The selection, narrowed to the parent of a .../{id}/{albums|members} URI. */
    private String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 5) {
            return selection;
        }
        String parent = path.get(2).equals("artists") ? "artist_id" : path.get(2).equals("genres") ? "genre_id" : "playlist_id";
        // For example, artists/1/albums with the selection "album LIKE ?" becomes "artist_id=? AND
        // (album LIKE ?)".
        return parent + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (uri.getPathSegments().size() >= 5) {
            // The parent id comes first, matching the leading "=?" that where adds.
            args.add(uri.getPathSegments().get(3));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
        // Reads of playlist members use the joined view, so they carry song columns.
        String table = table(uri).equals("playlist_map") ? "members" : table(uri);
        return db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().size() >= 5) {
            // Any five-segment URI gets playlist_id from its segment 3.
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        // Appends the new row id; SQLiteDatabase.insert returns -1 on failure, which gives a URI
        // ending in -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
