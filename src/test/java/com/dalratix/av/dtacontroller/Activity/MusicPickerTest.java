/*
 * Runs the song picker against a fake media store, so its list, row text and results can be
 * checked without a phone library. Songs answers any audio query with two fixed rows, filled in
 * whatever column order the picker asks for. setUp registers Songs under the MediaStore authority,
 * turns demo mode off, starts the picker and polls until both rows are shown. The tests then check
 * a row's title and duration text, the URI returned on OK, and the empty result on Cancel.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {

    /** The phone's media store with two songs, answering the audio query as MediaStore does. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready, so Robolectric registers it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection, so the picker gets its columns
            // in the order it asked for.
            MatrixCursor songs = new MatrixCursor(projection);
            Object[][] rows = {{"Morning", "Band", "First", 41L, 185000L}, {"Sunrise", "Duo", "Second", 42L, 3725000L}};
            for (Object[] row : rows) {
                MatrixCursor.RowBuilder builder = songs.newRow();
                for (String column : projection) {
                    // Each value is looked up by its column's place in the fixed order title,
                    // artist, album, id, duration; a column outside that list gives index -1 and
                    // throws.
                    builder.add(row[java.util.Arrays.asList(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DURATION).indexOf(column)]);
                }
            }
            return songs;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the other operations report nothing and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MusicPicker picker;
    private ListView list;

    @Before
    public void setUp() {
        Harness.speaker(6);
        SettingsStore.setDemoMode(Harness.context(), 0);
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Songs.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        picker = Robolectric.buildActivity(MusicPicker.class).setup().get();
        list = picker.findViewById(R.id.listView1);
        // Polls until the adapter holds both rows and the list is visible, so each test begins
        // with the songs listed.
        await("the songs", () -> list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** The phone's songs are listed; the one tapped comes back as its audio URI on OK. */
    @Test
    public void returnsTheChosenSong() {
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Sunrise", ((TextView) row.findViewById(R.id.text_song)).getText().toString());
        // The row shows Sunrise's 3725000 ms as hours, minutes and seconds: 1 h, 2 min, 5 s.
        assertEquals("1:02:05", ((TextView) row.findViewById(R.id.text_time)).getText().toString());

        // 42 is Sunrise's _ID, and the returned URI ends with that id.
        list.performItemClick(row, 1, 42);
        picker.findViewById(R.id.button_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Uri.parse("content://media/external/audio/media/42"), shadowOf(picker).getResultIntent().getData());
    }

    /** The button labelled Cancel returns no song. */
    @Test
    public void cancelReturnsNoSong() {
        assertEquals(picker.getString(R.string.text_cancel),
                ((TextView) picker.findViewById(R.id.button_cancel)).getText().toString());
        picker.findViewById(R.id.button_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancel sets RESULT_CANCELED and attaches no intent.
        assertNull(shadowOf(picker).getResultIntent());
    }
}
