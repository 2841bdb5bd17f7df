/*
 * Drives the player screen against a live MusicService and a speaker attached by Harness. setUp
 * resets the service's repeat and shuffle modes, queues two songs, then opens the screen and idles
 * so it binds and shows the first song. The helpers read a text view, click a view and then run
 * the posted work, and read the resource id a drawable was built from. One test checks that the
 * screen's controls change the service and that the icons follow; the other checks which frames
 * reach the speaker. tearDown clears the static link state so the next test starts unconnected.
 */
package com.dalratix.av.dtacontroller.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.idleFor;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.player.service.IMusicService;
import com.dalratix.av.dtacontroller.player.service.MusicService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import speaker.Speaker;
import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private Speaker speaker;
    private IMusicService service;
    private MusicPlayer player;

    @Before
    public void setUp() throws Exception {
        // Attaches a speaker at Harness.ADDRESS and saves that address as the last device, so the
        // screen connects to it when it opens.
        speaker = Harness.speaker(6);
        // The same binder that playerService registered for bindService, so the test and the
        // screen drive one service.
        service = (IMusicService) MediaLibrary.playerService().get().onBind(null);
        service.setRepeatMode(1); // the queue is one per process
        service.setShuffleMode(1);
        // Songs 42 (Sunrise) and 43 (Evening) from MediaLibrary, so the screen opens on Sunrise
        // and Next moves to Evening.
        service.setPlaylist(2, 0, List.of("42", "43"));
        player = Robolectric.buildActivity(MusicPlayer.class).setup().get();
        // Lets the screen's bind callback and its first update run before anything is read.
        idleFor(100);
    }

    @After
    public void tearDown() {
        Harness.reset();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idleFor(100);
    }

    private int icon(int id) {
        // Icons are compared by the R.drawable id they were created from, not by their pixels.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The song's texts and time, play/pause, next/previous, the seek bar, repeat off/one/all and shuffle, through the service. */
    @Test
    public void controlsFollowTheService() throws Exception {
        assertEquals("Sunrise", text(R.id.txt_player_title));
        assertEquals("Band", text(R.id.txt_player_artist));
        assertEquals("First", text(R.id.txt_player_album));
        assertEquals("Sunrise", text(R.id.txt_title));
        assertEquals("0:00", text(R.id.text_time_player));

        click(R.id.btn_pp);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.btn_player_pause, icon(R.id.btn_pp));
        // 65.3 s of looper time passes while playing, which shows as 65 s, formatted 1:05.
        idleFor(65300);
        assertEquals("1:05", text(R.id.text_time_player));
        SeekBar bar = player.findViewById(R.id.seekBar_player);
        // setProgress alone does not seek; calling the listener's onStopTrackingTouch makes the
        // screen seek to 125000 ms, which shows as 2:05.
        bar.setProgress(125000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idleFor(400);
        assertEquals("2:05", text(R.id.text_time_player));
        click(R.id.btn_pp);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.btn_player_play, icon(R.id.btn_pp));

        click(R.id.btn_next);
        assertEquals("Evening", text(R.id.txt_player_title));
        assertEquals("Duo", text(R.id.txt_player_artist));
        click(R.id.btn_back_rew);
        assertEquals("Sunrise", text(R.id.txt_player_title));

        // Each click steps the repeat mode 1→2→3→1, and the icon follows. Starting from 1 in
        // setUp, the third click ends back on off.
        int[][] repeat = {{2, R.drawable.btn_player_repeat_song}, {3, R.drawable.btn_player_repeat_all}, {1, R.drawable.btn_player_repeat_off}};
        for (int[] step : repeat) {
            click(R.id.btn_repeat);
            assertEquals(step[0], service.getRepeatMode());
            assertEquals(step[1], icon(R.id.btn_repeat));
        }
        // Shuffle toggles 1→2→1 from the off state set in setUp.
        int[][] shuffle = {{2, R.drawable.btn_player_shuffle_on}, {1, R.drawable.btn_player_shuffle_off}};
        for (int[] step : shuffle) {
            click(R.id.btn_shuffle);
            assertEquals(step[0], service.getShuffleMode());
            assertEquals(step[1], icon(R.id.btn_shuffle));
        }
    }

    /** Starting playback sends the connected speaker the screen's remote key (code 1); pausing sends no key. */
    @Test
    public void playSendsTheRemoteKey() throws Exception {
        // The socket threads run in real time, so await polls until the link is up and the speaker
        // has received handshake frames.
        Harness.await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0);
        click(R.id.btn_pp);
        Harness.await("the key", () -> speaker.count(3, 1) == 2);
        assertEquals(1, speaker.lastSent(3, 1)[2]); // the key frame and its release copy carry code 1
        Thread.sleep(250); // the app's keys are 200 ms apart
        click(R.id.btn_pp);
        Thread.sleep(250);
        // The pause added no frame: the count is still the two from the play.
        assertEquals(2, speaker.count(3, 1));
    }
}
