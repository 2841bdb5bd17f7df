/*
 * Tests the search screen over the three MediaLibrary songs. setUp attaches a speaker, creates the
 * bindable service and opens the screen. find types a query, waits for the progress bar to go, and
 * reads each row's text. pick taps a row and returns the intent the screen finishes with. tearDown
 * destroys the service and clears the static link state.
 */
package com.dalratix.av.dtacontroller.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.MusicService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class PlayerSearchTest {

    /**
     * Kept so tearDown can destroy it and the title test can bind to it.
     */
    private ServiceController<MusicService> service;
    private PlayerSearch search;
    private ListView list;

    @Before
    public void setUp() {
        Harness.speaker(6);
        service = MediaLibrary.playerService();
        open();
    }

    /**
     * Also used to reopen the screen after pick has finished it; list must be refreshed with it.
     */
    private void open() {
        search = Robolectric.buildActivity(PlayerSearch.class).setup().get();
        list = search.findViewById(R.id.listview_localsearch);
    }

    @After
    public void tearDown() {
        service.destroy();
        Harness.reset();
    }

    private List<String> find(String text) {
        ((EditText) search.findViewById(R.id.edit_search)).setText(text);
        // The search is done when the progress bar is GONE; the label names the three searches
        // (artist, title, album).
        await("the three searches", () -> search.findViewById(R.id.progressBar_localsearch).getVisibility() == View.GONE);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A section's head is merged into its first row as "Kind (count)\n" plus the name, so
            // heads add no rows of their own.
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private Intent pick(int row) {
        // Positions count the merged rows, so in the "d" results position 1 is Duo and position 2
        // is the album Second.
        list.performItemClick(null, row, 0);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        return shadowOf(search).getResultIntent();
    }

    /** Artist, title and album hits come as one list, each kind under its head with its count; none shows the empty text. */
    @Test
    public void mergesHitsUnderSectionHeads() {
        // "n" matches the artist Band, all three titles (listed alphabetically) and the album
        // Second; it matches neither Duo nor First.
        assertEquals(List.of("Artists (1)\nBand", "Songs (3)\nEvening", "Morning", "Sunrise", "Albums (1)\nSecond"), find("n"));
        assertEquals(View.GONE, search.findViewById(R.id.text_no_contents_localsearch).getVisibility());

        // No hits leave the adapter empty and show the no-contents text.
        assertEquals(List.of(), find("zzz"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_no_contents_localsearch).getVisibility());
    }

    /** A title hit plays that song and returns its id and the songs tab. */
    @Test
    public void titleHitPlaysAndReturnsIt() throws Exception {
        assertEquals(List.of("Songs (1)\nMorning"), find("Morn"));
        Intent result = pick(0);
        // 41 is Morning's _id; songs come back with tab 2, artists with 1 and albums with 3.
        assertEquals(41, result.getLongExtra("search_result_id", -1));
        assertEquals(2, result.getIntExtra("search_result_tab", -1));
        assertEquals("Morning", result.getStringExtra("search_result_titlebar"));

        Harness.idleFor(100);
        // Binding again returns the service's interface so playback can be checked after the
        // screen closed.
        IMusicService player = (IMusicService) service.get().onBind(null);
        assertEquals("Morning", player.getTitle());
        assertTrue(player.isPlaying());
    }

    /** An artist or album hit returns its id, tab and name for the caller's list. */
    @Test
    public void artistAndAlbumHitsReturnTheirList() throws Exception {
        // "d" matches Band and Duo and the album Second; no title contains a d, so there is no
        // Songs section.
        assertEquals(List.of("Artists (2)\nBand", "Duo", "Albums (1)\nSecond"), find("d"));
        Intent artist = pick(1);
        // 2 is Duo's artist_id in MediaLibrary.
        assertEquals(2, artist.getLongExtra("search_result_id", -1));
        assertEquals(1, artist.getIntExtra("search_result_tab", -1));
        assertEquals("Duo", artist.getStringExtra("search_result_titlebar"));

        // pick finished the first screen, so a new one is opened and searched before the second
        // pick.
        open();
        find("d");
        Intent album = pick(2);
        // 12 is the album_id of Second.
        assertEquals(12, album.getLongExtra("search_result_id", -1));
        assertEquals(3, album.getIntExtra("search_result_tab", -1));
        assertEquals("Second", album.getStringExtra("search_result_titlebar"));
    }
}
