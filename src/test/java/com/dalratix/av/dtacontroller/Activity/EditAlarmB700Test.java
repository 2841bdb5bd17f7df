/*
 * Tests EditAlarmB700, the timer list for a connected speaker of model 6. Timers and a status
 * value are written to SettingsStore before the screen is built. The test then reads rows through
 * the list's adapter, taps rows and controls, and checks which screen each one starts and with
 * which extras. The helpers are package-visible; they store timers, wait out the screen's
 * one-second tap guard, and keep Robolectric's clock moving while the choreographer is paused.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class EditAlarmB700Test {

    @After
    public void tearDown() {
        Harness.reset();
    }

    static void storeTimer(int id, int type, int days, int hour, int minute, int light, int sound) {
        // Saves one timer for Harness.ADDRESS, with the remaining AlarmData fields fixed and false
        // as the last argument. The id is the slot counted from 1, so id 2 shows in row 1.
        SettingsStore.saveSmartTimer(Harness.context(), ADDRESS,
                new AlarmData(id, type, days, hour, minute, light, 5, sound, new ArrayList(), 20, 0), false);
    }

    /** A second passes, so the screen's tap guard lets the next tap through. */
    static void nextTap() {
        // 1001 ms makes the wait end strictly after a full second.
        long at = System.currentTimeMillis() + 1001;
        await("the tap guard's second", () -> System.currentTimeMillis() > at);
    }

    /**
     * Waits while a paused choreographer draws: the clock moves a frame at a time, so a pending
     * layout lets the speaker's messages through.
     */
    static void awaitDrawing(String what, BooleanSupplier condition) {
        await(what, () -> {
            // Each poll moves the clock 16 ms, so a paused choreographer gets a frame per poll.
            Harness.idleFor(16);
            return condition.getAsBoolean();
        });
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Main's clock opens the timer list of the connected LSX; its rows, editor, schedule, sync and Back. */
    @Test
    public void listsTheEightTimersAndOpensTheirScreens() {
        Harness.speaker(6);
        Context ctx = Harness.context();
        storeTimer(2, 1, 0x7F, 7, 30, 2, 0);
        storeTimer(6, 0, 0x7F, 23, 0, 1, 1);
        SettingsStore.setSmartTimerOneStatus(ctx, ADDRESS, 0x22);
        Main main = Harness.connectedHome();
        main.findViewById(R.id.btn_clock).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EditAlarmB700.class.getName(), opened.getComponent().getClassName());

        // The sync control pulses for good while changes are unsent: frames now come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, building and reading the list never wait on an endless
        // animation.
        EditAlarmB700 screen = Robolectric.buildActivity(EditAlarmB700.class, opened).setup().get();
        ListView list = screen.findViewById(R.id.listView_alarm_week);
        assertEquals(8, list.getAdapter().getCount());
        // Row 0 is a slot with no timer stored, so it shows the not-set text.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.text_notsettings).getVisibility());
        assertEquals("07:30", text(row(list, 1), R.id.text_timer_time_b700));
        assertEquals("On timer 2", text(row(list, 1), R.id.text_type));
        // The timer stored at hour 23 is shown as 11:00.
        assertEquals("11:00", text(row(list, 5), R.id.text_timer_time_b700));
        assertEquals("Off timer 2", text(row(list, 5), R.id.text_type));

        list.performItemClick(row(list, 1), 1, 1);
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmListB700.class.getName(), editor.getComponent().getClassName());
        // Tapping position 1 opens the editor with target 2, so the target counts slots from 1.
        assertEquals(2, editor.getIntExtra("key_timer_target", 0));

        // Without a full second since the last tap, the screen's guard would ignore this tap.
        nextTap();
        screen.findViewById(R.id.layout_schedule).performClick();
        assertEquals(ScheduleB700.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        nextTap();
        screen.findViewById(R.id.layout_sync).performClick();
        Intent sync = shadowOf(screen).getNextStartedActivity();
        assertEquals(SyncTimer.class.getName(), sync.getComponent().getClassName());
        // The sync control opens SyncTimer with target 0.
        assertEquals(0, sync.getIntExtra("key_sync_target", -1));

        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With changes unsent, Back opens a dialog. Its positive button leads to SyncTimer instead
        // of closing the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(SyncTimer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A row the list drew for a slot not set is reused for the slot once it is saved: it shows the timer. */
    @Test
    public void recycledRowShowsTheSavedTimer() {
        Harness.speaker(6);
        Harness.connectedHome();
        ActivityController<EditAlarmB700> controller = Robolectric.buildActivity(EditAlarmB700.class).setup();
        ListView list = controller.get().findViewById(R.id.listView_alarm_week);
        // A row built while slot 1 is unset, kept so it can be passed back as convertView.
        View notSet = row(list, 0);

        storeTimer(1, 1, 0x7F, 7, 30, 2, 0);
        SettingsStore.setSmartTimerOneStatus(Harness.context(), ADDRESS, 0x01);
        ShadowChoreographer.setPaused(true); // the sync control now pulses for good
        // Pausing and resuming makes the screen reload the stored timers.
        controller.pause().resume();
        // Passing the old row as convertView makes the adapter reuse it. So each view it hid or
        // filled for the unset slot must be reset for the saved timer.
        View reused = list.getAdapter().getView(0, notSet, list);

        assertEquals(View.VISIBLE, reused.findViewById(R.id.text_timer_time_b700).getVisibility());
        assertEquals("07:30", text(reused, R.id.text_timer_time_b700));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.text_type).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.text_notsettings).getVisibility());
    }
}
