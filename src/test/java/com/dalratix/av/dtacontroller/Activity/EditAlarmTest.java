/*
 * Drives the alarm editor through each of its row dialogs, the number keypad and the time wheels,
 * then reads back through SettingsStore what Save wrote for each day. Every test first picks a
 * speaker model, and editor connects the home screen before opening the editor for one day index.
 * The tap helper waits out the screen's one-second tap guard and idles the main looper, so the
 * dialog it opens exists when dialog and dialogList look for it. Keypad results are handed back by
 * hand with receiveResult, since the editor and the keypad run as separate activities.
 */
package com.dalratix.av.dtacontroller.Activity;

import static com.dalratix.av.dtacontroller.Activity.AlarmTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalratix.av.dtacontroller.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import alarm.list.AlarmItem;
import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class EditAlarmTest {

    @After
    public void tearDown() {
        // Runs after every test, so the next test's Harness.speaker and editor calls start from
        // what Harness.reset leaves rather than from the last test's alarms.
        Harness.reset();
    }

    /** A second passes, so the screen's tap guard lets the next tap through. */
    static void tap(Activity screen, int id) {
        // The deadline is 1001 ms past now, and await polls the real clock until it is passed, so
        // every call costs just over a second of wall time.
        long at = System.currentTimeMillis() + 1001;
        await("the tap guard's second", () -> System.currentTimeMillis() > at);
        screen.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog, before
        // the caller searches for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top: the CustomDialog window. */
    static View dialog() {
        // Reads whichever dialog ShadowDialog recorded last, so it must be called after the tap
        // that opens the wanted dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The list a CustomDialog shows as its content. */
    static ListView dialogList() {
        // Relies on the list being the first child of include_dialog; any other layout fails here
        // with a ClassCastException.
        return (ListView) ((ViewGroup) dialog().findViewById(R.id.include_dialog)).getChildAt(0);
    }

    static void pick(ListView list, int position) {
        // Builds a fresh row from the adapter and passes the position as both position and id,
        // which is enough to fire the list's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The editor of one alarm, for the connected speaker. */
    static EditAlarm editor(int target) {
        Harness.connectedHome();
        Intent intent = new Intent(Harness.context(), EditAlarm.class).putExtra("key_alarm_target", target);
        // setup runs create, start and resume, so the returned editor already shows the stored
        // alarm for the day in key_alarm_target.
        return Robolectric.buildActivity(EditAlarm.class, intent).setup().get();
    }

    /** Wednesday's alarm of a TSX-B232: days, type, source, play type and number, time; Save writes each day. */
    @Test
    public void editsEveryRowAndSavesEachDay() {
        Harness.speaker(2); // CD, USB, FM, AUX, Bluetooth
        // Dialog rows count from 0 while stored days count from 1: row 2 is Wednesday and stored
        // day 3, row 4 is Friday and stored day 5.
        EditAlarm edit = editor(3);
        assertEquals(edit.getString(R.string.text_every_wed), text(edit, R.id.text_edit_alarm_target));

        tap(edit, R.id.layout_edit_alarm_target);
        pick(dialogList(), 4); // Friday too
        // OK commits the ticked days; two days are listed by short name, while a single day shows
        // its text_every_ string.
        dialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("Wed Fri", text(edit, R.id.text_edit_alarm_target));

        tap(edit, R.id.layout_edit_alarm_type);
        pick(dialogList(), 2);
        assertEquals("Source + Beep", text(edit, R.id.text_edit_alarm_type));

        tap(edit, R.id.layout_edit_alarm_source);
        ListView sources = dialogList();
        // Only three sources are offered here, with FM at position 2.
        assertEquals(3, sources.getAdapter().getCount());
        assertEquals("FM", sources.getAdapter().getItem(2));
        pick(sources, 2);
        assertEquals("FM", text(edit, R.id.text_edit_alarm_source));

        tap(edit, R.id.layout_edit_alarm_playtype);
        pick(dialogList(), 1);
        assertEquals(edit.getString(R.string.text_preset), text(edit, R.id.text_edit_alarm_playtype));
        // Choosing a preset play type brings up the number row that the keypad fills in.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_edit_alarm_playtype_number).getVisibility());

        tap(edit, R.id.layout_edit_alarm_playtype_number);
        Intent keypad = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(NumberKeyPad.class.getName(), keypad.getComponent().getClassName());
        // FM presets cap the keypad at 30.
        assertEquals(30, keypad.getIntExtra("set_max_value", 0));
        NumberKeyPad pad = Robolectric.buildActivity(NumberKeyPad.class, keypad).setup().get();
        pad.findViewById(R.id.text_plane_1).performClick();
        pad.findViewById(R.id.text_plane_2).performClick();
        pad.findViewById(R.id.text_plane_ent).performClick();
        // The keypad ends with a result code and intent, and receiveResult delivers both to the
        // editor as its activity result.
        shadowOf(edit).receiveResult(keypad, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals("12", text(edit, R.id.text_edit_alarm_playtype_number));

        tap(edit, R.id.layout_edit_alarm_time); // 08:00 AM: the wheels come to rest on 6 and 45
        ListView hours = dialog().findViewById(R.id.timepicker_hour);
        ListView minutes = dialog().findViewById(R.id.timepicker_minutes);
        // A selection lands one row past the value that is asserted: 7 gives hour 6 and 46 gives
        // minute 45.
        hours.setSelection(7);
        minutes.setSelection(46);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection fires no scroll callback, so the idle state is reported by hand to make the
        // picker read its resting rows.
        edit.timePicker.onScrollStateChanged(hours, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        edit.timePicker.onScrollStateChanged(minutes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        dialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("06:45AM", text(edit, R.id.text_edit_alarm_time));

        tap(edit, R.id.text_edit_save);
        assertTrue(edit.isFinishing());
        // Both confirmed days, 3 and 5, must hold the same saved alarm.
        for (int day : Arrays.asList(3, 5)) {
            AlarmItem saved = SettingsStore.loadAlarm(edit, ADDRESS, day);
            assertEquals(1, saved.getOn());
            assertEquals(6, saved.getHour());
            assertEquals(45, saved.getMinute());
            assertEquals(2, saved.getSourceFlag());
            assertEquals(4, saved.getSourceType());
            assertEquals(1, saved.getLight()); // FM: preset mode
            assertEquals(12, saved.getSound()); // FM: preset number
        }
        // Thursday lies between the two ticked days and stays off: only the confirmed days are
        // written.
        assertEquals(0, SettingsStore.loadAlarm(edit, ADDRESS, 4).getOn());
    }

    /** The day dialog: a day ticked and cancelled is not added by the next OK, and the last day cannot be unticked. */
    @Test
    public void dayDialogKeepsOnlyConfirmedDays() {
        Harness.speaker(5);
        EditAlarm edit = editor(3);
        tap(edit, R.id.layout_edit_alarm_target);
        pick(dialogList(), 4); // Friday, then Cancel
        // Cancel throws away the tick on Friday, so the label still shows Wednesday alone.
        dialog().findViewById(R.id.btn_negative).performClick();
        assertEquals(edit.getString(R.string.text_every_wed), text(edit, R.id.text_edit_alarm_target));

        tap(edit, R.id.layout_edit_alarm_target);
        pick(dialogList(), 5); // Saturday, OK
        dialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("Wed Sat", text(edit, R.id.text_edit_alarm_target));

        tap(edit, R.id.layout_edit_alarm_target);
        ListView days = dialogList();
        pick(days, 2); // Wednesday off
        pick(days, 5); // Saturday off too: it stays on
        // Unticking Saturday after Wednesday would leave no day at all, so the list keeps row 5
        // checked.
        assertTrue(days.isItemChecked(5));
        dialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(edit.getString(R.string.text_every_sat), text(edit, R.id.text_edit_alarm_target));

        tap(edit, R.id.text_edit_save);
        // Stored day 6 is Saturday; Wednesday was unticked and Friday was never confirmed, so both
        // stay off.
        assertEquals(1, SettingsStore.loadAlarm(edit, ADDRESS, 6).getOn());
        assertEquals(0, SettingsStore.loadAlarm(edit, ADDRESS, 3).getOn());
        assertEquals(0, SettingsStore.loadAlarm(edit, ADDRESS, 5).getOn());
    }

    /** A USB folder number above 255 (TSX-B232: up to 999) is kept as two bytes and shown whole. */
    @Test
    public void folderNumberIsSplitIntoTwoBytes() {
        Harness.speaker(2);
        // Stored day 1 is dialog row 0, the first day of the list.
        EditAlarm edit = editor(1);
        tap(edit, R.id.layout_edit_alarm_source);
        pick(dialogList(), 1); // USB
        tap(edit, R.id.layout_edit_alarm_playtype);
        pick(dialogList(), 1);
        assertEquals(edit.getString(R.string.text_folder), text(edit, R.id.text_edit_alarm_playtype));
        tap(edit, R.id.layout_edit_alarm_playtype_number);
        Intent keypad = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Folder numbers allow up to 999 on the keypad, against 30 for FM presets.
        assertEquals(999, keypad.getIntExtra("set_max_value", 0));
        assertEquals(R.string.text_folder, keypad.getIntExtra("set_title", 0));
        // The keypad activity is skipped here; the result intent carries the number under
        // result_key_input, as the real keypad would send it.
        shadowOf(edit).receiveResult(keypad, Activity.RESULT_OK, new Intent().putExtra("result_key_input", 300));
        assertEquals("300", text(edit, R.id.text_edit_alarm_playtype_number));

        tap(edit, R.id.text_edit_save);
        AlarmItem saved = SettingsStore.loadAlarm(edit, ADDRESS, 1);
        assertEquals(3, saved.getSourceType());
        assertEquals(3, saved.getSoundType()); // folder mode
        assertEquals(1, saved.getVibration()); // 300 = 1 * 256
        assertEquals(44, saved.getFlash()); //     + 44
    }
}
