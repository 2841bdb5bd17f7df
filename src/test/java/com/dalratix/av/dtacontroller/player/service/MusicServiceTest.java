/*
 * Drives MusicService directly through its binder and its start intents. setUp installs
 * MediaLibrary, creates and binds the service, makes its ShadowMediaPlayer enforce player states,
 * and resets the static repeat and shuffle modes. Playback time passes through Harness.idleFor, so
 * completions fire without waiting, while command sleeps in real time before each intent. queue,
 * now, notice, tap and key wrap the common steps: load and play, read the state, read the posted
 * notification, press its buttons, and press media keys through MediaCommandReceiver.
 */
package com.dalratix.av.dtacontroller.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.rate.SettingsStore;
import support.Harness;
import support.MediaLibrary;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private final Context ctx = Harness.context();
    private ServiceController<MusicService> s;
    private IMusicService svc;
    /**
     * Raised before each startCommand so every intent gets a new start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        MediaLibrary.install();
        s = Robolectric.buildService(MusicService.class, new Intent(ctx, MusicService.class)).create();
        svc = (IMusicService) s.get().onBind(null);
        shadowOf(s.get().mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a real player
        svc.setRepeatMode(1); // the queue's modes are static: start from off
        svc.setShuffleMode(1);
    }

    @After
    public void tearDown() {
        s.destroy();
    }

    /**
     * Replaces the queue with the given ids and plays from index 0; the idle lets preparation and
     * the start run.
     */
    private void queue(String... ids) throws Exception {
        svc.setPlaylist(2, 0, List.of(ids));
        svc.play(0);
        Harness.idleFor(100);
    }

    /** Runs an intent through onStartCommand after the service's 200 ms key debounce. */
    private void command(Intent intent) throws Exception {
        // 250 ms of real sleep clears the 200 ms window with margin.
        Thread.sleep(250);
        s.withIntent(intent).startCommand(0, ++startId);
        Harness.idleFor(100);
    }

    /**
     * Title and state in one string, so a single assert checks both.
     */
    private String now() throws Exception {
        return svc.getTitle() + (svc.isPlaying() ? " playing" : " stopped");
    }

    /** Completion plays the next song; repeat one plays it again, repeat all wraps; at the end the first is loaded unstarted. */
    @Test
    public void completionFollowsTheRepeatMode() throws Exception {
        // Morning lasts 185000 ms, so after 185100 ms it has completed and Sunrise, the next song,
        // plays.
        queue("41", "42");
        Harness.idleFor(185100);
        assertEquals("Sunrise playing", now());

        svc.setRepeatMode(2);
        // Sunrise lasts 200000 ms; with repeat one (2) it starts over.
        Harness.idleFor(200100);
        assertEquals("Sunrise playing", now());

        svc.setRepeatMode(3);
        // With repeat all (3), the end of Sunrise wraps to Morning.
        Harness.idleFor(200100);
        assertEquals("Morning playing", now());

        svc.setRepeatMode(1);
        // With repeat off, Morning (185000) and then Sunrise (200000) play out. The queue then
        // loads index 0 without starting it, so the duration reads Morning's 185000.
        Harness.idleFor(185100 + 200100);
        assertEquals("Morning stopped", now());
        assertEquals(0, svc.getNowPlayingIndex());
        assertEquals(185000, svc.getDuration());
    }

    /** Repeat one plays the song again also after a pause, a seek and play. */
    @Test
    public void repeatOneAfterAPausedSeek() throws Exception {
        queue("41");
        svc.setRepeatMode(2);
        svc.togglePlayback();
        // Seeking 5 s before Morning's end, so 5100 ms of play reaches its completion while repeat
        // one is on.
        svc.seekTo(180000);
        svc.togglePlayback();
        Harness.idleFor(5100);
        assertEquals("Morning playing", now());
    }

    /** Losing the audio focus pauses; a song whose file can't be opened toasts. */
    @Test
    public void focusLossPausesAndAnErrorToasts() throws Exception {
        queue("41");
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Sends a loss to the focus listener the service registered when it started playing.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("Morning stopped", now());

        // Makes opening 43's file throw, so queue("43") hits the error path.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/43.mp3"), new IOException("gone"));
        queue("43");
        assertEquals(ctx.getString(R.string.text_play_error), ShadowToast.getTextOfLatestToast());
    }

    private Notification posted() {
        // 1234 is the id the service posts its notification under.
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
    }

    /** The posted notification's view. */
    private View notice() {
        // Applying the RemoteViews into a parent gives a real view tree whose texts can be read
        // and whose buttons can be clicked.
        return posted().contentView.apply(ctx, new FrameLayout(ctx));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a notification button and runs the intent it sends. */
    private void tap(int id) throws Exception {
        notice().findViewById(id).performClick();
        // Clicking fires the button's PendingIntent, which Robolectric records as a started
        // service; command runs it through onStartCommand.
        command(shadowOf((Application) ctx).getNextStartedService());
    }

    /** The play/pause button shows the pause image (drawables from the same resource share their state). */
    private boolean showsPause() {
        return ctx.getDrawable(R.drawable.btn_player_pause).getConstantState()
                == ((ImageView) notice().findViewById(R.id.btn_notify_pp)).getDrawable().getConstantState();
    }

    /** The notification shows the song; its play/pause, next and stop buttons work and a tap opens Main. */
    @Test
    public void notificationShowsAndControls() throws Exception {
        queue("41", "42");
        command(new Intent("com.dalratix.av.dtacontroller.ACTION_DISPLAY_NOTIFICATION"));
        // Lets the posted notification update run.
        Harness.idleFor(500);
        assertEquals(Main.class.getName(), shadowOf(posted().contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Morning", text(notice(), R.id.txt_notify_title));
        assertEquals("Band", text(notice(), R.id.txt_notify_artist));
        assertTrue(showsPause());

        tap(R.id.btn_notify_pp);
        assertEquals("Morning stopped", now());
        assertFalse(showsPause());
        // Next while paused loads Sunrise without playing it, so the following play/pause starts
        // it.
        tap(R.id.btn_notify_next);
        assertEquals("Sunrise", text(notice(), R.id.txt_notify_title));
        tap(R.id.btn_notify_pp);
        assertEquals("Sunrise playing", now());
        assertTrue(showsPause());

        tap(R.id.btn_notify_stop);
        assertFalse(svc.isPlaying());
        // Stop stops playback and makes the service call stopSelf.
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }

    /** Presses a media button and runs the intent MediaCommandReceiver sends. */
    private void key(int code) throws Exception {
        // The receiver turns the key event into a start intent for the service, which key then
        // runs.
        new MediaCommandReceiver().onReceive(ctx, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        command(shadowOf((Application) ctx).getNextStartedService());
    }

    /** Media buttons reach the service through MediaCommandReceiver, each key to its own action. */
    @Test
    public void mediaButtonsControlPlayback() throws Exception {
        queue("41", "42");
        // Applied in order from Morning playing; each row holds the state after its key. Previous
        // from Sunrise returns to Morning, and Stop leaves Morning stopped.
        Object[][] keys = {{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "Morning stopped"}, {KeyEvent.KEYCODE_HEADSETHOOK, "Morning playing"},
                {KeyEvent.KEYCODE_MEDIA_PAUSE, "Morning stopped"}, {KeyEvent.KEYCODE_MEDIA_PLAY, "Morning playing"},
                {KeyEvent.KEYCODE_MEDIA_NEXT, "Sunrise playing"}, {KeyEvent.KEYCODE_MEDIA_PREVIOUS, "Morning playing"},
                {KeyEvent.KEYCODE_MEDIA_STOP, "Morning stopped"}};
        for (Object[] k : keys) {
            key((Integer) k[0]);
            assertEquals("key " + k[0], k[1], now());
        }
    }

    /** After the notification's Stop, while a bound screen keeps the service, Play plays the song again. */
    @Test
    public void playAfterStop() throws Exception {
        queue("41");
        // Runs through the debounce like a key, so the following Play is not dropped.
        command(new Intent("com.dalratix.av.dtacontroller.ACTION_STOP"));
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals("Morning playing", now());
    }

    /** Play while the next song still loads plays it once it is ready. */
    @Test
    public void playWhileLoading() throws Exception {
        // Sunrise gets a 1000 ms preparation delay, so the Play key arrives while it is still
        // preparing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/42.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 1000));
        queue("41", "42");
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        // Passes the preparation delay, after which the pending Play takes effect.
        Harness.idleFor(1000);
        assertEquals("Sunrise playing", now());
    }

    /** The smart-timer intent plays the timer's stored songs in order and, with no screen active, notifies. */
    @Test
    public void smartTimerPlaysItsSongs() throws Exception {
        // Stores timer 1 for ADDRESS with songs 43 then 42, as media URIs.
        SettingsStore.saveSmartTimer(ctx, Harness.ADDRESS, new AlarmData(1, 1, 0xff, 7, 0, 1, 1, 1,
                List.of("content://media/external/audio/media/43", "content://media/external/audio/media/42"), 20, 0), false);
        // The explicit component sends the action to the service; the alarm id and address select
        // the stored timer.
        command(new Intent("com.dalratix.av.dtacontroller.ACTION_SMART_TIMER", null, ctx, MusicService.class)
                .putExtra("alarm_id", 1).putExtra("device_address", Harness.ADDRESS));
        // The first stored URI, 43, is Evening. No screen is open in this test, so the
        // notification is posted.
        assertEquals("Evening playing", now());
        assertEquals("Evening", text(notice(), R.id.txt_notify_title));
        // Next moves to the second stored song, 42, which is Sunrise.
        svc.next();
        Harness.idleFor(100);
        assertEquals("Sunrise playing", now());
    }
}
