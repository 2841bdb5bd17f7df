package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class TimerSyncTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** The frames of category 34 the app sent, as "cat/cmd". */
    private static List<String> timerFrames(Speaker speaker) {
        List<String> frames = new ArrayList<>();
        for (byte[] f : speaker.received()) {
            if (f.length > 1 && f[0] == 34) {
                frames.add("34/" + f[1]);
            }
        }
        return frames;
    }

    /** A slide sends the timers 34/2, 34/7 x8, 34/8, 34/1, 34/3 on each ack; success commits and plans the wake-ups. */
    @Test
    public void slideSendsTheTimersAndSchedulesTheWakeUps() {
        Speaker speaker = Harness.speaker(6);
        Context ctx = Harness.context();
        SettingsStore.setDemoMode(ctx, 0);
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 6) % 24;
        ArrayList<String> song = new ArrayList<>(Arrays.asList("content://media/external/audio/media/42"));
        SettingsStore.saveSmartTimer(ctx, ADDRESS, new AlarmData(1, 1, 0x7F, hour, 30, 2, 5, 3, song, 20, 0), false);
        EditAlarmB700Test.storeTimer(5, 0, 0x1F, 23, 0, 1, 1);
        SettingsStore.setSmartTimerOneStatus(ctx, ADDRESS, 0x11);

        EditAlarmB700Test.connectThroughMain();
        // The arrow blinks for good while changes are unsent: frames now come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(ctx, SyncTimer.class).putExtra("key_sync_target", 0);
        SyncTimer sync = Robolectric.buildActivity(SyncTimer.class, intent).setup().get();
        AlarmManager alarms = ctx.getSystemService(AlarmManager.class);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // The user drags the arrow past the speaker; the slide-out ends in the screen's SlideCallback.
        sync.onSlideComplete(1);
        EditAlarmB700Test.awaitDrawing("the sync", () -> speaker.count(34, 3) == 1 && !SettingsStore.isSmartTimerChanged(ctx, ADDRESS));

        assertEquals(Arrays.asList("34/2", "34/7", "34/7", "34/7", "34/7", "34/7", "34/7", "34/7", "34/7",
                "34/8", "34/1", "34/3"), timerFrames(speaker));
        assertArrayEquals(new byte[]{0x11, 0, 0, 0}, speaker.lastSent(34, 8));
        assertEquals(7, shadowOf(alarms).getScheduledAlarms().size());
    }
}
