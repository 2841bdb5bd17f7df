/*
 * Provides frame-stepping helpers for the Activity tests and tests the Alarm screen itself. With
 * the main choreographer paused, each step of frames draws the decor view stamped with the current
 * time, then moves the clock 16 ms. View and layout animations therefore advance only as far as a
 * test lets them. text reads a TextView from a view tree or from a screen. The test goes from
 * Main's clock button through the weekly list, a day toggle, the editor, the daily tab and the
 * Back sync prompt.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /**
     * Lets n frames pass on the screen: each is drawn (see draw) and the paused choreographer's clock
     * moves on, so layouts, posted work and view animations go forward.
     */
    static void frames(Activity screen, int n) {
        for (int i = 0; i < n; i++) {
            draw(screen);
            // 16 ms per frame is about 60 frames a second, so frames(alarm, 30) moves the clock
            // about 480 ms.
            Harness.idleFor(16);
        }
    }

    /**
     * Robolectric lays windows out but draws none: layout animations never start, and view animations
     * run only on its own runner, which drops the second of two sets sharing their children (as
     * TransitionAnimation.slideOut's do). This draws the window as the device's ViewRootImpl does on
     * each frame: stamped with the frame time, then drawn.
     */
    static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Object attached = ReflectionHelpers.getField(decor, "mAttachInfo");
        // Bitmap.createBitmap rejects a zero width, so a decor that is not yet attached or
        // measured must be skipped.
        if (attached == null || decor.getWidth() == 0) {
            return; // not laid out in a window yet: nothing is drawn
        }
        // The drawing time is set to the current uptime so that animations see this frame's time
        // while drawing.
        ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
        // The bitmap is as large as the decor so every child is drawn; the pixels themselves are
        // thrown away.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Main's clock opens the alarms of the ISX-B820: rows, a day switched on, the editor, the daily tab, the pulsing sync, Back. */
    @Test
    public void listsTheAlarmsTogglesADayAndAsksToSyncOnBack() {
        Harness.speaker(5);
        Main main = Harness.connectedHome();
        main.findViewById(R.id.btn_clock).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Alarm.class.getName(), opened.getComponent().getClassName());

        // The sync icon pulses for good while alarms are unsent: frames now come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Alarm alarm = Robolectric.buildActivity(Alarm.class, opened).setup().get();
        // Two frames lay out and draw the list, so its rows exist as children to inspect.
        frames(alarm, 2);
        ListView week = alarm.findViewById(R.id.listView_alarm_week);
        assertEquals(View.VISIBLE, week.getVisibility());
        assertEquals(7, week.getAdapter().getCount());
        assertEquals(alarm.getString(R.string.text_alarm_mon), text(week.getChildAt(0), R.id.text_alarm_row_day));
        // The first row is Monday at 08:00, and nothing is unsent yet, so the local icon is
        // hidden.
        assertEquals("08:00", text(week.getChildAt(0), R.id.text_alarm_row_time));
        View localIcon = alarm.findViewById(R.id.button_alarm_local);
        assertEquals(View.GONE, localIcon.getVisibility());

        week.getChildAt(0).findViewById(R.id.img_alarm_row_day).performClick(); // Monday on
        // Switching Monday on is stored at once. The next frames show the alarms as unsent: the
        // icon animates and the sync button is selected.
        assertEquals(1, SettingsStore.loadAlarm(alarm, ADDRESS, 1).getOn());
        frames(alarm, 2);
        assertEquals(View.VISIBLE, localIcon.getVisibility());
        assertNotNull(localIcon.getAnimation());
        assertTrue(alarm.findViewById(R.id.layout_sync).isSelected());
        week.getChildAt(0).findViewById(R.id.img_alarm_row_day).performClick(); // off again: as sent
        // Switching Monday back off hides the icon again and deselects the sync button.
        assertEquals(View.GONE, localIcon.getVisibility());
        assertFalse(alarm.findViewById(R.id.layout_sync).isSelected());

        // Tapping row 2's cell opens the editor with target row index + 1 = 3.
        week.getChildAt(2).findViewById(R.id.img_alarm_row_cell).performClick();
        Intent editor = shadowOf(alarm).getNextStartedActivity();
        assertEquals(EditAlarm.class.getName(), editor.getComponent().getClassName());
        assertEquals(3, editor.getIntExtra("key_alarm_target", 0));

        // The daily tab (a tap on it sets the tab): the week rows animate away, then the one-shot alarm shows.
        ((TabHost) alarm.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Choosing the daily tab stores the weekly flag off at once, and 30 frames let the week
        // rows' animation finish.
        assertFalse(SettingsStore.isAlarmWeekEnabled(alarm, ADDRESS));
        frames(alarm, 30);
        ListView day = alarm.findViewById(R.id.listView_alarm_day);
        assertEquals(View.GONE, week.getVisibility());
        assertEquals(View.VISIBLE, day.getVisibility());
        assertEquals(alarm.getString(R.string.text_alarm_one), text(day.getChildAt(0), R.id.text_alarm_row_day));
        assertEquals(View.VISIBLE, localIcon.getVisibility()); // the weekly flag is unsent now

        // Back now asks to sync. The dialog's OK starts SyncTimer with target 1, the target that
        // starts at once.
        alarm.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(alarm.getString(R.string.text_alarm_setting_title), text(dialog, R.id.text_dialog_title));
        dialog.findViewById(R.id.btn_positive).performClick();
        Intent sync = shadowOf(alarm).getNextStartedActivity();
        assertEquals(SyncTimer.class.getName(), sync.getComponent().getClassName());
        assertEquals(1, sync.getIntExtra("key_sync_target", 0));
    }
}
