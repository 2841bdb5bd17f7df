/*
 * Drives the AlarmListB700 timer editor under Robolectric against a simulated speaker. It checks
 * what the rows show and what SettingsStore holds after Save. Each setting is changed through the
 * dialog its row opens: the test fetches it as the latest dialog, sets its list, wheel or seek bar
 * directly, and ok() presses its positive button. The editor learns the speaker's timer ranges
 * over the connection, so each test waits for them before touching a row. The minute wheel has one
 * extra row before 00 and one after 55, and the second test uses them to check carries into the
 * hour.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AlarmListB700Test {

    /**
     * Harness state is reset after every test, so each test sets up its own speaker and context
     * first.
     */
    @After
    public void tearDown() {
        Harness.reset();
    }

    private static String text(AlarmListB700 editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Confirms whichever dialog opened last, so it must run before any other dialog opens.
     */
    private static void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    /** On timer 1: weekdays, 8:35 on the 5-minute wheel, light previewed at 7, sound at 15, saved. */
    @Test
    public void editsAndSavesAnOnTimer() {
        Speaker speaker = Harness.speaker(6);
        Context ctx = Harness.context();
        // Demo mode is set to 0 so the editor works with the speaker created above.
        SettingsStore.setDemoMode(ctx, 0);
        Intent intent = new Intent(ctx, AlarmListB700.class).putExtra("key_timer_target", 1);
        AlarmListB700 editor = Robolectric.buildActivity(AlarmListB700.class, intent).setup().get();
        // The 7/20 and 15/60 checks below depend on these ceilings, so no row is touched until
        // both have arrived.
        await("the speaker's timer ranges", () -> editor.deviceController.getState().timerBrightnessMax == 20
                && editor.deviceController.getState().timerVolumeMax == 60);
        assertEquals("Every day", text(editor, R.id.text_edit_days_target));

        // Starting from Every day, list positions 5 and 6 are toggled off, which leaves the five
        // weekdays shown below.
        editor.findViewById(R.id.layout_edit_days_target).performClick();
        ListView days = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.include_dialog)).getChildAt(0);
        days.performItemClick(null, 5, 5);
        days.performItemClick(null, 6, 6);
        ok();
        assertEquals("Mon Tue Wed Thu Fri ", text(editor, R.id.text_edit_days_target));

        EditAlarmB700Test.nextTap();
        editor.findViewById(R.id.layout_edit_timer_time).performClick();
        ListView minutes = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker_minutes);
        // The minute wheel's top row is minute / 5 + 1, so 35 / 5 + 1 = 8 puts 35 on top after the
        // leading extra row.
        minutes.setSelection(35 / 5 + 1);
        // Setting the selection alone commits nothing. The looper is drained so the scroll
        // settles, then the idle scroll state is delivered by hand, and the picker reads its value
        // then.
        shadowOf(Looper.getMainLooper()).idle();
        editor.timePickerView.onScrollStateChanged(minutes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ok();
        assertEquals("08:35AM", text(editor, R.id.text_edit_timer_time));

        // Each tap flips the light row: the first turns it Off and hides brightness, the second
        // turns it on again.
        editor.findViewById(R.id.layout_edit_timer_light).performClick();
        assertEquals("Off", text(editor, R.id.text_edit_timer_light));
        assertEquals(View.GONE, editor.findViewById(R.id.layout_edit_timer_brightness).getVisibility());
        editor.findViewById(R.id.layout_edit_timer_light).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_edit_timer_brightness).getVisibility());

        EditAlarmB700Test.nextTap();
        editor.findViewById(R.id.layout_edit_timer_brightness).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_alarm_brightness)).setProgress(6);
        // Moving the bar previews at once. Progress 6 goes out and shows as 7, because the value
        // is progress + 1. The same + 1 turns volume progress 14 into 15/60.
        await("the brightness preview", () -> speaker.lastSent(35, 5) != null);
        assertArrayEquals(new byte[]{0, 7}, speaker.lastSent(35, 5));
        ok();
        assertEquals("7/20", text(editor, R.id.text_edit_brightness));

        editor.findViewById(R.id.layout_edit_timer_sound).performClick();
        assertEquals("On", text(editor, R.id.text_edit_timer_sound));
        EditAlarmB700Test.nextTap();
        editor.findViewById(R.id.layout_edit_timer_volume).performClick();
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_alarm_volume)).setProgress(14);
        ok();
        assertEquals("15/60", text(editor, R.id.text_edit_timer_volume));

        editor.findViewById(R.id.text_edit_timer_save).performClick();
        assertTrue(editor.isFinishing());
        AlarmData saved = SettingsStore.loadSmartTimer(ctx, ADDRESS, 1, false);
        // The five weekdays are kept as 0x1F together with the 0x80 bit.
        assertEquals(0x80 | 0x1F, saved.getDays());
        assertEquals(8, saved.getHour());
        assertEquals(35, saved.getMinute());
        // These are the codes stored after two light taps and one sound tap.
        assertEquals(2, saved.getLight());
        assertEquals(7, saved.getBrightness());
        assertEquals(3, saved.getSound());
        assertEquals(15, saved.getVolume());
        // Saving also switches timer 1's status to 1.
        assertEquals(1, SettingsStore.getSmartTimerOneStatus(ctx, ADDRESS));
    }

    /** Opens the time wheel again, lets the hour wheel rest on the given row (-1: as it is) and the minute wheel on the given top row, and takes OK. */
    private static String wheel(AlarmListB700 editor, int hourTop, int minuteTop) {
        EditAlarmB700Test.nextTap();
        editor.findViewById(R.id.layout_edit_timer_time).performClick();
        ListView hours = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker_hour);
        ListView minutes = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker_minutes);
        // A negative row leaves that wheel alone. With both -1 the dialog is only confirmed, and
        // the shown time snaps to the wheel's 5-minute step.
        if (hourTop >= 0) {
            hours.setSelection(hourTop);
            shadowOf(Looper.getMainLooper()).idle();
            editor.timePickerView.onScrollStateChanged(hours, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        if (minuteTop >= 0) {
            minutes.setSelection(minuteTop);
            shadowOf(Looper.getMainLooper()).idle();
            editor.timePickerView.onScrollStateChanged(minutes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        ok();
        return text(editor, R.id.text_edit_timer_time);
    }

    /** The 5-minute wheel takes 11:57 PM as the 11:55 it shows; a minute wrap carries into the hour, AM/PM included. */
    @Test
    public void minuteWrapsCarryIntoTheHour() {
        Harness.speaker(6);
        Context ctx = Harness.context();
        SettingsStore.setDemoMode(ctx, 0);
        // A stored 23:57 is off the 5-minute grid, so the first wheel pass must round it down.
        SettingsStore.saveSmartTimer(ctx, ADDRESS, new AlarmData(1, 1, 0x7F, 23, 57, 2, 5, 3, new ArrayList<>(), 20, 0), false);
        Intent intent = new Intent(ctx, AlarmListB700.class).putExtra("key_timer_target", 1);
        AlarmListB700 editor = Robolectric.buildActivity(AlarmListB700.class, intent).setup().get();
        await("the speaker's timer ranges", () -> editor.deviceController.getState().timerBrightnessMax == 20);
        assertEquals("11:57PM", text(editor, R.id.text_edit_timer_time));

        assertEquals("11:55PM", wheel(editor, -1, -1));
        // 55 sits at row 55 / 5 + 1 = 12, so row 13 is one past it, and 11:55 PM carries to 12:00
        // AM. Row 0 is one before 00 and takes the hour back by one.
        assertEquals("12:00AM", wheel(editor, -1, 13)); // past 55: the next hour
        assertEquals("11:55PM", wheel(editor, -1, 0)); // back before 00
        assertEquals("12:55PM", wheel(editor, 2, 0)); // 1 PM, back before 00
    }
}
