/*
 * Tests the music browsers MusicList and MusicListGB against a MusicService built by MediaLibrary
 * over a small fixed library. Each test opens a browser, moves through tabs by clicking children
 * of the tab strip, taps rows and presses Back. It compares the title bar and the list rows, then
 * asks the player what it queued and plays. setUp binds the service through onBind, so player
 * calls go straight to the service; tearDown destroys it and resets Harness. Virtual time is idled
 * after each action so fragment and list changes have settled.
 */
package com.dalratix.av.dtacontroller.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {

    /**
     * Kept so tearDown can destroy the same service that setUp created.
     */
    private ServiceController<MusicService> service;
    private IMusicService player;

    @Before
    public void setUp() {
        Harness.speaker(6);
        service = MediaLibrary.playerService();
        // The binder returned by onBind, used directly as the player.
        player = (IMusicService) service.get().onBind(null);
    }

    @After
    public void tearDown() {
        service.destroy();
        Harness.reset();
    }

    private static MusicList open() {
        MusicList ml = Robolectric.buildActivity(MusicList.class).setup().get();
        // The first list loads after setup; 100 ms of idling lets it fill.
        Harness.idleFor(100);
        return ml;
    }

    private static void tab(MusicList ml, int tab) {
        ((LinearLayout) ml.findViewById(R.id.linear_tabs)).getChildAt(tab).performClick();
        // Tabs are picked by child index: 0 playlists, 1 artists, 2 songs, 3 albums, 4 genres. The
        // longer idle lets the pager switch.
        Harness.idleFor(500);
    }

    private static ListView list(MusicList ml) {
        // Fetched again on every call, because levels and tabs in MusicList can change which
        // fragment is current.
        return ml.currentFragment().getListView();
    }

    /** The title bar's text and the rows of the list on screen. */
    private static List<String> shown(Activity a, ListView list) {
        List<String> rows = new ArrayList<>();
        rows.add(((TextView) a.findViewById(R.id.txt_title)).getText().toString());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse and read as a
            // TextView, so what is compared is the adapter's content, not rows already drawn.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void tap(ListView list, int row) {
        // The click carries the row's view, its position and the adapter's id for it.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        Harness.idleFor(100);
    }

    private static void back(Activity a) {
        // Both a down and an up event, so the key reaches Back handling as a full press.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Harness.idleFor(100);
    }

    /** Artists open their albums, albums their songs, genres theirs; Back climbs one level at a time, then leaves. */
    @Test
    public void tabsLevelsAndBack() {
        MusicList ml = open();
        tab(ml, 1);
        assertEquals(List.of("Artists", "Band", "Duo"), shown(ml, list(ml)));
        tap(list(ml), 0);
        // Artist Band opens its albums, titled Band; its album First opens that album's songs.
        assertEquals(List.of("Band", "First"), shown(ml, list(ml)));
        tap(list(ml), 0);
        assertEquals(List.of("First", "Morning", "Sunrise"), shown(ml, list(ml)));
        back(ml);
        assertEquals(List.of("Band", "First"), shown(ml, list(ml)));
        back(ml);
        assertEquals(List.of("Artists", "Band", "Duo"), shown(ml, list(ml)));

        tab(ml, 4);
        assertEquals(List.of("Genres", "Jazz", "Pop"), shown(ml, list(ml)));
        tap(list(ml), 1);
        assertEquals(List.of("Pop", "Morning", "Sunrise"), shown(ml, list(ml)));
        // The first Back goes from Pop's songs to the genre list; the second has no level left to
        // climb and closes the browser.
        back(ml);
        back(ml);
        assertTrue(ml.isFinishing());
    }

    /** A song tap queues the tab's songs, plays from the tapped one and closes the browser. */
    @Test
    public void songTapQueuesAndPlays() throws Exception {
        MusicList ml = open();
        tab(ml, 2);
        assertEquals(List.of("Songs", "Evening", "Morning", "Sunrise"), shown(ml, list(ml)));
        tap(list(ml), 2);
        await("the queue", ml::isFinishing);
        Harness.idleFor(100);
        // Index 2 is Sunrise's place in the queue, so the whole tab went in, in the order shown,
        // with play starting at the tapped row.
        assertEquals("Sunrise", player.getTitle());
        assertEquals(2, player.getNowPlayingIndex());
        assertTrue(player.isPlaying());
    }

    /** The playlists tab lists the now-playing queue; a member tap plays that song, not the member row's own id. */
    @Test
    public void playlistMemberPlaysItsSong() throws Exception {
        player.setPlaylist(2, 0, List.of("43", "41"));
        MusicList ml = open();
        tab(ml, 0);
        assertEquals(List.of("Playlists", "Now playing"), shown(ml, list(ml)));
        tap(list(ml), 0);
        // The queue's ids 43 and 41 list as Evening and Morning.
        assertEquals(List.of("Now playing", "Evening", "Morning"), shown(ml, list(ml)));
        tap(list(ml), 1);
        await("the queue", ml::isFinishing);
        Harness.idleFor(100);
        // Row 1 plays Morning, song 41, the queue entry the row shows.
        assertEquals("Morning", player.getTitle());
        assertTrue(player.isPlaying());
    }

    /** The tab last chosen is where the next start opens. */
    @Test
    public void reopensTheSavedTab() {
        MusicList ml = open();
        // With no queue set, the playlists tab has no rows, only its title.
        assertEquals(List.of("Playlists"), shown(ml, list(ml)));
        tab(ml, 3);
        ml = open();
        // The new instance opens on tab 3 with its tab marked selected, because the previous one
        // saved that choice.
        assertEquals(3, ml.viewPager.getCurrentItem());
        assertTrue(((LinearLayout) ml.findViewById(R.id.linear_tabs)).getChildAt(3).isSelected());
        assertEquals(List.of("Albums", "First", "Second"), shown(ml, list(ml)));
    }

    /** After a trip to the search, its hit opens level 1 of its tab, where a song tap plays; a title hit closes the browser. */
    @Test
    public void searchHitOpensItsList() throws Exception {
        ActivityController<MusicList> screen = Robolectric.buildActivity(MusicList.class).setup();
        MusicList ml = screen.get();
        ml.findViewById(R.id.btn_music_list).performClick();
        Intent search = shadowOf(ml).getNextStartedActivityForResult().intent;
        assertEquals(PlayerSearch.class.getName(), search.getComponent().getClassName());
        // Stopped as if the search screen covered the browser, so the result arrives through the
        // restart as it would on a device.
        screen.pause().stop();
        shadowOf(ml).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search_result_id", 12L)
                .putExtra("search_result_tab", 3).putExtra("search_result_titlebar", "Second"));
        screen.restart().resume();
        Harness.idleFor(100);
        // The result's tab 3 and id 12 open the album Second at level 1, using the title bar text
        // from the result.
        assertEquals(List.of("Second", "Evening"), shown(ml, list(ml)));
        tap(list(ml), 0);
        await("the queue", ml::isFinishing);
        Harness.idleFor(100);
        assertEquals("Evening", player.getTitle());

        ml = open();
        ml.findViewById(R.id.btn_music_list).performClick();
        shadowOf(ml).receiveResult(shadowOf(ml).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("search_result_id", 41L).putExtra("search_result_tab", 2));
        // A song hit on tab 2 closes the browser as soon as the result arrives, with no restart.
        assertTrue(ml.isFinishing());
    }

    /** MusicListGB, started directly: its albums tab opens an album, and a song tap plays it and closes the screen. */
    @Test
    public void gbTabLevelAndSong() throws Exception {
        MusicListGB gb = Robolectric.buildActivity(MusicListGB.class).setup().get();
        // selectTab takes the tab number as a string.
        gb.selectTab("3");
        Harness.idleFor(100);
        // The GB screen keeps one list fragment in R.id.content, and the same ListView shows each
        // level, so it is not fetched again.
        ListView list = ((PlayerListFragment) gb.fragmentManager.findFragmentById(R.id.content)).getListView();
        assertEquals(List.of("Albums", "First", "Second"), shown(gb, list));
        tap(list, 1);
        assertEquals(List.of("Second", "Evening"), shown(gb, list));
        tap(list, 0);
        // Closing happens during the tap itself; the player is checked only after the idle that
        // follows.
        assertTrue(gb.isFinishing());
        Harness.idleFor(100);
        assertEquals("Evening", player.getTitle());
        assertTrue(player.isPlaying());
    }
}
