/*
 * Exercises ClockSync. Each test connects Main to a fake Speaker, goes from Setup to Setting and
 * from Setting's time-sync frame to ClockSync, then taps the send frame. It then reads the bytes
 * the speaker received for the clock message. The expected message and payload depend on the model
 * the speaker was created with. The per-device sync flag is checked in SettingsStore under
 * Harness.ADDRESS and in Setting's summary text.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ClockSyncTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Home connects to the speaker, Setup opens Setting. */
    private static ActivityController<Setting> setting() {
        Main main = Harness.connectedHome();
        main.findViewById(R.id.btn_setting).performClick();
        return Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static ClockSync clockSync(Activity setting) {
        setting.findViewById(R.id.set_time_sync).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ClockSync.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ClockSync.class, intent).setup().get();
    }

    /** Group A (TSX-B232): the phone's time goes out as 0/4; the sync flag is kept for the device. */
    @Test
    public void sendsClockAndKeepsSyncFlagPerDevice() {
        Speaker speaker = Harness.speaker(2);
        ActivityController<Setting> setting = setting();
        ClockSync sync = clockSync(setting.get());

        sync.findViewById(R.id.frame_now_sync).performClick();
        // A count of exactly one 0/4 message shows that for this model the clock went out on the
        // tap, not on connect.
        await("the clock", () -> speaker.count(0, 4) == 1);
        // Only year and month are compared. These match unless the send and this read fall on
        // either side of a month boundary.
        Calendar now = Calendar.getInstance();
        byte[] clock = speaker.lastSent(0, 4);
        assertEquals(6, clock.length);
        // The year goes out as an offset from 2000, so 2025 is sent as 25. The month is one-based,
        // so Calendar's 0 for January is sent as 1.
        assertEquals(now.get(Calendar.YEAR) - 2000, clock[0]);
        assertEquals(now.get(Calendar.MONTH) + 1, clock[1]);
        TextView last = sync.findViewById(R.id.text_last_sync);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertTrue(last.getText().length() > 0);

        sync.findViewById(R.id.frame_sync_setting).performClick();
        assertTrue(((CheckBox) sync.findViewById(R.id.checkBox_setting_sync)).isChecked());
        assertTrue(SettingsStore.isClockSyncEnabled(sync, Harness.ADDRESS));
        // Setting reads the flag again on resume, so its On text shows the flag was stored for
        // this address.
        setting.pause().resume();
        assertEquals(sync.getString(R.string.text_on),
                ((TextView) setting.get().findViewById(R.id.text_setting_clocksync_on)).getText().toString());
    }

    /** Other models (LSX-70) get the time with the weekday (32/1) and no sync checkbox. */
    @Test
    public void wirelessModelGetsClockWithWeekday() {
        Speaker speaker = Harness.speaker(9);
        ClockSync sync = clockSync(setting().get());
        // This model already gets the clock once on connect, so the tap must bring the count to 2.
        await("the clock sent on connect", () -> speaker.count(32, 1) == 1);

        sync.findViewById(R.id.frame_now_sync).performClick();
        await("the clock", () -> speaker.count(32, 1) == 2);
        // Calendar counts Sunday as 1, so subtracting 1 gives Monday 1 through Saturday 6 and
        // Sunday 0. The expected value maps 0 to 7, so byte 6 runs from Monday 1 to Sunday 7.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(weekday == 0 ? 7 : weekday, speaker.lastSent(32, 1)[6]);
        assertEquals(View.GONE, sync.findViewById(R.id.checkBox_setting_sync).getVisibility());
        assertEquals(View.VISIBLE, sync.findViewById(R.id.text_setting_clocksync_on).getVisibility());
    }

    /** In demo there is no speaker: the send frame is hidden. */
    @Test
    public void demoHidesSend() {
        // Demo mode is set before ClockSync is built on its own, with no connected speaker.
        new DtaController(Harness.context()).setDemoMode(true);
        ClockSync sync = Robolectric.buildActivity(ClockSync.class).setup().get();
        assertEquals(View.GONE, sync.findViewById(R.id.frame_now_sync).getVisibility());
    }
}
