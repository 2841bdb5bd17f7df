/*
 * Checks the now-playing list against the service's queue. The test queues songs 43 and 41 with
 * the second as current, opens the screen, and waits for the adapter to fill. It compares each
 * row's title and radio mark, then taps the first row and checks that the service plays it and the
 * mark moves. tearDown clears the static link state.
 */
package com.dalratix.av.dtacontroller.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.Harness.await;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.MusicService;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingListTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** The queue's songs are the rows in queue order, the playing one marked; a tapped row plays and takes the mark. */
    @Test
    public void rowsOfTheQueueAndATapPlays() throws Exception {
        Harness.speaker(6);
        IMusicService service = (IMusicService) MediaLibrary.playerService().get().onBind(null);
        // Index 1 makes Morning (41) the current song, while the rows keep the queue order 43, 41
        // rather than id order.
        service.setPlaylist(2, 1, List.of("43", "41"));

        NowPlayingList screen = Robolectric.buildActivity(NowPlayingList.class).setup().get();
        ListView list = screen.findViewById(R.id.music_playinglist);
        // The adapter may fill after setup returns, so await polls for both rows.
        await("the rows", () -> list.getAdapter().getCount() == 2);
        String[] titles = {"Evening", "Morning"};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.text_song)).getText().toString());
            // Only row 1, the current song, has its radio button checked.
            assertEquals(i == 1, ((RadioButton) row.findViewById(R.id.radioButton1)).isChecked());
        }

        // Fires the list's item-click listener as a tap at position 0; the idle lets playback
        // start.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Harness.idleFor(100);
        assertTrue(service.isPlaying());
        assertEquals("Evening", service.getTitle());
        assertTrue(((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.radioButton1)).isChecked());
    }
}
