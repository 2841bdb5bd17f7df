/*
 * Tests the timer sync screen, SyncTimer, against the simulated speaker. openSync stores an edited
 * on timer 1 and off timer 5 for ADDRESS, connects through the home screen and opens SyncTimer.
 * The tests call onSlideComplete directly, then check three things: the category 34 frames the
 * speaker received, the changed flag kept by SettingsStore, and the alarms registered with
 * AlarmManager. The last test uses only SettingsStore, checking how a commit clears the changed
 * flag. tearDown resets Harness.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class TimerSyncTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** The frames of category 34 the app sent, as "cat/cmd", a timer's with its id. */
    private static List<String> timerFrames(Speaker speaker) {
        // Keeps only frames of at least two bytes whose first byte is 34, written as "34/cmd";
        // command 7 also gets its third byte, so {34, 7, 3, …} becomes "34/7:3".
        List<String> frames = new ArrayList<>();
        for (byte[] f : speaker.received()) {
            if (f.length > 1 && f[0] == 34) {
                frames.add("34/" + f[1] + (f[1] == 7 ? ":" + f[2] : ""));
            }
        }
        return frames;
    }

    /** The text of the message dialog on screen, if one is. */
    private static String dialogText() {
        // Returns null when no dialog has been shown or it lacks the include_dialog view, so an
        // await on dialogText() stays false until the message appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog == null ? null : dialog.findViewById(R.id.include_dialog);
        // The message is read as the first child of the included layout.
        return content == null ? null : ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** The speaker connected through the home screen, then the sync screen open with on timer 1 and off timer 5 edited. */
    private static SyncTimer openSync(int hour) {
        Context ctx = Harness.context();
        // Demo mode off, so the screen talks to the real link, here the simulated speaker.
        SettingsStore.setDemoMode(ctx, 0);
        ArrayList<String> song = new ArrayList<>(Arrays.asList("content://media/external/audio/media/42"));
        // Saved with the last flag false; the first test waits for the changed flag to clear,
        // which shows the timers start out as unsent edits.
        SettingsStore.saveSmartTimer(ctx, ADDRESS, new AlarmData(1, 1, 0x7F, hour, 30, 2, 5, 3, song, 20, 0), false);
        EditAlarmB700Test.storeTimer(5, 0, 0x1F, 23, 0, 1, 1);
        // This status byte is sent unchanged: it opens the 34/8 frame checked in the first test.
        SettingsStore.setSmartTimerOneStatus(ctx, ADDRESS, 0x11);

        Harness.connectedHome();
        // The arrow blinks for good while changes are unsent: frames now come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // Built directly with sync target 0 instead of through a tap on the home screen.
        Intent intent = new Intent(ctx, SyncTimer.class).putExtra("key_sync_target", 0);
        return Robolectric.buildActivity(SyncTimer.class, intent).setup().get();
    }

    /** A slide sends the timers 34/2, 34/7 x8, 34/8, 34/1, 34/3 on each ack; success commits and plans the wake-ups, which a later connect keeps. */
    @Test
    public void slideSendsTheTimersAndSchedulesTheWakeUps() {
        Speaker speaker = Harness.speaker(6);
        Context ctx = Harness.context();
        // Six hours from now, wrapped past midnight: at 20:15 this gives 2.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        SyncTimer sync = openSync(hour);
        AlarmManager alarms = ctx.getSystemService(AlarmManager.class);
        // Nothing is scheduled before the sync, so every alarm counted later comes from its
        // success.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // The user drags the arrow past the speaker; the slide-out ends in the screen's SlideCallback.
        sync.onSlideComplete(1);
        // Done once a 34/3 frame has arrived and the changed flag has cleared, which is the commit
        // after the last ack.
        EditAlarmB700Test.awaitDrawing("the sync", () -> speaker.count(34, 3) == 1 && !SettingsStore.isSmartTimerChanged(ctx, ADDRESS));

        // Each frame waits for the ack of the one before, so the order is exact: start, the eight
        // timer slots 1 to 8, the status, then 34/1 and 34/3.
        assertEquals(Arrays.asList("34/2", "34/7:1", "34/7:2", "34/7:3", "34/7:4", "34/7:5", "34/7:6", "34/7:7",
                "34/7:8", "34/8", "34/1", "34/3"), timerFrames(speaker));
        // The stored 0x11 status, followed by three zero bytes.
        assertArrayEquals(new byte[]{0x11, 0, 0, 0}, speaker.lastSent(34, 8));
        // Seven wake-ups, the same count WakeUpTest finds for one every-day on timer.
        assertEquals(7, shadowOf(alarms).getScheduledAlarms().size());

        // The speaker now holds this phone's timers: connecting again, away from the sync screen, keeps their wake-ups.
        ShadowChoreographer.setPaused(false); // the handshake's screens draw again
        ActivityController<Setting> setting = Robolectric.buildActivity(Setting.class).setup();
        // Pausing the settings screen and idling 5 s lets the link drop, which the next await
        // checks.
        setting.pause();
        Harness.idleFor(5000);
        Harness.await("the link to drop", () -> !Harness.connected());
        setting.resume();
        // A second 0/3 frame shows the speaker saw a new handshake, and the wake-ups are counted
        // only after it.
        Harness.await("the second handshake", () -> speaker.count(0, 3) > 1);
        assertEquals(7, shadowOf(alarms).getScheduledAlarms().size());
    }

    /** The speaker refuses the start: the chain stops there, the error shows, nothing counts as sent. */
    @Test
    public void refusedSyncSendsNothingFurther() {
        Speaker speaker = Harness.speaker(6);
        Context ctx = Harness.context();
        SyncTimer sync = openSync(7);
        // The speaker now acks with a non-zero result, which the screen treats as a refusal.
        speaker.ackResult = 1;

        sync.onSlideComplete(1);
        EditAlarmB700Test.awaitDrawing("the error", () -> sync.getString(R.string.text_sync_error).equals(dialogText()));

        // Only the start frame went out; no slot or status frame follows a refused ack.
        assertEquals(Arrays.asList("34/2"), timerFrames(speaker));
        // The edits stay marked as changed, so a later sync will send them again.
        assertTrue(SettingsStore.isSmartTimerChanged(ctx, ADDRESS));
        assertEquals(0, shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    /** A timer whose song was taken out counts as sent once a sync commits it. */
    @Test
    public void commitForgetsARemovedSong() {
        Context ctx = Harness.context();
        ArrayList<String> song = new ArrayList<>(Arrays.asList("content://media/external/audio/media/42"));
        SettingsStore.saveSmartTimer(ctx, ADDRESS, new AlarmData(1, 1, 0x7F, 7, 30, 2, 5, 3, song, 20, 0), false);
        // Committing the timer with its song makes it the copy counted as sent.
        SettingsStore.copySmartTimersToSend(ctx, ADDRESS);
        // The same timer again with an empty song list, a raw ArrayList.
        SettingsStore.saveSmartTimer(ctx, ADDRESS, new AlarmData(1, 1, 0x7F, 7, 30, 2, 5, 3, new ArrayList(), 20, 0), false);
        // Dropping the song alone counts as a change against the sent copy.
        assertTrue(SettingsStore.isSmartTimerChanged(ctx, ADDRESS));

        // A second commit makes the songless timer the sent copy, clearing the flag.
        SettingsStore.copySmartTimersToSend(ctx, ADDRESS);
        assertFalse(SettingsStore.isSmartTimerChanged(ctx, ADDRESS));
    }
}
